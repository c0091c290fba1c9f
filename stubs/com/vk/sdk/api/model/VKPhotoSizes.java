/*
 * Stand-in for the VK SDK: sign-in accepts at once, and API requests go over HTTP to the address
 * that the system property vk.api.url gives (this machine by default). Written from the app's
 * calls, with only the members the app uses.
 */
package com.vk.sdk.api.model;

import org.json.JSONArray;

import java.util.ArrayList;

/** The sizes of one photo. */
public class VKPhotoSizes extends ArrayList<VKApiPhotoSize> {
    public VKPhotoSizes(JSONArray from) {
        for (int i = 0; from != null && i < from.length(); i++) {
            add(new VKApiPhotoSize(from.optJSONObject(i)));
        }
    }

    /** The address of the size of that type, or null. */
    public String getByType(char type) {
        for (VKApiPhotoSize size : this) {
            if (size.type == type) {
                return size.src;
            }
        }
        return null;
    }
}
