/*
 * Checks SaveActivity's two image flows: downloading a photo from a handed-in URL, and moving a
 * stored photo by dragging its marker. The download is placed at the last saved camera position.
 * The shared save helper presses save, waits for the screen to finish, and checks both the
 * returned MediaDescription and the GPS tags actually written into the file it names.
 */
package tk.valmera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tk.valmera.datasource.ILoaderCallback;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    /** Saves and returns what the screen hands back, checking the GPS tags of the file it names. */
    private static MediaDescription save(SaveActivity activity, float latitude, float longitude) throws Exception {
        activity.findViewById(R.id.button_save_image).performClick();
        // Saving may complete on another thread, the download in particular, so the helper polls
        // until the activity is finishing before reading its result.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MediaDescription result = shadowOf(activity).getResultIntent().getParcelableExtra("result");
        assertEquals(ILoaderCallback.Type.IMAGE, result.getType());
        assertEquals(new LatLng(latitude, longitude), result.getLatLng());
        float[] place = new float[2];
        assertTrue(new ExifInterface(result.getPath()).getLatLong(place));
        // EXIF holds coordinates as rationals, so the read-back floats are compared within 1e-5,
        // not exactly.
        assertArrayEquals(new float[]{latitude, longitude}, place, 1e-5f);
        return result;
    }

    @Test
    public void vkPhotoIsDownloadedAtTheSavedCameraPlace() throws Exception {
        File folder = TestSupport.appFolder();
        byte[] jpeg = TestSupport.jpeg();
        List<String> requests = new ArrayList<>();
        // Every request path is recorded and answered with the same small JPEG, so the test can
        // later check which URL was fetched.
        String server = TestSupport.responder(requests, request -> jpeg);
        // The saved camera position, not a device location, is expected to become the downloaded
        // photo's place.
        Utils.saveMapPosition(RuntimeEnvironment.getApplication(), new CameraPosition(new LatLng(-33.875, 151.25), 9, 0, 0));

        // The extras carry a big and a small URL on the local responder; the last assertion
        // expects the big one to have been fetched.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("type", 2).putExtra("big_url", server + "/big.jpg").putExtra("small_url", server + "/small.jpg");
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        TestSupport.map(activity, R.id.map_save);
        MediaDescription result = save(activity, -33.875f, 151.25f);

        File saved = new File(result.getPath());
        assertEquals(folder, saved.getParentFile());
        // A new file lands in the app folder, named MMAP_ followed by eight digits, an underscore
        // and six digits.
        assertTrue(saved.getName().matches("MMAP_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(requests.contains("/big.jpg"));
    }

    @Test
    public void editMovesTheSavedImageWhereItsMarkerIsDragged() throws Exception {
        File folder = TestSupport.appFolder();
        File image = new File(folder, "photo.jpg");
        Files.write(image.toPath(), TestSupport.jpeg());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("type", 3).putExtra("path", image.getPath()).putExtra("lat", 1.5).putExtra("long", 2.5);
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        GoogleMap map = TestSupport.map(activity, R.id.map_save);
        assertEquals(new LatLng(1.5, 2.5), map.getMarkers().get(0).getPosition());

        // Dragging moves the marker. Saving must then rewrite the tags in place, keeping the same
        // path and adding no second file to the folder.
        map.dragMarker(map.getMarkers().get(0), new LatLng(10.75, -20.5));
        assertEquals(image.getPath(), save(activity, 10.75f, -20.5f).getPath());
        assertEquals(1, folder.list().length);
    }
}
