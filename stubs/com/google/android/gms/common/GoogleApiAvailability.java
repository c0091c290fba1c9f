/*
 * Stand-in for Google Maps / Play services, which no registry here serves: a plain replacement
 * written from the app's calls, with only the members the app uses. Nothing draws a map.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Play services are not on this host, so there is no notice to give. */
    public String getOpenSourceSoftwareLicenseInfo(Context context) {
        return null;
    }
}
