/*
 * Empty Thread subclass serving as a common base type for loaders; LocalVideosLoader overrides
 * run().
 */
package tk.valmera.datasource;

public class DataLoader extends Thread {

}
