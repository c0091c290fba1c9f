package tk.valmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The album and photo choosers, each source through a local responder, from the album grid to the
 * save screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooserTest {

    private static Intent chooseFirst(Activity activity, int position) throws InterruptedException {
        GridView grid = (GridView) activity.findViewById(R.id.images_grid);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() > position);
        grid.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static String vkSizes(String... typesAndSources) {
        StringBuilder sizes = new StringBuilder("[");
        for (int i = 0; i < typesAndSources.length; i += 2) {
            sizes.append(i == 0 ? "" : ",").append("{\"type\":\"").append(typesAndSources[i])
                    .append("\",\"src\":\"").append(typesAndSources[i + 1]).append("\",\"width\":1,\"height\":1}");
        }
        return sizes.append(']').toString();
    }

    @Test
    public void vkAlbumsAndPhotosLeadToTheSaveScreen() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        System.setProperty("vk.api.url", TestSupport.responder(requests, request -> {
            StringBuilder items = new StringBuilder();
            if (request.startsWith("/method/photos.getAlbums")) {
                // a full first page of 200 albums, then one more
                int count = request.contains("offset=0&") ? 200 : 1;
                for (int i = 0; i < count; i++) {
                    items.append(i == 0 ? "" : ",").append("{\"id\":").append(i + (count == 1 ? 200 : 0))
                            .append(",\"title\":\"Album\",\"sizes\":").append(vkSizes("s", "/s", "x", "/x")).append('}');
                }
            } else {
                items.append("{\"id\":1,\"sizes\":").append(vkSizes("m", "/m1", "q", "/q1", "z", "/z1")).append("},")
                        .append("{\"id\":2,\"sizes\":").append(vkSizes("m", "/m2", "x", "/x2")).append('}');
            }
            return ("{\"response\":{\"count\":0,\"items\":[" + items + "]}}").getBytes(StandardCharsets.UTF_8);
        }));

        Activity albums = Robolectric.buildActivity(AlbumChooserActivity.class,
                new Intent().putExtra(AlbumChooserActivity.EXTRA_SOCIAL_ID, AlbumChooserActivity.ID_VK)).setup().get();
        Intent photosIntent = chooseFirst(albums, 200);
        assertEquals(201, ((GridView) albums.findViewById(R.id.images_grid)).getAdapter().getCount());
        assertTrue(requests.get(1).contains("offset=200"));
        assertEquals(PhotoChooserActivity.class.getName(), photosIntent.getComponent().getClassName());
        assertEquals("200", photosIntent.getStringExtra(PhotoChooserActivity.EXTRA_ALBUM_ID));

        Activity photos = Robolectric.buildActivity(PhotoChooserActivity.class, photosIntent).setup().get();
        Intent save = chooseFirst(photos, 1);
        assertTrue(requests.get(2).startsWith("/method/photos.get?album_id=200&"));
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(2, save.getIntExtra("type", -1));
        assertEquals("/m2", save.getStringExtra("small_url"));
        assertEquals("/x2", save.getStringExtra("big_url"));
        ((GridView) photos.findViewById(R.id.images_grid)).performItemClick(null, 0, 0);
        assertEquals("/q1", shadowOf(photos).getNextStartedActivityForResult().intent.getStringExtra("small_url"));
    }

    @Test
    public void facebookAlbumsAndPhotosLeadToTheSaveScreen() throws Exception {
        int half = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        int cell = Resources.getSystem().getDisplayMetrics().widthPixels / 3;
        String albumsPage1 = "{\"data\":[{\"id\":\"a1\",\"name\":\"Trip\",\"cover_photo\":{\"images\":["
                + "{\"height\":" + (half * 4) + ",\"width\":" + (half * 5) + ",\"source\":\"/big\"},"
                + "{\"height\":" + (half + 8) + ",\"width\":" + (half * 2) + ",\"source\":\"/near\"},"
                + "{\"height\":" + (half / 4) + ",\"width\":" + (half / 3) + ",\"source\":\"/tiny\"}]}}],"
                + "\"paging\":{\"cursors\":{\"after\":\"c1\"},\"next\":\"more\"}}";
        String albumsPage2 = "{\"data\":[{\"id\":\"a2\",\"name\":\"Home\",\"cover_photo\":{\"images\":["
                + "{\"height\":" + half + ",\"width\":" + half + ",\"source\":\"/home\"}]}}],\"paging\":{\"cursors\":{}}}";
        String photosPage = "{\"data\":[{\"images\":["
                + "{\"height\":" + (cell * 4) + ",\"width\":" + (cell * 6) + ",\"source\":\"/p-big\"},"
                + "{\"height\":" + (cell * 3) + ",\"width\":" + cell + ",\"source\":\"/p-cell\"},"
                + "{\"height\":" + (cell * 5) + ",\"width\":" + (cell * 5) + ",\"source\":\"/p-square\"}],"
                + "\"place\":{\"location\":{\"latitude\":1.5,\"longitude\":2.5}}}],\"paging\":{\"cursors\":{}}}";
        List<String> requests = new CopyOnWriteArrayList<>();
        System.setProperty("facebook.graph.url", TestSupport.responder(requests, request ->
                (request.startsWith("/me/albums") ? request.contains("after=c1") ? albumsPage2 : albumsPage1 : photosPage)
                        .getBytes(StandardCharsets.UTF_8)));

        Activity albums = Robolectric.buildActivity(AlbumChooserActivity.class,
                new Intent().putExtra(AlbumChooserActivity.EXTRA_SOCIAL_ID, AlbumChooserActivity.ID_FB)).setup().get();
        Intent photosIntent = chooseFirst(albums, 1);
        assertEquals(2, requests.size());
        assertEquals("a2", photosIntent.getStringExtra(PhotoChooserActivity.EXTRA_ALBUM_ID));
        assertEquals(AlbumChooserActivity.ID_FB, photosIntent.getIntExtra(AlbumChooserActivity.EXTRA_SOCIAL_ID, -1));
        ((GridView) albums.findViewById(R.id.images_grid)).performItemClick(null, 0, 0);
        assertEquals("a1", shadowOf(albums).getNextStartedActivityForResult().intent.getStringExtra(PhotoChooserActivity.EXTRA_ALBUM_ID));
        assertEquals("/near", ((AlbumChooserActivity) albums).urlAlbums.get(0));

        Activity photos = Robolectric.buildActivity(PhotoChooserActivity.class, photosIntent).setup().get();
        Intent save = chooseFirst(photos, 0);
        assertTrue(requests.get(2).startsWith("/a2/photos?"));
        assertEquals(5, save.getIntExtra("type", -1));
        assertEquals("/p-cell", save.getStringExtra("small_url"));
        assertEquals("/p-big", save.getStringExtra("big_url"));
        assertEquals(1.5, save.getDoubleExtra("lat", 0), 0);
        assertEquals(2.5, save.getDoubleExtra("long", 0), 0);
    }
}
