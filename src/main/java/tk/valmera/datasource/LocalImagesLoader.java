package tk.valmera.datasource;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import tk.valmera.R;

/**
 * Reports the JPEG files in DCIM/<app_name> whose GPS tags hold a place.
 */
public class LocalImagesLoader extends DataLoader {
    private ILoaderCallback loaderCallback;
    private Context context;

    public LocalImagesLoader(ILoaderCallback loaderCallback, Context context) {
        this.loaderCallback = loaderCallback;
        this.context = context;
    }

    @Override
    public void run() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), context.getString(R.string.app_name)).listFiles();
        float[] latLong = new float[2];
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().toLowerCase().endsWith(".jpg")) {
                try {
                    if (new ExifInterface(files[i].getPath()).getLatLong(latLong)) {
                        loaderCallback.onItemFound(latLong[0], latLong[1], files[i], ILoaderCallback.Type.IMAGE);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        loaderCallback.scanFinish();
    }
}
