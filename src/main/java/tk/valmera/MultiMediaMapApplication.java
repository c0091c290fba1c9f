package tk.valmera;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.vk.sdk.VKSdk;

/**
 * Initializes the Facebook and VK SDKs once for the whole app
 * */
public class MultiMediaMapApplication extends Application {
    /**
     * Request codes for runtime permission prompts; they must stay distinct.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 111;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 112;

    public boolean loggedInVkontakte;//True when user logged vk
    public boolean loggedInFacebook;//True when user logged facebook

    @Override
    public void onCreate() {
        super.onCreate();
        // Both SDKs are set up here so any activity can call them.
        FacebookSdk.sdkInitialize(this);
        VKSdk.initialize(this);
    }
}
