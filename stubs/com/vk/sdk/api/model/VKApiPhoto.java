/*
 * Stand-in for the VK SDK: sign-in accepts at once, and API requests go over HTTP to the address
 * that the system property vk.api.url gives (this machine by default). Written from the app's
 * calls, with only the members the app uses.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/** A photo: {"id":..,"sizes":[...]}. */
public class VKApiPhoto {
    public int id;
    public VKPhotoSizes src;

    public VKApiPhoto(JSONObject from) {
        id = from.optInt("id");
        src = new VKPhotoSizes(from.optJSONArray("sizes"));
    }
}
