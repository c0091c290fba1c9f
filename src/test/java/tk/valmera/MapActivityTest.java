/*
 * Drives MapActivity under Robolectric through its visible behaviour: markers built from saved
 * videos and tagged photos, and the camera restored on a fresh launch. It also covers the menu
 * entries that start other screens, and the results those screens hand back adding, moving or
 * removing a marker. Each test gets the GoogleMap from the activity's map fragment through
 * TestSupport and acts through Robolectric shadows instead of real input.
 */
package tk.valmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import tk.valmera.datasource.ILoaderCallback;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void showsSavedItemsAndStartsWhereTheCameraWasLeft() throws Exception {
        File folder = TestSupport.appFolder();
        TestSupport.savedVideos(folder);
        TestSupport.taggedJpeg(new File(folder, "photo.jpg"));
        // Granted before setup, so the activity starts with storage access already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        GoogleMap map = TestSupport.map(controller.get(), R.id.map);
        // Loading finishes off the main thread, so the test keeps running posted main-thread work
        // until two markers exist. One is the video at 10,20 from data.dat and the other is the
        // photo at 30.5,-40.25 from its GPS tags; gone.mp4 adds none.
        TestSupport.waitFor(() -> map.getMarkers().size() == 2);
        // Compared as a set so the assertion does not depend on marker order.
        HashSet<LatLng> places = new HashSet<>();
        for (Marker marker : map.getMarkers()) {
            places.add(marker.getPosition());
        }
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(10, 20), new LatLng(30.5, -40.25))), places);

        CameraPosition looked = new CameraPosition(new LatLng(51.5, -0.125), 12, 0, 0);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(looked));
        // The first instance is taken through pause, stop and destroy before a second one is
        // built. The new instance must start with its camera on the target the first one was moved
        // to.
        controller.pause().stop().destroy();
        MapActivity again = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertEquals(looked.target, TestSupport.map(again, R.id.map).getCameraPosition().target);
    }

    @Test
    public void menuOpensEachScreen() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        MultiMediaMapApplication application = (MultiMediaMapApplication) activity.getApplication();
        ShadowActivity shadow = shadowOf(activity);

        // Each click must be handled (return true). For the two social entries it must also set
        // the application's login flag, then start the album chooser for a result carrying the
        // matching social id.
        assertTrue(shadow.clickMenuItem(R.id.action_vk));
        assertTrue(application.loggedInVkontakte);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AlbumChooserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AlbumChooserActivity.ID_VK, started.getIntExtra(AlbumChooserActivity.EXTRA_SOCIAL_ID, -1));

        assertTrue(shadow.clickMenuItem(R.id.action_facebook));
        assertTrue(application.loggedInFacebook);
        started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AlbumChooserActivity.ID_FB, started.getIntExtra(AlbumChooserActivity.EXTRA_SOCIAL_ID, -1));

        // Recording starts SaveVideoActivity in camera mode for a result. About is started without
        // one, hence getNextStartedActivity.
        assertTrue(shadow.clickMenuItem(R.id.action_record));
        started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SaveVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SaveVideoActivity.TYPE_VIDEO_CAMERA, started.getIntExtra(SaveVideoActivity.EXTRA_TYPE, -1));

        assertTrue(shadow.clickMenuItem(R.id.action_about));
        assertEquals(ActivityAbout.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void handedBackItemsComeAndGoOnTheMap() throws Exception {
        File folder = TestSupport.appFolder();
        // The photo is a real, empty file; the last step deletes it before handing back an empty
        // changed list.
        File photo = new File(folder, "MMAP_20260101_120000.jpg");
        assertTrue(photo.createNewFile());
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        GoogleMap map = TestSupport.map(activity, R.id.map);
        ShadowActivity shadow = shadowOf(activity);
        // Gives a started-for-result intent, which receiveResult needs to route a result back to
        // this request.
        shadow.clickMenuItem(R.id.action_vk);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;

        // the album chooser hands the saved photo back
        MediaDescription saved = new MediaDescription(new LatLng(1.5, 2.5), photo.getPath(), ILoaderCallback.Type.IMAGE);
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("result", saved));
        assertEquals(1, map.getMarkers().size());
        assertEquals(saved.getLatLng(), map.getMarkers().get(0).getPosition());

        // Clicking the marker must open ViewActivity for a result, carrying that marker's items,
        // here just the saved photo.
        assertTrue(map.clickMarker(map.getMarkers().get(0)));
        Intent view = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(Collections.singletonList(saved), view.getParcelableArrayListExtra("items"));

        // moved there
        ArrayList<MediaDescription> changed = new ArrayList<>();
        changed.add(new MediaDescription(new LatLng(3.5, 4.5), photo.getPath(), ILoaderCallback.Type.IMAGE));
        // A changed item with the same path moves the existing marker instead of adding one, so
        // the count stays at 1.
        shadow.receiveResult(view, Activity.RESULT_OK, new Intent().putExtra("changedItems", changed));
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(3.5, 4.5), map.getMarkers().get(0).getPosition());

        // deleted there
        assertTrue(photo.delete());
        // With the file gone and nothing in the changed list, the marker is expected to be
        // removed.
        shadow.receiveResult(view, Activity.RESULT_OK, new Intent().putExtra("changedItems", new ArrayList<MediaDescription>()));
        assertEquals(0, map.getMarkers().size());
    }
}
