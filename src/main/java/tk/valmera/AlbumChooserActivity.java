/*
 * Lets the user pick a photo album from VK or Facebook, as chosen by the EXTRA_SOCIAL_ID int
 * extra, and opens PhotoChooserActivity for it. onCreate starts a background thread that fills
 * three lists of album ids, titles and cover URLs, page by page, with blocking network requests.
 * When loading ends it asks the grid adapter, which holds the same title and URL lists, to refresh
 * on the UI thread. The MediaDescription that PhotoChooserActivity returns under "result" is
 * passed on unchanged as this activity's own result, and the activity then finishes.
 */
package tk.valmera;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhotoAlbum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumChooserActivity extends AppCompatActivity {
    /**
     * Marks the PhotoChooserActivity request so onActivityResult can recognise its reply.
     */
    private static final int SAVE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Key of the extra that picks the network; it is also put on the intent to
     * PhotoChooserActivity.
     */
    public static final String EXTRA_SOCIAL_ID = "social_id";
    public static final int ID_VK = 1;
    public static final int ID_FB = 2;

    /**
     * The loaders fill these per album; the grid counts items by urlAlbums, and the click handler
     * looks up idAlbums at the same position.
     */
    List<String> idAlbums = new ArrayList<>();
    List<String> titleAlbums = new ArrayList<>();
    List<String> urlAlbums = new ArrayList<>();
    /**
     * offset and end are fields because the anonymous VK listener changes them between requests of
     * the paging loop.
     */
    int offset = 0;//for load albums vk
    boolean end = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_chooser);

        // A missing extra gives -1, so neither branch runs and the layout shows with no adapter.
        int keySocial = getIntent().getIntExtra(EXTRA_SOCIAL_ID, -1);
        if (keySocial == ID_VK) {
            // The adapter keeps these same list objects, so once the thread has filled them a
            // notifyDataSetChanged is enough to show them.
            final AlbumGridAdapter adapter = new AlbumGridAdapter(AlbumChooserActivity.this, urlAlbums, titleAlbums);
            // The loaders block on network calls, so they run on this thread; only the adapter
            // notification is posted to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadAlbumsVK();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
            GridView images_grid = (GridView) findViewById(R.id.images_grid);
            // While the lists are empty the adapter count is zero and empty_grid_view is shown
            // instead of the grid.
            images_grid.setEmptyView(findViewById(R.id.empty_grid_view));
            images_grid.setAdapter(adapter);
            images_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent myIntent = new Intent(AlbumChooserActivity.this, PhotoChooserActivity.class);
                    myIntent.putExtra(EXTRA_SOCIAL_ID, ID_VK);
                    myIntent.putExtra("album_id", idAlbums.get(position));
                    startActivityForResult(myIntent, SAVE_IMAGE_ACTIVITY_REQUEST_CODE);
                }
            });
        } else if (keySocial == ID_FB) {
            // Same wiring as the VK branch, with loadAlbumsFB filling the lists and ID_FB passed
            // on.
            final AlbumGridAdapter adapter = new AlbumGridAdapter(AlbumChooserActivity.this, urlAlbums, titleAlbums);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadAlbumsFB();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
            GridView images_grid = (GridView) findViewById(R.id.images_grid);
            images_grid.setEmptyView(findViewById(R.id.empty_grid_view));
            images_grid.setAdapter(adapter);
            images_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent myIntent = new Intent(AlbumChooserActivity.this, PhotoChooserActivity.class);
                    myIntent.putExtra(EXTRA_SOCIAL_ID, ID_FB);
                    myIntent.putExtra("album_id", idAlbums.get(position));
                    startActivityForResult(myIntent, SAVE_IMAGE_ACTIVITY_REQUEST_CODE);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SAVE_IMAGE_ACTIVITY_REQUEST_CODE){
            // data is null when PhotoChooserActivity finishes without setting a result, such as on
            // back; this activity then stays open for another pick, and resultCode is not checked.
            if (data != null) {
                MediaDescription photo = data.getParcelableExtra("result");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", photo);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    /**
     * load all albums from VK, including system albums
     * */
    private void loadAlbumsVK() {
        // Clearing the lists and resetting offset and end makes each call rebuild everything from
        // the first page.
        idAlbums.clear();
        titleAlbums.clear();
        urlAlbums.clear();
        offset = 0;
        end = false;
        while (!end) {
            // Each request asks for up to 200 albums starting at offset, with covers, system
            // albums and a list of photo sizes per album.
            VKRequest vkRequest = new VKRequest("photos.getAlbums",
                    VKParameters.from("offset", offset, "count", "200", "need_covers", 1,
                            "need_system", 1, "photo_sizes", 1));
            // executeSyncWithListener blocks until the listener has run, so offset or end is
            // updated before the loop tests end again.
            vkRequest.executeSyncWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    super.onComplete(response);
                    try {
                        JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            VKApiPhotoAlbum albumItem = new VKApiPhotoAlbum((JSONObject) items.get(i));
                            idAlbums.add(Integer.toString(albumItem.id));
                            titleAlbums.add(albumItem.title);
                            for (int j = 0; j < albumItem.photo.size(); j++) {
                                // Only the first size of type 'x' becomes the cover; an album with
                                // none adds its id and title but no URL.
                                if (albumItem.photo.get(j).type == 'x') {//get correct size photo
                                    urlAlbums.add(albumItem.photo.get(j).src);
                                    break;
                                }
                            }
                        }
                        // a full page means there may be more albums
                        if (items.length() == 200) {
                            // For example, 450 albums take requests at offsets 0, 200 and 400; the
                            // last returns 50 items, so end is set.
                            offset += 200;
                        } else {
                            end = true;
                        }
                    } catch (JSONException ignored) {
                    }
                }
                @Override
                public void onError(VKError error) {
                    super.onError(error);
                    // An error stops the loop and keeps the albums gathered from earlier pages.
                    end = true;
                    System.out.println(error.errorMessage);
                }
            });
        }
    }

    /**
     * load all albums from Facebook, page by page
     * */
    private void loadAlbumsFB() {
        idAlbums.clear();
        titleAlbums.clear();
        urlAlbums.clear();
        // One-element arrays let the anonymous callback change the cursor and the stop flag, since
        // locals it captures must be final.
        final String[] afterString = {""};
        final Boolean[] noData = {false};
        do {
            Bundle bundle = new Bundle();
            // Asks for each album's id, name and the images of its cover photo, which the loop
            // below reads for height, width and source.
            bundle.putString("fields", "id,name,cover_photo{images}");
            bundle.putString("after", afterString[0]);
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "/me/albums",
                    bundle,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {

                            try {
                                // A failed request, or a page with no "paging", ends the loading.
                                if (response.getJSONObject() == null || response.getJSONObject().isNull("paging")) {
                                    noData[0] = true;
                                    return;
                                }
                                JSONObject paging = response.getJSONObject().getJSONObject("paging");
                                JSONObject cursors = paging.getJSONObject("cursors");

                                // The after cursor is kept only when paging has both a next link
                                // and an after value; otherwise this page is marked as the last,
                                // but its albums are still read below.
                                if (!paging.isNull("next")) {
                                    if (!cursors.isNull("after")) {
                                        afterString[0] = cursors.getString("after");
                                    } else {
                                        noData[0] = true;
                                    }
                                } else {
                                    noData[0] = true;
                                }

                                JSONArray albums = response.getJSONObject().getJSONArray("data");

                                for (int i = 0; i < albums.length(); i++) {
                                    idAlbums.add(((JSONObject) albums.get(i)).getString("id"));
                                    titleAlbums.add(((JSONObject) albums.get(i)).getString("name"));

                                    JSONArray photos = ((JSONObject) albums.get(i)).getJSONObject("cover_photo").getJSONArray("images");
                                    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                                    // The target side is half the screen width in pixels, so a
                                    // 1080-pixel-wide screen gives 540.
                                    int itemSize = displayMetrics.widthPixels / 2;
                                    int index = -1;
                                    // Starting difference at itemSize means an image only
                                    // qualifies when a side is within itemSize pixels of the
                                    // target.
                                    int difference = itemSize;
                                    // Keeps the image whose height or width is closest to the
                                    // target: with a target of 540 and images sized height 720 by
                                    // width 960, then 320 by 427, then 130 by 173, the first sets
                                    // the difference to 180, the second's width 427 lowers it to
                                    // 113, and the third changes nothing, so index 1 wins.
                                    for (int j = 0; j < photos.length(); j++) {
                                        //check height
                                        if (Math.abs(((JSONObject) photos.get(j)).getInt("height") - itemSize) < difference) {
                                            difference = Math.abs(((JSONObject) photos.get(j)).getInt("height") - itemSize);
                                            index = j;
                                        }

                                        //check width
                                        if (Math.abs(((JSONObject) photos.get(j)).getInt("width") - itemSize) < difference) {
                                            difference = Math.abs(((JSONObject) photos.get(j)).getInt("width") - itemSize);
                                            index = j;
                                        }
                                    }
                                    urlAlbums.add(((JSONObject) photos.get(index)).getString("source"));
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    }
            );
            // executeAndWait runs the callback before it returns, so noData is already set when
            // the loop condition reads it.
            request.executeAndWait();
        } while (!noData[0]);
    }
}
