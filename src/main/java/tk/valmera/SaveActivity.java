package tk.valmera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tk.valmera.datasource.ILoaderCallback;

/**
 * Screen for saving a photo from VK or Facebook, or re-placing a saved one, on the map: the
 * marker's place is written into the JPEG's GPS tags.
 */
public class SaveActivity extends AppCompatActivity implements OnMapReadyCallback {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_BIG_URL = "big_url";
    public static final String EXTRA_SMALL_URL = "small_url";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LONG = "long";

    /**
     * A Facebook photo comes as type 5, with its own place in EXTRA_LAT and EXTRA_LONG.
     */
    public static final int TYPE_VK = 2;
    public static final int TYPE_EDIT = 3;

    private int type;

    /**
     * Where the photo goes: dragged by the user, or moved to the current location.
     */
    private Marker marker;
    private GoogleMap mMap;

    /**
     * The saved file: given for TYPE_EDIT, the downloaded one otherwise.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        type = getIntent().getIntExtra(EXTRA_TYPE, -1);

        ImageView preview = (ImageView) findViewById(R.id.image_save_preview);
        if (type == TYPE_EDIT) {
            imagePath = getIntent().getStringExtra(EXTRA_PATH);
            Glide.with(this).load(Uri.fromFile(new File(imagePath))).into(preview);
        } else {
            Glide.with(this).load(getIntent().getStringExtra(EXTRA_SMALL_URL)).into(preview);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_save);
        mapFragment.getMapAsync(this);

        findViewById(R.id.button_save_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage();
            }
        });
        findViewById(R.id.button_use_current_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                use_current_location();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == MultiMediaMapApplication.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            focusMap();
        }
    }

    /**
     * Moves the marker to the map's own location, else the best provider's last known fix, else a
     * fixed default position, as SaveVideoActivity does.
     */
    public void focusMap() {
        mMap.setMyLocationEnabled(true);

        Location location = mMap.getMyLocation();
        if (location == null) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), false));
        }
        LatLng pos = location != null ? new LatLng(location.getLatitude(), location.getLongitude())
                : new LatLng(58.007350, 56.188295);
        mMap.animateCamera(CameraUpdateFactory.newLatLng(pos));
        marker.setPosition(pos);
    }

    public void use_current_location() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            focusMap();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    MultiMediaMapApplication.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Downloads the photo (off the UI thread) unless it is already saved, writes the marker's place
     * into its GPS tags, then hands it back.
     */
    private void saveImage() {
        final String bigUrl = getIntent().getStringExtra(EXTRA_BIG_URL);
        final LatLng place = marker.getPosition();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (type != TYPE_EDIT) {
                        imagePath = download(bigUrl);
                    }
                    writePlace(imagePath, place);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", new MediaDescription(place, imagePath, ILoaderCallback.Type.IMAGE));
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        if (MapActivity.coordinatorLayout != null) {
                            Snackbar.make(MapActivity.coordinatorLayout, R.string.toast_saved, Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Saves the photo at url as a new JPEG in DCIM/<app_name>, named as SaveVideoActivity names its
     * videos.
     */
    private String download(String url) throws IOException {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), getString(R.string.app_name));
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            throw new IOException("Cannot create " + mediaStorageDir);
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(mediaStorageDir, "MMAP_" + timeStamp + ".jpg");
        InputStream in = new URL(url).openStream();
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.close();
        in.close();
        return file.getPath();
    }

    private void writePlace(String path, LatLng place) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRational(place.latitude));
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, place.latitude < 0 ? "S" : "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRational(place.longitude));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, place.longitude < 0 ? "W" : "E");
        exif.saveAttributes();
    }

    /**
     * A coordinate as the degrees, minutes and thousandths of seconds of a GPS tag.
     */
    private static String toRational(double coordinate) {
        double degrees = Math.abs(coordinate);
        int whole = (int) degrees;
        double minutes = (degrees - whole) * 60;
        long seconds = Math.round((minutes - (int) minutes) * 60 * 1000);
        return whole + "/1," + (int) minutes + "/1," + seconds + "/1000";
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // A Facebook photo without a place comes with the int 0, which reads as the default 0.
        LatLng pos = new LatLng(getIntent().getDoubleExtra(EXTRA_LAT, 0), getIntent().getDoubleExtra(EXTRA_LONG, 0));
        CameraPosition cameraPosition = Utils.loadMapPosition(this);
        if (cameraPosition != null) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1, null);
            // A VK photo has no place of its own: it starts where the user looked last.
            if (type == TYPE_VK) {
                pos = cameraPosition.target;
            }
        }
        mMap.animateCamera(CameraUpdateFactory.newLatLng(pos));
        // The marker keeps the place it is dragged to; the photo is saved there.
        marker = mMap.addMarker(new MarkerOptions()
                .position(pos)
                .draggable(true)
                .icon(BitmapDescriptorFactory.fromAsset("marker_image.png")));
    }
}
