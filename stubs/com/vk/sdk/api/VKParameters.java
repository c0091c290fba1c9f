/*
 * Stand-in for the VK SDK: sign-in accepts at once, and API requests go over HTTP to the address
 * that the system property vk.api.url gives (this machine by default). Written from the app's
 * calls, with only the members the app uses.
 */
package com.vk.sdk.api;

import java.util.LinkedHashMap;

public class VKParameters extends LinkedHashMap<String, Object> {
    public static VKParameters from(Object... keysAndValues) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            parameters.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return parameters;
    }
}
