/*
 * Covers SaveVideoActivity's recording and editing flows, and the current-location button on both
 * SaveVideoActivity and SaveActivity. Video places live in data.dat, a serialized HashMap from
 * file path to MyPair; the tests write and read it directly through TestSupport to check what the
 * screen stores. Recording is driven by registering a fake camera for ACTION_VIDEO_CAPTURE and
 * answering the capture request through the shadow.
 */
package tk.valmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import tk.valmera.datasource.ILoaderCallback;

@RunWith(RobolectricTestRunner.class)
public class SaveVideoActivityTest {

    /**
     * Opens the screen in edit mode for one path and starting place; setup runs the lifecycle
     * through to resumed.
     */
    private static SaveVideoActivity edit(String path, double latitude, double longitude) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveVideoActivity.class)
                .putExtra(SaveVideoActivity.EXTRA_TYPE, SaveVideoActivity.TYPE_EDIT).putExtra(SaveVideoActivity.EXTRA_PATH, path)
                .putExtra(SaveVideoActivity.EXTRA_LAT, latitude).putExtra(SaveVideoActivity.EXTRA_LONG, longitude);
        return Robolectric.buildActivity(SaveVideoActivity.class, intent).setup().get();
    }

    @Test
    public void recordsAVideoAndSavesItsPlace() throws Exception {
        File folder = TestSupport.appFolder();
        // A fake camera entry is registered for ACTION_VIDEO_CAPTURE so the capture intent
        // resolves to an activity in Robolectric's package manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Record";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        // The camera position saved here is the place the recorded video is expected to get.
        Utils.saveMapPosition(RuntimeEnvironment.getApplication(), new CameraPosition(new LatLng(48.5, 2.25), 10, 0, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveVideoActivity.class)
                .putExtra(SaveVideoActivity.EXTRA_TYPE, SaveVideoActivity.TYPE_VIDEO_CAMERA);

        SaveVideoActivity activity = Robolectric.buildActivity(SaveVideoActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // The output URI must come from the app's file provider and end in an MMAP_ .mp4 name. The
        // test then creates that file itself, as the camera would.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("tk.valmera.provider", output.getAuthority());
        assertTrue(output.getLastPathSegment().matches("MMAP_\\d{8}_\\d{6}\\.mp4"));
        File video = new File(folder, output.getLastPathSegment());
        assertTrue(video.createNewFile());
        TestSupport.map(activity, R.id.map_save);
        // A successful capture must keep the screen open so the place can be saved next.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertFalse(activity.isFinishing());

        // No waiting here: the result and data.dat are checked right after the click.
        activity.findViewById(R.id.button_save_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MediaDescription result = shadowOf(activity).getResultIntent().getParcelableExtra("result");
        assertEquals(new MediaDescription(new LatLng(48.5, 2.25), video.getPath(), ILoaderCallback.Type.VIDEO), result);
        assertEquals(new LatLng(48.5, 2.25), result.getLatLng());
        // data.dat now maps the video's path to a MyPair holding 48.5 and 2.25, the saved camera
        // position.
        SaveVideoActivity.MyPair place = (SaveVideoActivity.MyPair) TestSupport.readData(folder).get(video.getPath());
        assertEquals(48.5, place.first, 0);
        assertEquals(2.25, place.second, 0);

        // a cancelled capture closes the screen without saving
        assertTrue(new File(folder, SaveVideoActivity.DATA_FILE_NAME).delete());
        SaveVideoActivity cancelled = Robolectric.buildActivity(SaveVideoActivity.class, intent).setup().get();
        // The second instance's own capture request is answered with RESULT_CANCELED and no data,
        // which must finish the screen.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertFalse(new File(folder, SaveVideoActivity.DATA_FILE_NAME).exists());
    }

    @Test
    public void editReplacesTheVideosEntryWithTheDraggedPlace() throws Exception {
        File folder = TestSupport.appFolder();
        String video = new File(folder, "MMAP_20260101_120000.mp4").getPath();
        String other = new File(folder, "MMAP_20260102_120000.mp4").getPath();
        // Two entries are stored so the test can check that editing one replaces only its value.
        HashMap<String, SaveVideoActivity.MyPair> data = new HashMap<>();
        data.put(video, new SaveVideoActivity.MyPair(1.0, 2.0));
        data.put(other, new SaveVideoActivity.MyPair(5.0, 6.0));
        TestSupport.writeData(folder, data);

        SaveVideoActivity activity = edit(video, 1.0, 2.0);
        GoogleMap map = TestSupport.map(activity, R.id.map_save);
        assertEquals(new LatLng(1, 2), map.getMarkers().get(0).getPosition());
        map.dragMarker(map.getMarkers().get(0), new LatLng(-12.5, 130.75));
        activity.findViewById(R.id.button_save_image).performClick();

        HashMap<?, ?> saved = TestSupport.readData(folder);
        // Still two entries: the edited path now holds the dragged -12.5, 130.75 and the other
        // keeps 5.0.
        assertEquals(2, saved.size());
        assertEquals(-12.5, ((SaveVideoActivity.MyPair) saved.get(video)).first, 0);
        assertEquals(130.75, ((SaveVideoActivity.MyPair) saved.get(video)).second, 0);
        assertEquals(5.0, ((SaveVideoActivity.MyPair) saved.get(other)).first, 0);
    }

    @Test
    public void dataFileWithAForeignClassStartsAnEmptyIndex() throws Exception {
        File folder = TestSupport.appFolder();
        HashMap<String, Object> data = new HashMap<>();
        // A Date value makes data.dat something other than a path-to-MyPair map. Saving is
        // expected to discard it and start a new map holding only the edited video.
        data.put("foreign", new Date());
        TestSupport.writeData(folder, data);
        String video = new File(folder, "MMAP_20260101_120000.mp4").getPath();

        SaveVideoActivity activity = edit(video, 1.0, 2.0);
        TestSupport.map(activity, R.id.map_save);
        activity.findViewById(R.id.button_save_image).performClick();

        assertEquals(java.util.Collections.singleton(video), TestSupport.readData(folder).keySet());
    }

    @Test
    public void currentLocationMovesTheMarkerOnBothSaveScreens() throws Exception {
        String path = new File(TestSupport.appFolder(), "photo.jpg").getPath();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.5);
        fix.setLongitude(30.25);
        // The fix is stored under the provider that getBestProvider returns for a default
        // Criteria.
        shadowOf(locationManager).setLastKnownLocation(locationManager.getBestProvider(new Criteria(), false), fix);
        Intent image = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("type", 3).putExtra("path", path).putExtra("lat", 1.0).putExtra("long", 2.0);

        // The same steps run on the video edit screen and then on the image edit screen, expecting
        // identical behaviour from both.
        for (AppCompatActivity activity : new AppCompatActivity[]{
                edit(path, 1.0, 2.0), Robolectric.buildActivity(SaveActivity.class, image).setup().get()}) {
            // Denied again at the start of each pass, because the previous pass granted it.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            GoogleMap map = TestSupport.map(activity, R.id.map_save);
            activity.findViewById(R.id.button_use_current_location).performClick();
            // With permission denied, the click must request it with code 112 and leave the marker
            // at its starting 1,2.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(112, request.requestCode);
            assertEquals(new LatLng(1, 2), map.getMarkers().get(0).getPosition());

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // The test grants the permission and calls the result callback itself. Marker and
            // camera must then both move to the fix at 59.5, 30.25.
            activity.onRequestPermissionsResult(112, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(new LatLng(59.5, 30.25), map.getMarkers().get(0).getPosition());
            assertEquals(new LatLng(59.5, 30.25), map.getCameraPosition().target);
        }
    }
}
