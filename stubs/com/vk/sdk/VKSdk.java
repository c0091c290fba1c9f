/*
 * Stand-in for the VK SDK: sign-in accepts at once, and API requests go over HTTP to the address
 * that the system property vk.api.url gives (this machine by default). Written from the app's
 * calls, with only the members the app uses.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;

public class VKSdk {
    private static boolean loggedIn;

    public static void initialize(Context context) {
    }

    /**
     * Signs in at once; the real one asks the user.
     */
    public static void login(Activity activity, String... scope) {
        loggedIn = true;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }
}
