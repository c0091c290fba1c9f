/*
 * Lets the user pick one photo from a VK or Facebook album and hands the chosen photo's
 * description back to the calling activity. onCreate reads which network and album were requested.
 * It starts a background thread that pages through the album and fills the URL lists, then
 * refreshes the grid adapter once on the UI thread. Tapping a cell opens SaveActivity with that
 * cell's URLs. When SaveActivity returns data, its "result" parcelable is forwarded as this
 * activity's OK result and the activity finishes.
 */
package tk.valmera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Pair;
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
import com.vk.sdk.api.model.VKPhotoArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoChooserActivity extends AppCompatActivity {
    /**
     * Intent extras read by onCreate: the network id, either ID_VK or ID_FB, and the album id used
     * in the API request.
     */
    public static final String EXTRA_SOCIAL_ID = "social_id";
    public static final String EXTRA_ALBUM_ID = "album_id";
    /**
     * Any other network id, including the -1 default used when the extra is absent, sets the
     * layout but attaches no adapter and loads nothing.
     */
    public static final int ID_VK = 1;
    public static final int ID_FB = 2;
    /**
     * onActivityResult checks this code so that only results from the SaveActivity launched here
     * are forwarded.
     */
    private static final int SAVE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private String albumID;
    /**
     * smallUrlPhoto is the list the grid adapter displays. bigUrlPhoto is appended at the same
     * moment, so index i in both lists is the same photo and the same grid position.
     */
    private ArrayList<String> smallUrlPhoto = new ArrayList<>();
    private ArrayList<String> bigUrlPhoto = new ArrayList<>();
    /**
     * Latitude and longitude pairs for Facebook photos; a pair is added only for photos whose
     * response has a place.
     */
    private ArrayList<Pair<Double, Double>> locationPhoto = new ArrayList<>();

    /**
     * Paging state for loadUrlsVK: offset is where the next page starts, and end stops the loop
     * after a short page or an error.
     */
    int offset = 0;
    boolean end = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        int keySocial = intent.getIntExtra(EXTRA_SOCIAL_ID, -1);

        setContentView(R.layout.activity_photo_chooser);

        if (keySocial == ID_VK) {
            albumID = intent.getStringExtra(EXTRA_ALBUM_ID);
            // The adapter gets the smallUrlPhoto list itself, so the loader's additions appear
            // once notifyDataSetChanged runs.
            final ImagesGridAdapter adapter = new ImagesGridAdapter(this, smallUrlPhoto);

            // Loading runs off the main thread. loadUrlsVK returns only after every page is
            // fetched, so the grid is refreshed once, with the whole album.
            new Thread (new Runnable() {
                @Override
                public void run() {
                    loadUrlsVK();
                    PhotoChooserActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();

            GridView images_grid = (GridView) findViewById(R.id.images_grid);
            // The empty view shows while the list has no entries: until loading finishes, or
            // permanently for an empty album.
            images_grid.setEmptyView(findViewById(R.id.empty_grid_view));
            images_grid.setAdapter(adapter);
            images_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent myIntent = new Intent(PhotoChooserActivity.this, SaveActivity.class);
                    myIntent.putExtra("type", SaveActivity.TYPE_VK);
                    // The grid position indexes both URL lists, which were filled together.
                    myIntent.putExtra("big_url", bigUrlPhoto.get(position));
                    myIntent.putExtra("small_url", smallUrlPhoto.get(position));
                    startActivityForResult(myIntent, SAVE_IMAGE_ACTIVITY_REQUEST_CODE);
                }
            });
        }
        else if (keySocial == ID_FB) {
            albumID = intent.getStringExtra(EXTRA_ALBUM_ID);
            final ImagesGridAdapter adapter = new ImagesGridAdapter(this, smallUrlPhoto);

            new Thread (new Runnable() {
                @Override
                public void run() {
                    loadUrlsFB();
                    PhotoChooserActivity.this.runOnUiThread(new Runnable() {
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
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent myIntent = new Intent(PhotoChooserActivity.this, SaveActivity.class);
                    myIntent.putExtra("type", 5);
                    myIntent.putExtra("big_url", bigUrlPhoto.get(position));
                    myIntent.putExtra("small_url", smallUrlPhoto.get(position));

                    // If no photo in the album had a place, the location list is empty and 0 is
                    // sent for both coordinates; otherwise the pair at the tapped position is
                    // used.
                    if (locationPhoto.size() != 0) {
                        myIntent.putExtra("lat", locationPhoto.get(position).first);
                        myIntent.putExtra("long", locationPhoto.get(position).second);
                    }
                    else {
                        myIntent.putExtra("lat", 0);
                        myIntent.putExtra("long", 0);
                    }
                    startActivityForResult(myIntent, SAVE_IMAGE_ACTIVITY_REQUEST_CODE);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When SaveActivity finishes without returning data, nothing is forwarded and this
        // activity stays open for another pick.
        if (requestCode == SAVE_IMAGE_ACTIVITY_REQUEST_CODE && data != null) {
            MediaDescription photo = data.getParcelableExtra("result");
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", photo);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    private void loadUrlsVK() {
        // The state is reset so that each call starts again from the first page with empty lists.
        offset = 0;
        smallUrlPhoto.clear();
        bigUrlPhoto.clear();
        end = false;
        while (!end) {
            // Each request asks for up to 100 photos starting at offset. photo_sizes "1" makes
            // each photo carry the list of size variants read below.
            VKRequest vkRequest = new VKRequest("photos.get", VKParameters.from(
                                                "album_id", albumID,
                                                "extended", "0",
                                                "offset", offset,
                                                "count", "100",
                                                "photo_sizes", "1",
                                                "rev", 1), VKPhotoArray.class);
            // executeSyncWithListener runs the request on this thread and calls the listener
            // before it returns. As a result, end and offset are already updated when the while
            // condition is tested.
            vkRequest.executeSyncWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    super.onComplete(response);

                    VKPhotoArray photoArray = (VKPhotoArray)response.parsedModel;

                    for (int i = 0; i < photoArray.size(); ++i) {
                        // The thumbnail prefers size type 'q' and falls back to 'm' when a photo
                        // has no 'q' variant.
                        if (photoArray.get(i).src.getByType('q') == null) {
                            smallUrlPhoto.add(photoArray.get(i).src.getByType('m'));
                        }
                        else {
                            smallUrlPhoto.add(photoArray.get(i).src.getByType('q'));
                        }
                        // The full-size URL is the last entry in the photo's size list.
                        bigUrlPhoto.add(photoArray.get(i).src.get(photoArray.get(i).src.size() - 1).src);
                    }

                    // A full page of 100 means more may follow. For example, an album of 250 is
                    // fetched at offsets 0, 100 and 200, and the third page, with 50 photos, sets
                    // end. An album of exactly 200 needs a third request that returns 0 photos.
                    if (photoArray.size() == 100) {
                        offset += 100;
                    }
                    else {
                        end = true;
                    }
                }

                @Override
                public void onError(VKError error) {
                    super.onError(error);
                    // Setting end on error stops the loop; otherwise it would request the same
                    // offset again.
                    end = true;
                    System.out.println(error.errorMessage);
                }
            });
        }
        System.out.println(smallUrlPhoto.size());
    }

    private void loadUrlsFB() {
        smallUrlPhoto.clear();
        bigUrlPhoto.clear();
        locationPhoto.clear();
        // Single-element arrays let the anonymous callback change these values. The after cursor
        // starts empty for the first page.
        final String after[] = {""};
        final Boolean noData[] = {false};
        do {
            GraphRequest request;
                Bundle parameters = new Bundle();
                // Each photo comes back with its image variants and, if it has a place, that
                // place's coordinates.
                parameters.putString("fields", "images,place{location{latitude,longitude}}");
                parameters.putString("after", after[0]);

                request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/" + albumID + "/photos",
                        parameters,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                try {
                                    // A failed request, or a page with no paging object, ends the
                                    // loading; the photos in data for that page are skipped.
                                    if (response.getJSONObject() == null || response.getJSONObject().isNull("paging")) {
                                        noData[0] = true;
                                        return;
                                    }
                                    JSONObject paging = response.getJSONObject().getJSONObject("paging");
                                    JSONObject cursors = paging.getJSONObject("cursors");

                                    // Another request is made only when the page has a next link
                                    // and an after cursor; that cursor is sent as "after" in the
                                    // next request.
                                    if (!paging.isNull("next")) { //next page
                                        if (!cursors.isNull("after"))
                                            after[0] = cursors.getString("after");
                                        else
                                            noData[0] = true;
                                    } else
                                        noData[0] = true;


                                    // The photos of the current page are still read even when it
                                    // was marked as the last page.
                                    JSONArray dataArray = response.getJSONObject().getJSONArray("data");
                                    for (int i = 0; i < dataArray.length(); ++i) {
                                        System.out.println("Photo num"+i);
                                        JSONArray photos = ((JSONObject) dataArray.get(i)).getJSONArray("images");

                                        // thumbnail: size closest to a grid cell; full size: the widest image
                                        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                                        // The target thumbnail size is the screen width divided by
                                        // the grid column count. For example, 1080 px over 3
                                        // columns gives 360.
                                        int itemSize = displayMetrics.widthPixels / getResources().getInteger(R.integer.photo_grid_columns);
                                        int maxSize = ((JSONObject) photos.get(0)).getInt("width");
                                        int resSmall = Integer.MAX_VALUE;
                                        int smallNum = -1;
                                        int maxI = 0;

                                        for (int j = 0; j < photos.length(); ++j) {
                                            // Each variant is scored by how far its shorter side
                                            // is from itemSize, and a strict less-than keeps the
                                            // first variant on ties. With variants 720x480,
                                            // 320x213 and 130x87 and an itemSize of 360, the
                                            // distances are 120, 147 and 273, so the first variant
                                            // is chosen.
                                            int size = Math.min(((JSONObject) photos.get(j)).getInt("height"), ((JSONObject) photos.get(j)).getInt("width"));
                                            if (Math.abs(size - itemSize) < resSmall) {
                                                smallNum = j;
                                                resSmall = Math.abs(size - itemSize);
                                            }

                                            // maxSize starts at the first variant's width, so maxI
                                            // stays 0 unless a later variant is strictly wider.
                                            if (((JSONObject) photos.get(j)).getInt("width") > maxSize) {
                                                maxSize = ((JSONObject) photos.get(j)).getInt("width");
                                                maxI = j;
                                            }
                                        }

                                        smallUrlPhoto.add(((JSONObject) photos.get(smallNum)).getString("source"));
                                        bigUrlPhoto.add(((JSONObject) photos.get(maxI)).getString("source"));

                                        // A photo without a place adds nothing to locationPhoto.
                                        if (!((JSONObject) dataArray.get(i)).isNull("place")) {
                                            JSONObject place = ((JSONObject) dataArray.get(i)).getJSONObject("place");
                                            JSONObject location = place.getJSONObject("location");
                                            locationPhoto.add(new Pair<Double, Double>(location.getDouble("latitude"), location.getDouble("longitude")));
                                        }
                                    }
                                } catch (JSONException e) {

                                }
                            }
                        }
                );
            // executeAndWait blocks this background thread until the callback has run, so noData
            // and after are already updated when the loop condition is tested.
            request.executeAndWait();
        } while (!noData[0]);
    }
}
