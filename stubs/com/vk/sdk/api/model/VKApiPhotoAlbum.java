/*
 * Stand-in for the VK SDK: sign-in accepts at once, and API requests go over HTTP to the address
 * that the system property vk.api.url gives (this machine by default). Written from the app's
 * calls, with only the members the app uses.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/** An album: {"id":..,"title":"...","sizes":[...]}, the sizes being those of its cover. */
public class VKApiPhotoAlbum {
    public int id;
    public String title;
    public VKPhotoSizes photo;

    public VKApiPhotoAlbum(JSONObject from) {
        id = from.optInt("id");
        title = from.optString("title");
        photo = new VKPhotoSizes(from.optJSONArray("sizes"));
    }
}
