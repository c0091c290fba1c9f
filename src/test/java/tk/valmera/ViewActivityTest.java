/*
 * Walks one ViewActivity session over a marker holding a photo and a video at the same place. It
 * covers paging, toggling the action bar, sharing, opening the matching edit screen per item,
 * deleting both files, and reading the changedItems list the screen returns. The photo's edit
 * result is fed back before the deletions, and the returned list is expected to hold only that
 * moved photo.
 */
package tk.valmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import tk.valmera.datasource.ILoaderCallback;

@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

    @Test
    public void pagesShareEditAndDeleteTheItemsOfAMarker() throws Exception {
        File folder = TestSupport.appFolder();
        File image = new File(folder, "photo.jpg");
        Files.write(image.toPath(), TestSupport.jpeg());
        File video = new File(folder, "MMAP_20260101_120000.mp4");
        assertTrue(video.createNewFile());
        MediaDescription imageItem = new MediaDescription(new LatLng(1.5, 2.5), image.getPath(), ILoaderCallback.Type.IMAGE);
        ArrayList<MediaDescription> items = new ArrayList<>();
        items.add(imageItem);
        items.add(new MediaDescription(new LatLng(1.5, 2.5), video.getPath(), ILoaderCallback.Type.VIDEO));
        // started as the map starts it, the map screen below it
        Robolectric.buildActivity(MapActivity.class).setup();
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class).putParcelableArrayListExtra("items", items)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        // One page per item in the handed-in list.
        assertEquals(2, pager.getAdapter().getCount());

        // The first tap on the image hides the action bar and a second shows it again, so the
        // toggle is checked both ways.
        activity.findViewById(R.id.image).performClick();
        assertFalse(activity.getSupportActionBar().isShowing());
        activity.findViewById(R.id.image).performClick();
        assertTrue(activity.getSupportActionBar().isShowing());

        shadow.clickMenuItem(R.id.action_share);
        Intent shared = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", shared.getType());
        assertEquals(Uri.fromFile(image), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // On the image page, edit opens SaveActivity with the item's path and place as extras; the
        // test answers with the photo moved to 3.5, 4.5.
        shadow.clickMenuItem(R.id.action_edit);
        Intent edit = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SaveActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3, edit.getIntExtra("type", -1));
        assertEquals(image.getPath(), edit.getStringExtra("path"));
        assertEquals(1.5, edit.getDoubleExtra("lat", 0), 0);
        assertEquals(2.5, edit.getDoubleExtra("long", 0), 0);
        MediaDescription moved = new MediaDescription(new LatLng(3.5, 4.5), image.getPath(), ILoaderCallback.Type.IMAGE);
        shadow.receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("result", moved));

        // On the video page, edit opens SaveVideoActivity in edit mode instead, so the edit screen
        // follows the current item's type.
        pager.setCurrentItem(1);
        shadow.clickMenuItem(R.id.action_edit);
        edit = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SaveVideoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(SaveVideoActivity.TYPE_EDIT, edit.getIntExtra(SaveVideoActivity.EXTRA_TYPE, -1));
        assertEquals(video.getPath(), edit.getStringExtra(SaveVideoActivity.EXTRA_PATH));

        // Delete removes the current page's file: the video first, then the photo after paging
        // back.
        shadow.clickMenuItem(R.id.action_delete);
        assertFalse(video.exists());
        pager.setCurrentItem(0);
        shadow.clickMenuItem(R.id.action_delete);
        assertFalse(image.exists());

        activity.finish();
        // finish sets the result. changedItems holds just the moved photo with its new place and
        // nothing for the video.
        ArrayList<MediaDescription> changed = shadow.getResultIntent().getParcelableArrayListExtra("changedItems");
        assertEquals(Collections.singletonList(moved), changed);
        assertEquals(moved.getLatLng(), changed.get(0).getLatLng());
    }
}
