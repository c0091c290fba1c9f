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
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * The album and photo choosers, each source through a local responder, from the album grid to the
 * save screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooserTest {

    private static Intent choose(Activity activity, int position) throws InterruptedException {
        GridView grid = (GridView) activity.findViewById(R.id.images_grid);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() > position);
        grid.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The JSON written with single quotes. */
    private static byte[] json(String text) {
        return text.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void vkAlbumsAndPhotosLeadToTheSaveScreen() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        System.setProperty("vk.api.url", TestSupport.responder(requests, request -> {
            String items = "{'id':1,'sizes':[{'type':'m','src':'/m1'},{'type':'q','src':'/q1'},{'type':'z','src':'/z1'}]},"
                    + "{'id':2,'sizes':[{'type':'m','src':'/m2'},{'type':'x','src':'/x2'}]}";
            if (request.startsWith("/method/photos.getAlbums")) {
                // a full first page of 200 albums, then one more
                boolean first = request.contains("offset=0&");
                items = IntStream.range(first ? 0 : 200, first ? 200 : 201).mapToObj(id -> "{'id':" + id
                        + ",'title':'Album','sizes':[{'type':'s','src':'/s'},{'type':'x','src':'/x'}]}").collect(Collectors.joining(","));
            }
            return json("{'response':{'count':0,'items':[" + items + "]}}");
        }));

        Activity albums = Robolectric.buildActivity(AlbumChooserActivity.class,
                new Intent().putExtra(AlbumChooserActivity.EXTRA_SOCIAL_ID, AlbumChooserActivity.ID_VK)).setup().get();
        Intent photosIntent = choose(albums, 200);
        assertEquals(201, ((GridView) albums.findViewById(R.id.images_grid)).getAdapter().getCount());
        assertTrue(requests.get(1).contains("offset=200"));
        assertEquals(PhotoChooserActivity.class.getName(), photosIntent.getComponent().getClassName());
        assertEquals("200", photosIntent.getStringExtra(PhotoChooserActivity.EXTRA_ALBUM_ID));

        Activity photos = Robolectric.buildActivity(PhotoChooserActivity.class, photosIntent).setup().get();
        Intent save = choose(photos, 1);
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
        String albumsPage1 = "{'data':[{'id':'a1','name':'Trip','cover_photo':{'images':["
                + "{'height':" + half * 4 + ",'width':" + half * 5 + ",'source':'/big'},"
                + "{'height':" + (half + 8) + ",'width':" + half * 2 + ",'source':'/near'},"
                + "{'height':" + half / 4 + ",'width':" + half / 3 + ",'source':'/tiny'}]}}],"
                + "'paging':{'cursors':{'after':'c1'},'next':'more'}}";
        String albumsPage2 = "{'data':[{'id':'a2','name':'Home','cover_photo':{'images':["
                + "{'height':" + half + ",'width':" + half + ",'source':'/home'}]}}],'paging':{'cursors':{}}}";
        String photosPage = "{'data':[{'images':["
                + "{'height':" + cell * 4 + ",'width':" + cell * 6 + ",'source':'/p-big'},"
                + "{'height':" + cell * 3 + ",'width':" + cell + ",'source':'/p-cell'},"
                + "{'height':" + cell * 5 + ",'width':" + cell * 5 + ",'source':'/p-square'}],"
                + "'place':{'location':{'latitude':1.5,'longitude':2.5}}}],'paging':{'cursors':{}}}";
        List<String> requests = new CopyOnWriteArrayList<>();
        System.setProperty("facebook.graph.url", TestSupport.responder(requests, request ->
                json(request.startsWith("/me/albums") ? request.contains("after=c1") ? albumsPage2 : albumsPage1 : photosPage)));

        Activity albums = Robolectric.buildActivity(AlbumChooserActivity.class,
                new Intent().putExtra(AlbumChooserActivity.EXTRA_SOCIAL_ID, AlbumChooserActivity.ID_FB)).setup().get();
        Intent photosIntent = choose(albums, 1);
        assertEquals(2, requests.size());
        assertEquals("a2", photosIntent.getStringExtra(PhotoChooserActivity.EXTRA_ALBUM_ID));
        assertEquals(AlbumChooserActivity.ID_FB, photosIntent.getIntExtra(AlbumChooserActivity.EXTRA_SOCIAL_ID, -1));
        ((GridView) albums.findViewById(R.id.images_grid)).performItemClick(null, 0, 0);
        assertEquals("a1", shadowOf(albums).getNextStartedActivityForResult().intent.getStringExtra(PhotoChooserActivity.EXTRA_ALBUM_ID));
        assertEquals("/near", ((AlbumChooserActivity) albums).urlAlbums.get(0));

        Activity photos = Robolectric.buildActivity(PhotoChooserActivity.class, photosIntent).setup().get();
        Intent save = choose(photos, 0);
        assertTrue(requests.get(2).startsWith("/a2/photos?"));
        assertEquals(5, save.getIntExtra("type", -1));
        assertEquals("/p-cell", save.getStringExtra("small_url"));
        assertEquals("/p-big", save.getStringExtra("big_url"));
        assertEquals(1.5, save.getDoubleExtra("lat", 0), 0);
        assertEquals(2.5, save.getDoubleExtra("long", 0), 0);
    }

    @Test
    public void facebookEmptyListsAreAskedForOnce() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        System.setProperty("facebook.graph.url", TestSupport.responder(requests, request -> json("{'data':[]}")));
        Robolectric.buildActivity(AlbumChooserActivity.class,
                new Intent().putExtra(AlbumChooserActivity.EXTRA_SOCIAL_ID, AlbumChooserActivity.ID_FB)).setup();
        Robolectric.buildActivity(PhotoChooserActivity.class, new Intent().putExtra(PhotoChooserActivity.EXTRA_SOCIAL_ID,
                PhotoChooserActivity.ID_FB).putExtra(PhotoChooserActivity.EXTRA_ALBUM_ID, "a1")).setup();
        TestSupport.waitFor(() -> requests.size() >= 2);
        Thread.sleep(500);
        assertEquals(2, requests.size());
    }
}
