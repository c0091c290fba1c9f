/*
 * Stand-in for the Facebook SDK: sign-in accepts at once, and Graph API requests go over HTTP to
 * the address that the system property facebook.graph.url gives (this machine by default).
 * Written from the app's calls, with only the members the app uses.
 */
package com.facebook;

/** The signed-in user's token; null until sign-in. */
public final class AccessToken {
    private static AccessToken currentAccessToken;

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
