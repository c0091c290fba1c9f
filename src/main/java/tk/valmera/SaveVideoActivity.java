/*
 * Records a video through the system camera app, or reopens an existing one for editing, and lets
 * the user place a draggable map marker that becomes the video's location. The activity is entered
 * with an EXTRA_TYPE of TYPE_VIDEO_CAMERA or TYPE_EDIT, and the marker fields are set from, in
 * turn, the intent extras or saved camera position, the user's location, and marker drags.
 * saveCameraVideo then merges the path and coordinates into a serialized HashMap in data.dat
 * beside the videos. It returns a MediaDescription to the caller under the "result" extra. The
 * recording path is kept across recreation through the instance-state bundle, so the capture
 * result can still be matched to its file.
 */
package tk.valmera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import tk.valmera.datasource.ILoaderCallback;

public class SaveVideoActivity extends AppCompatActivity implements OnMapReadyCallback {


    /**
     * Intent extra keys read in onCreate; callers such as ViewActivity.edit must use the same
     * strings.
     */
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LONG = "long";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PATH = "path";

    /**
     * Identifies the camera-capture result in onActivityResult; no other request code is handled
     * there.
     */
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;

    /**
     * Values for EXTRA_TYPE; any other value, or a missing extra (read as -1), starts neither
     * capture nor edit and leaves the save button without a listener.
     */
    public static final int TYPE_VIDEO_CAMERA = 1;
    public static final int TYPE_EDIT = 2;

    /**
     * Acts as a flag, 1 in edit mode and 0 otherwise; onMapReady uses it to choose between the
     * saved camera position and the coordinates from the intent.
     */
    private int isEdit = 0;

    /**
     * Single file, in the same directory as the recorded videos, that holds the
     * path-to-coordinates map for every saved video.
     */
    public static final String DATA_FILE_NAME = "data.dat";

    /**
     * Stay 0 until set by the edit extras, the saved camera position, focusMap or a marker drag;
     * saveCameraVideo stores whatever they hold at that moment.
     */
    private double markerLatitude = 0;
    private double markerLongitude = 0;

    private Marker marker;
    private GoogleMap mMap;

    private ImageView preview;

    /**
     * Set by getOutputVideoFile or the edit extras, and restored from the instance-state bundle
     * after recreation.
     */
    private String fileName;
    private String videoPath;
    private String dataPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        // Instantiate file path
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), getString(R.string.app_name));
        // Built from the same DCIM subdirectory that getOutputVideoFile creates, so data.dat sits
        // next to the videos.
        dataPath = path + File.separator + DATA_FILE_NAME;

        // Perform findViewById and onClickListeners for UI elements
        preview = (ImageView) findViewById(R.id.image_save_preview);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_save);
        // onMapReady runs later and reads isEdit and the marker coordinates that the branches
        // below assign.
        mapFragment.getMapAsync(this);

        // Detect entry type and execute appropriate action
        if (getIntent().getIntExtra(EXTRA_TYPE, -1) == TYPE_VIDEO_CAMERA) {
            // Capture starts only on first creation; after a rotation or process restart the
            // pending result is still delivered, and starting again would launch a second
            // recording.
            if (savedInstanceState == null) {
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {

                    // Assigns fileName and videoPath as a side effect; when it returns null the
                    // camera app is launched without EXTRA_OUTPUT.
                    File videoFile = getOutputVideoFile();

                    if (videoFile != null) {
                        Uri videoURI;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            videoURI = FileProvider.getUriForFile(this, "tk.valmera.provider", videoFile);
                        } else {
                            videoURI = Uri.fromFile(videoFile);
                        }
                        // Tells the camera app to write the recording to videoPath, which setPic
                        // and saveCameraVideo later read.
                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI);
                    }

                    startActivityForResult(takeVideoIntent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
                }
            }
            findViewById(R.id.button_save_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveCameraVideo();
                }
            });

        } else if (getIntent().getIntExtra(EXTRA_TYPE, -1) == TYPE_EDIT) {
            // Edit mode takes the path and coordinates from the intent, with 0 as the default for
            // missing coordinates.
            isEdit = 1;
            videoPath = getIntent().getStringExtra(EXTRA_PATH);
            markerLatitude = getIntent().getDoubleExtra(EXTRA_LAT, 0);
            markerLongitude = getIntent().getDoubleExtra(EXTRA_LONG, 0);
            // Glide shows a frame from the existing video file as the preview, in place of the
            // thumbnail that setPic builds in capture mode.
            Glide.with(this).load(Uri.fromFile(new File(videoPath))).into(preview);
            findViewById(R.id.button_save_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveCameraVideo();
                }
            });
        }

        // Both modes share this button, which either asks for the location permission or moves the
        // marker at once.
        findViewById(R.id.button_use_current_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                use_current_location();
            }
        });
    }

    /**
     * Only paths are saved; the marker coordinates are not in the bundle, so after recreation they
     * begin from onMapReady again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putString("videoPath", videoPath);
        outState.putString("fileName", fileName);
        outState.putString("dataPath", dataPath);
    }

    /**
     * Runs after onCreate and before onActivityResult, so videoPath is back in place before setPic
     * reads it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        videoPath = savedInstanceState.getString("videoPath");
        fileName = savedInstanceState.getString("fileName");
        dataPath = savedInstanceState.getString("dataPath");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // The request code used in use_current_location.
            case MultiMediaMapApplication.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // Only index 0 is checked because use_current_location requests exactly one
                // permission; a denial leaves the marker where it is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    focusMap();
                }
            }
        }
    }

    /**
     * Needs onMapReady to have run, since mMap and marker are used without null checks.
     */
    public void focusMap() {
        mMap.setMyLocationEnabled(true);

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With enabledOnly false the best provider is chosen even if it is turned off, so
        // getLastKnownLocation may return null.
        String bestProvider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(bestProvider);

        // Priority: the map's own location fix, then the provider's last known fix, then the fixed
        // coordinates below.
        Location myLocation = mMap.getMyLocation();
        if (myLocation != null) {
            markerLatitude = myLocation.getLatitude();
            markerLongitude = myLocation.getLongitude();
        } else if (location != null) {
            markerLatitude = location.getLatitude();
            markerLongitude = location.getLongitude();
        } else {
            markerLatitude = 58.007350;
            markerLongitude = 56.188295;
        }

        LatLng pos = new LatLng(markerLatitude, markerLongitude);
        mMap.animateCamera(CameraUpdateFactory.newLatLng(pos));
        // Moves the existing marker rather than adding another, so marker drags and saving keep
        // working on a single marker.
        marker.setPosition(pos);
    }

    /**
     * Goes straight to focusMap when permission is already held; otherwise the request's answer
     * arrives in onRequestPermissionsResult.
     */
    public void use_current_location(){
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MultiMediaMapApplication.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        } else {
            // Permission is already granted here, so setMyLocationEnabled in focusMap will not
            // throw.
            focusMap();
        }
    }

    /**
     * Builds the output file under DCIM in a folder named after the app and records its name and
     * path in the fields; the file itself is not created here.
     */
    protected File getOutputVideoFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), getString(R.string.app_name));
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Returns null when the folder cannot be created; onCreate then launches capture
            // without an output Uri.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The timestamp has one-second resolution, so two recordings started in the same second
        // get the same name.
        fileName = "MMAP_" + timeStamp + ".mp4";
        videoPath = mediaStorageDir.getPath() + File.separator + fileName;
        return new File(videoPath);
    }

    /**
     * Capture results only; with RESULT_OK the preview is filled, and on any other code, such as
     * cancel, the activity closes since there is nothing to save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setPic();
            } else {
                finish();
            }
        }
    }

    /**
     * Create a thumbnail of the recorded video and show it in the preview
     */
    private void setPic() {
        // Decodes a small frame from the file at videoPath; the bitmap is null if the file cannot
        // be read, which leaves the preview empty.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Video.Thumbnails.MINI_KIND);
        preview.setImageBitmap(bitmap);
    }

    /**
     * Read-modify-write of data.dat: load the whole map, put this entry, write the whole map back,
     * then return the item to the caller and close.
     */
    public void saveCameraVideo() {
        HashMap<String, MyPair> data = new HashMap<>();

        // A missing file, an unreadable file or a class rejected by openDataInputStream all land
        // in the catch below and keep the empty map.
        try (FileInputStream inFile = new FileInputStream(dataPath);
             ObjectInputStream inStream = openDataInputStream(inFile)) {
            data = (HashMap<String, MyPair>) inStream.readObject();
        } catch (ClassNotFoundException | IOException e) {
            // After a failed read the map written below holds only this video's entry.
            e.printStackTrace();
        }

        // Keys are video paths, so saving an edited video replaces its earlier coordinates; first
        // is latitude and second is longitude.
        data.put(videoPath, new MyPair(markerLatitude, markerLongitude));

        // The map is written to a new FileOutputStream, which truncates data.dat and replaces its
        // whole content.
        try (ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(dataPath))) {
            outputStream.writeObject(data);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent returnIntent = new Intent();
        // ViewActivity.onActivityResult reads this parcel from the "result" key.
        returnIntent.putExtra("result", new MediaDescription(new LatLng(markerLatitude, markerLongitude), videoPath, ILoaderCallback.Type.VIDEO));
        setResult(RESULT_OK, returnIntent);
        finish();
        // coordinatorLayout is a static field of MapActivity, so the snackbar is shown on that
        // screen's layout and skipped while it is null.
        if (MapActivity.coordinatorLayout != null) {
            Snackbar.make(MapActivity.coordinatorLayout, R.string.toast_saved, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Wraps the stream so that resolveClass accepts only HashMap and classes whose names begin
     * with this class's package, and rejects everything else before it is loaded.
     */
    private static ObjectInputStream openDataInputStream(InputStream in) throws IOException {
        final String ownClassName = SaveVideoActivity.class.getName();
        // For "tk.valmera.SaveVideoActivity" this yields "tk.valmera." including the trailing
        // dot.
        final String ownPackagePrefix = ownClassName.substring(0, ownClassName.lastIndexOf('.') + 1);
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // For example "tk.valmera.SaveVideoActivity$MyPair" starts with "tk.valmera." and
                // passes, while any class outside the package fails with InvalidClassException, an
                // IOException that saveCameraVideo catches.
                if (!HashMap.class.getName().equals(name) && !name.startsWith(ownPackagePrefix)) {
                    throw new InvalidClassException(name, "Unexpected class in data file");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * The serialized value type in data.dat; it must stay in this package for the class filter in
     * openDataInputStream to accept it.
     */
    public static class MyPair implements Serializable {
        public double first, second;

        /**
         * The Double arguments are unboxed into the primitive fields.
         */
        public MyPair(Double first, Double second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Places the camera and the single draggable marker; the drag listener keeps the marker fields
     * in step with the marker, so saving stores where it was dropped.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // When Utils.loadMapPosition returns null outside edit mode, the camera stays put and the
        // marker goes to 0,0.
        CameraPosition cameraPosition = Utils.loadMapPosition(this);
        if (cameraPosition != null && isEdit == 0) {
            markerLatitude = cameraPosition.target.latitude;
            markerLongitude = cameraPosition.target.longitude;
            // A 1 ms animation is in effect a jump to the position.
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1, null);
        }

        if(isEdit == 1){
            LatLng latLng = new LatLng(markerLatitude, markerLongitude);
            // Keeps the map's current bearing, tilt and zoom and only moves the target to the
            // coordinates being edited.
            cameraPosition = new CameraPosition.Builder().target(latLng)
                    .bearing(mMap.getCameraPosition().bearing)
                    .tilt(mMap.getCameraPosition().tilt)
                    .zoom(mMap.getCameraPosition().zoom)
                    .build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1, null);
        }

        // Track the marker position when it is dragged on the map
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            // Called when marker drag starts
            @Override
            public void onMarkerDragStart(Marker draggedMarker) {
            }

            // Called when marker is moved
            @Override
            public void onMarkerDrag(Marker draggedMarker) {

            }

            // Called when marker is dropped at a new location
            @Override
            public void onMarkerDragEnd(Marker draggedMarker) {
                // Updated only when the drag ends, so a save during a drag stores the last dropped
                // position.
                markerLatitude = draggedMarker.getPosition().latitude;
                markerLongitude = draggedMarker.getPosition().longitude;

                mMap.animateCamera(CameraUpdateFactory.newLatLng(draggedMarker.getPosition()));
            }
        });

        LatLng pos = new LatLng(markerLatitude, markerLongitude);
        // The marker is added after the camera set-up and keeps the reference that focusMap later
        // moves.
        marker = mMap.addMarker(new MarkerOptions()
                .position(pos)
                .draggable(true)
                .icon(BitmapDescriptorFactory.fromAsset("marker_video.png")));
    }
}
