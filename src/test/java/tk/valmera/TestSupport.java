/*
 * Helpers the tests share: building a storage folder, seeding and reading data.dat, serving HTTP
 * locally, and making JPEGs with or without GPS tags. They also reach a screen's GoogleMap and
 * wait on background work. appFolder comes first in a test, since the file helpers write into the
 * folder it returns and the app reads the storage root it sets.
 */
package tk.valmera;

import static org.junit.Assert.assertTrue;

import android.media.ExifInterface;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * What the tests share: the storage folder, data.dat, a local responder, JPEGs, the map and
 * waiting for the app's background threads.
 */
final class TestSupport {
    private TestSupport() {
    }

    /** Points external storage at a new folder; returns DCIM/<app_name> in it, made. */
    static File appFolder() throws IOException {
        // A new temp directory per call keeps tests from seeing each other's files. Both the plain
        // and the public external storage roots point at it.
        Path root = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // mkdirs returns false when the folder already exists, so this also confirms the folder is
        // new.
        assertTrue(folder.mkdirs());
        return folder;
    }

    /** Answers each request (path and query, also added to requests) with what answer gives. */
    static String responder(List<String> requests, Function<String, byte[]> answer) throws IOException {
        // Port 0 lets the system choose a free loopback port; a backlog of 0 means the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            requests.add(request);
            byte[] body = answer.apply(request);
            // body.length is sent as a fixed length, so answer must not return null; an empty
            // array would make the server switch to chunked encoding.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** A video at 10,20 listed in data.dat beside an entry whose file is gone; returns the video. */
    static File savedVideos(File folder) throws IOException {
        File video = new File(folder, "MMAP_20260101_120000.mp4");
        assertTrue(video.createNewFile());
        HashMap<String, SaveVideoActivity.MyPair> data = new HashMap<>();
        // The gone.mp4 entry has no file, which the loaders are expected to drop from data.dat.
        data.put(video.getPath(), new SaveVideoActivity.MyPair(10.0, 20.0));
        data.put(new File(folder, "gone.mp4").getPath(), new SaveVideoActivity.MyPair(1.0, 2.0));
        writeData(folder, data);
        return video;
    }

    static void writeData(File folder, HashMap<String, ?> data) throws IOException {
        // One HashMap written through Java serialization, the layout readData and the tests expect
        // of data.dat.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, SaveVideoActivity.DATA_FILE_NAME)))) {
            out.writeObject(data);
        }
    }

    static HashMap<?, ?> readData(File folder) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(folder, SaveVideoActivity.DATA_FILE_NAME)))) {
            // The cast is unchecked; a file holding anything but a HashMap fails here with
            // ClassCastException.
            return (HashMap<?, ?>) in.readObject();
        }
    }

    /** A JPEG whose GPS tags hold 30.5 N, 40.25 W. */
    static void taggedJpeg(File file) throws IOException {
        Files.write(file.toPath(), jpeg());
        ExifInterface exif = new ExifInterface(file.getPath());
        // Degrees, minutes and seconds as EXIF rationals: 30 + 30/60 = 30.5, and 40 + 15/60 =
        // 40.25, made negative by the W reference.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "30/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "40/1,15/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
        exif.saveAttributes();
    }

    static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 16x16 all-black RGB image, tiny but a valid JPEG for the EXIF and download tests.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The map that the activity's map fragment hands on. */
    static GoogleMap map(FragmentActivity activity, int fragmentId) {
        // A one-element array because the lambda cannot assign a local. Idling the main looper
        // runs the getMapAsync callback, so map[0] is set before it is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId))
                .getMapAsync(googleMap -> map[0] = googleMap);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    /** Runs what the app's threads post to the main thread until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds, each running posted main-thread work before
        // checking again. The final assertion fails the test on timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
