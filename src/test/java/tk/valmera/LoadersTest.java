/*
 * Runs each local loader synchronously through run() against a fresh storage folder and turns
 * every callback into one line of text. A single list comparison then checks which items were
 * found, with their coordinates and type, and that scanFinish came last.
 */
package tk.valmera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tk.valmera.datasource.ILoaderCallback;
import tk.valmera.datasource.LocalImagesLoader;
import tk.valmera.datasource.LocalVideosLoader;

/**
 * What the loaders report, each run on the calling thread: found items, then the end of the scan.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
    /**
     * Shared by both callbacks in the order they arrive; JUnit builds a new test object per
     * method, so each test starts with an empty list.
     */
    private final List<String> reported = new ArrayList<>();
    private final ILoaderCallback callback = new ILoaderCallback() {
        @Override
        public void onItemFound(double latitude, double longitude, File file, Type type) {
            reported.add(file.getName() + " " + latitude + "," + longitude + " " + type);
        }

        @Override
        public void scanFinish() {
            reported.add("finished");
        }
    };

    @Test
    public void videosLoaderReportsOnlyPresentVideosAndForgetsTheOthers() throws Exception {
        File folder = TestSupport.appFolder();
        File video = TestSupport.savedVideos(folder);

        new LocalVideosLoader(callback, RuntimeEnvironment.getApplication()).run();

        // The gone.mp4 entry from savedVideos has no file, so only the present video is reported.
        // The second assertion expects data.dat to be rewritten without that entry.
        assertEquals(List.of(video.getName() + " 10.0,20.0 VIDEO", "finished"), reported);
        assertEquals(Collections.singleton(video.getPath()), TestSupport.readData(folder).keySet());
    }

    @Test
    public void imagesLoaderReportsJpegsWithAPlace() throws Exception {
        File folder = TestSupport.appFolder();
        Files.write(new File(folder, "untagged.jpg").toPath(), TestSupport.jpeg());
        TestSupport.taggedJpeg(new File(folder, "tagged.jpg"));

        new LocalImagesLoader(callback, RuntimeEnvironment.getApplication()).run();

        // The untagged JPEG is skipped. The longitude is negative because taggedJpeg sets the W
        // reference.
        assertEquals(List.of("tagged.jpg 30.5,-40.25 IMAGE", "finished"), reported);
    }
}
