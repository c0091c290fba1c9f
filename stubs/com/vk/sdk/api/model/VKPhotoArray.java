/*
 * Stand-in for the VK SDK: sign-in accepts at once, and API requests go over HTTP to the address
 * that the system property vk.api.url gives (this machine by default). Written from the app's
 * calls, with only the members the app uses.
 */
package com.vk.sdk.api.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The photos of a response: {"response":{"count":N,"items":[...]}}. */
public class VKPhotoArray extends ArrayList<VKApiPhoto> {
    public VKPhotoArray(JSONObject from) {
        JSONArray items = from.optJSONObject("response").optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            add(new VKApiPhoto(items.optJSONObject(i)));
        }
    }
}
