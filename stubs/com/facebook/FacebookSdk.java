/*
 * Stand-in for the Facebook SDK: sign-in accepts at once, and Graph API requests go over HTTP to
 * the address that the system property facebook.graph.url gives (this machine by default).
 * Written from the app's calls, with only the members the app uses.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /**
     * Does nothing here; the real call sets up the SDK.
     */
    public static void sdkInitialize(Context context) {
    }
}
