/*
 * Stand-in for the VK SDK: sign-in accepts at once, and API requests go over HTTP to the address
 * that the system property vk.api.url gives (this machine by default). Written from the app's
 * calls, with only the members the app uses.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/** One size of a photo: {"type":"x","src":"...","width":..,"height":..}. */
public class VKApiPhotoSize {
    public char type;
    public String src;

    public VKApiPhotoSize(JSONObject from) {
        type = from.optString("type", " ").charAt(0);
        src = from.optString("src", null);
    }
}
