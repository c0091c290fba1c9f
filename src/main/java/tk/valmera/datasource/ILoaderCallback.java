/*
 * Callback a loader uses to report each found file with its coordinates and kind, then the end of
 * the scan.
 */
package tk.valmera.datasource;

import java.io.File;

public interface ILoaderCallback {
    public void onItemFound(double latitude, double longitude, File file, Type type);
    public void scanFinish();

    public enum Type {
        IMAGE, VIDEO, AUDIO, TEXT;
    }
}
