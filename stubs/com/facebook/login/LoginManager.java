/*
 * Stand-in for the Facebook SDK: sign-in accepts at once, and Graph API requests go over HTTP to
 * the address that the system property facebook.graph.url gives (this machine by default).
 * Written from the app's calls, with only the members the app uses.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Signs in at once, unlike the real login screen.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken.setCurrentAccessToken(new AccessToken());
    }
}
