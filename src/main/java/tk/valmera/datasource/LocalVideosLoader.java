/*
 * Background thread that reads a serialized map from file paths to coordinate pairs, stored as
 * data.dat in the app-named folder under the public DCIM directory. It reports each video whose
 * file still exists to the callback and then rewrites the map without the entries for missing
 * files. After readVideos returns, even when the file could not be read, it calls scanFinish. When
 * the loader is started with start(), these callbacks run on the loader thread.
 */
package tk.valmera.datasource;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import tk.valmera.R;
import tk.valmera.SaveVideoActivity;

public class LocalVideosLoader extends DataLoader {
    private ILoaderCallback loaderCallback;
    private Context context;

    public LocalVideosLoader(ILoaderCallback loaderCallback, Context context) {
        this.loaderCallback = loaderCallback;
        this.context = context;
    }

    @Override
    public void run() {
        // load data
        readVideos();
        // This runs after readVideos whether reading succeeded or returned early on an error, so
        // listeners learn the scan ended in both cases.
        loaderCallback.scanFinish();
    }

    private void readVideos() {
        String dataPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), context.getString(R.string.app_name)) + File.separator + "data.dat";
        HashMap<String, SaveVideoActivity.MyPair> data;
        try (FileInputStream inFile = new FileInputStream(dataPath);
             ObjectInputStream inStream = new ObjectInputStream(inFile)) {
            data = (HashMap) inStream.readObject();
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
            // nothing read, so nothing is written back over the file
            return;
        }
        // report videos that still exist and drop entries for missing files
        HashSet<String> removedKeys = new HashSet<>();
        for(Map.Entry<String, SaveVideoActivity.MyPair> entry: data.entrySet()) {
            File file = new File(entry.getKey());
            if(file.exists()) {
                // The map key is the file path, and the pair's first and second are passed as
                // latitude and longitude.
                loaderCallback.onItemFound(entry.getValue().first, entry.getValue().second, file, ILoaderCallback.Type.VIDEO);
            } else {
                removedKeys.add(entry.getKey());
            }
        }
        // Keys are removed after the loop because removing them while iterating entrySet would
        // throw ConcurrentModificationException.
        for(String key: removedKeys) {
            data.remove(key);
        }
        // This replaces the file with the pruned map; if the write fails, the error is only
        // logged.
        try (ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(dataPath))) {
            outputStream.writeObject(data);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
