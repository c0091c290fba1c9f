/*
 * Shows a list of geotagged images and videos, passed in the "items" intent extra, one per page in
 * a swipeable pager. Each page is a PlaceholderFragment that shows a zoomable image through Glide
 * and PhotoViewAttacher, or a VideoView with playback controls, and tapping it toggles the action
 * bar and full-screen mode. The menu shares, deletes or edits the current page's item; editing
 * opens SaveActivity or SaveVideoActivity for a result, and each returned MediaDescription is
 * collected in changedItems. That list survives recreation through the instance-state bundle and
 * is handed back to the caller whenever finish runs.
 */
package tk.valmera;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tk.valmera.datasource.ILoaderCallback;
import tk.valmera.util.ViewPagerFixed;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The pager index doubles as the index into items, so menu actions always act on the page on
 * screen.
 */
public class ViewActivity extends AppCompatActivity {

    /**
     * The {@link FragmentStatePagerAdapter} that provides a fragment
     * for each media item.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The pager that hosts the media items.
     */
    private ViewPagerFixed mViewPager;
    /**
     * Unlike the local attacher made in initUIImage, this field is never assigned in the shown
     * code.
     */
    PhotoViewAttacher photoViewAttacher;
    /**
     * True while the action bar is visible; both tap handlers in PlaceholderFragment read and flip
     * it through getActivity().
     */
    private boolean hideShowActionBar = true;

    /**
     * Read again from the launching intent on every creation, so it is not saved to the bundle.
     */
    private ArrayList<MediaDescription> items;
    /**
     * Results from the edit screens, kept in the bundle so that a recreated activity still returns
     * them.
     */
    private ArrayList<MediaDescription> changedItems;

    /**
     * Separate request codes for image and video edits; onActivityResult treats both the same way.
     */
    private static final int EDIT_REQUEST_CODE_IMAGE = 184;
    private static final int EDIT_REQUEST_CODE_VIDEO = 185;
    private static final int DELETE_REQUEST_CODE_VIDEO = 190;
    private static final int DELETE_REQUEST_CODE_IMAGE = 189;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "items" extra leaves items null, and the adapter's getCount would then throw.
        items = getIntent().getParcelableArrayListExtra("items");
        // A fresh list on first start, otherwise the list saved by onSaveInstanceState.
        if(savedInstanceState != null) {
            changedItems = savedInstanceState.getParcelableArrayList("changedItems");
        }else {
            changedItems = new ArrayList<>();
        }

        setContentView(R.layout.activity_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Create the adapter that will return a fragment for each media item.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPagerFixed) findViewById(R.id.container);
        // The adapter reads items, so items must be set before this call.
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putParcelableArrayList("changedItems", changedItems);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Returns true for the three handled actions and leaves every other item, such as home, to
        // the superclass.
        boolean set = true;
        if (id == R.id.action_share) {
            share();
        }else if(id == R.id.action_edit){
            edit();
        }else if(id == R.id.action_delete){
            remove();
        }else {
            set = super.onOptionsItemSelected(item);
        }
        return set;
    }

    /**
     * Launches the editor for the current item's type; items of any other type do nothing.
     */
    private void edit() {
        // getCurrentItem gives the visible page, the same index the adapter used with items.
        MediaDescription item = items.get(mViewPager.getCurrentItem());
        final ILoaderCallback.Type type = item.getType();
        Intent myIntent;
        if (ILoaderCallback.Type.IMAGE == type) {
            myIntent = new Intent(this, SaveActivity.class);
            // The image editor is started with literal extra keys rather than SaveVideoActivity
            // constants.
            myIntent.putExtra("type", SaveActivity.TYPE_EDIT);
            myIntent.putExtra("path", item.getPath());
            myIntent.putExtra("lat", item.getLatLng().latitude);
            myIntent.putExtra("long", item.getLatLng().longitude);
            startActivityForResult(myIntent, EDIT_REQUEST_CODE_IMAGE);
        } else if (ILoaderCallback.Type.VIDEO == type) {
            myIntent = new Intent(this, SaveVideoActivity.class);
            myIntent.putExtra(SaveVideoActivity.EXTRA_TYPE, SaveVideoActivity.TYPE_EDIT);
            myIntent.putExtra(SaveVideoActivity.EXTRA_PATH, item.getPath());
            myIntent.putExtra(SaveVideoActivity.EXTRA_LAT, item.getLatLng().latitude);
            myIntent.putExtra(SaveVideoActivity.EXTRA_LONG, item.getLatLng().longitude);
            // SaveVideoActivity returns its MediaDescription under "result", which
            // onActivityResult collects.
            startActivityForResult(myIntent, EDIT_REQUEST_CODE_VIDEO);
        }
    }

    /**
     * Sends the current file with a share text, through a chooser whose title matches the media
     * type.
     */
    private void share() {
        MediaDescription item = items.get(mViewPager.getCurrentItem());
        final ILoaderCallback.Type type = item.getType();
        Intent sharingIntent;
        if (ILoaderCallback.Type.IMAGE == type) {
            sharingIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type follows the item type, so the chooser offers only apps that accept
            // images, or only apps that accept videos.
            sharingIntent.setType("image/*");
            final String imagePath = item.getPath();
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_image)));
        } else if (ILoaderCallback.Type.VIDEO == type) {
            sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("video/*");
            final String videoPath = item.getPath();
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_video)));
        }
    }

    /**
     * Image and video files are deleted through the canonical path; if the file still exists,
     * deleteFile is tried with only its name, which targets the app's private files directory.
     */
    private void remove() {
        // Only IMAGE and VIDEO items are removed; the items list and the pager are left unchanged.
        MediaDescription item = items.get(mViewPager.getCurrentItem());
        final ILoaderCallback.Type type = item.getType();
        if (ILoaderCallback.Type.IMAGE == type || ILoaderCallback.Type.VIDEO == type) {
            final String path = item.getPath();
            try {
                File file = new File(path);
                if (file.exists()) {
                    // The delete call's boolean result is ignored; the exists check below decides
                    // whether the second attempt runs.
                    file.getCanonicalFile().delete();
                    if (file.exists()) {
                        // deleteFile gets only the last path segment, so it acts on a same-named
                        // file in the app's private files directory.
                        getApplicationContext().deleteFile(file.getName());
                    }
                }
                // Skipped if getCanonicalFile throws, since that IOException jumps to the empty
                // catch.
                Snackbar.make(MapActivity.coordinatorLayout, R.string.toast_saved, Snackbar.LENGTH_LONG).show();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Collects edit results into changedItems; a missing intent or "result" extra, for example
     * after a cancelled edit, adds nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_REQUEST_CODE_IMAGE || requestCode == EDIT_REQUEST_CODE_VIDEO) {
            if (data != null) {
                MediaDescription item = data.getParcelableExtra("result");
                if (item != null) {
                    changedItems.add(item);
                }
            }
        } else if (requestCode == DELETE_REQUEST_CODE_VIDEO || requestCode == DELETE_REQUEST_CODE_IMAGE) {
            // The delete branch removes the first element equal to the returned item under
            // MediaDescription's equality.
            if (data != null) {
                MediaDescription item = data.getParcelableExtra("result");
                if (item != null) {
                    changedItems.remove(item);
                }
            }
        }
    }

    /**
     * Every close, including back-press handling that calls finish, returns changedItems with
     * RESULT_OK, even if the list is empty.
     */
    @Override
    public void finish() {
        Intent returnIntent = new Intent();
        // The ArrayList is put as a Serializable extra under "changedItems".
        returnIntent.putExtra("changedItems", changedItems);
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A fragment showing a single image or video.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Argument key under which newInstance stores the item.
         */
        private static final String ITEM = "item";

        /**
         * Empty public constructor so the framework can re-create the fragment; the item comes
         * back from its arguments, not from fields.
         */
        public PlaceholderFragment() {
        }

        /**
         * Putting the item in the arguments Bundle lets it survive recreation, which plain
         * constructor fields would not.
         */
        public static PlaceholderFragment newInstance(final MediaDescription item) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putParcelable(ITEM, item);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The item is always read from the arguments, so the same page rebuilds after a
            // configuration change.
            MediaDescription item = getArguments().getParcelable(ITEM);
            if (savedInstanceState != null) {
                System.out.println("!! restore");
            }
            View rootView = null;

            // Picks the layout and set-up by item type; the VIDEO case falls through into default,
            // which only breaks.
            switch (item.getType()) {
                case IMAGE:
                    rootView = inflater.inflate(R.layout.fragment_view_image, container, false);
                    initUIImage(item, rootView);
                    break;
                case VIDEO:
                    rootView = inflater.inflate(R.layout.fragment_view_video, container, false);
                    initUIVideo(item, rootView);
                default:
                    break;
            }
            // A tap on the page toggles between the action bar with a normal window and a hidden
            // bar with FLAG_FULLSCREEN, flipping hideShowActionBar to match.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((ViewActivity) getActivity()).hideShowActionBar) {
                        ((ViewActivity) getActivity()).getSupportActionBar().hide();
                        ((ViewActivity) getActivity()).hideShowActionBar = false;
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        ((ViewActivity) getActivity()).getSupportActionBar().show();
                        ((ViewActivity) getActivity()).hideShowActionBar = true;
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
            });

            return rootView;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            System.out.println("!!! save");
        }

        /**
         * Loads the image at display size and attaches zoom and pan once the drawable is ready.
         */
        private void initUIImage(final MediaDescription item, final View rootView) {
            final ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
            final String path = item.getPath();

            // obtain screen parameter
            final Display display = getActivity().getWindowManager().getDefaultDisplay();
            // The display size becomes Glide's override, so the decoded bitmap is at most one
            // screen in each dimension.
            final Point size = new Point();
            display.getSize(size);
            final int screenWidth = size.x;
            final int screenHeight = size.y;

            // load imageView
            Glide.with(this).load(Uri.fromFile(new File(path))).override(screenWidth, screenHeight)
                    .fitCenter().listener(new RequestListener<Uri, GlideDrawable>() {
                // Returning false lets Glide handle the failure itself, such as showing an error
                // drawable if one is set.
                @Override
                public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Attached only once the drawable is ready; PhotoViewAttacher takes the
                    // image's touches, so it needs its own tap listener that repeats the root
                    // view's toggle.
                    PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
                    photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            if (((ViewActivity) getActivity()).hideShowActionBar) {
                                ((ViewActivity) getActivity()).getSupportActionBar().hide();
                                ((ViewActivity) getActivity()).hideShowActionBar = false;
                                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            } else {
                                ((ViewActivity) getActivity()).getSupportActionBar().show();
                                ((ViewActivity) getActivity()).hideShowActionBar = true;
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                        }
                    });
                    // false lets Glide still put the drawable into imageView.
                    return false;
                }
            }).dontAnimate().into(imageView);
        }

        /**
         * Sets up the VideoView for the item's path; playback starts only through the
         * MediaController.
         */
        private void initUIVideo(final MediaDescription item, final View rootView) {
            final VideoView videoView = (VideoView) rootView.findViewById(R.id.video);
            final String path = item.getPath();
            videoView.setVideoPath(path);
            // Moves to the 10 ms position before playback starts.
            videoView.seekTo(10 );

            // A fresh controller per page gives play, pause and seek controls bound to this
            // VideoView.
            videoView.setMediaController(new MediaController(getActivity()));
            videoView.requestFocus(0);
        }
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the media items.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * FragmentStatePagerAdapter keeps only nearby pages alive and saves the state of pages it
         * destroys.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called only when a page's fragment has to be built, so each fragment gets its item once
         * through newInstance.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return PlaceholderFragment.newInstance(items.get(position));
        }

        /**
         * Page count follows items, so the pager has exactly one page per media item.
         */
        @Override
        public int getCount() {
            // Show total pages.
            return items.size();
        }

        /**
         * Returning null means the pages have no titles.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
