/*
 * Stand-in for the VK SDK: sign-in accepts at once, and API requests go over HTTP to the address
 * that the system property vk.api.url gives (this machine by default). Written from the app's
 * calls, with only the members the app uses.
 */
package com.vk.sdk.api;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

public class VKRequest {
    private final String methodName;
    private final VKParameters parameters;
    private final Class<?> modelClass;

    public VKRequest(String methodName, VKParameters parameters) {
        this(methodName, parameters, null);
    }

    /** The model class is made from the whole response by its constructor taking a JSONObject. */
    public VKRequest(String methodName, VKParameters parameters, Class<?> modelClass) {
        this.methodName = methodName;
        this.parameters = parameters;
        this.modelClass = modelClass;
    }

    /** GET {vk.api.url}/method/{method}?{parameters}, on the calling thread. */
    public void executeSyncWithListener(VKRequestListener listener) {
        VKResponse response = new VKResponse();
        try {
            StringBuilder url = new StringBuilder(System.getProperty("vk.api.url", "http://localhost:8080"))
                    .append("/method/").append(methodName).append('?');
            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                url.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8")).append('&');
            }
            try (InputStream in = new URL(url.toString()).openStream()) {
                response.json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
            if (response.json.has("error")) {
                listener.onError(new VKError(response.json.getJSONObject("error").optString("error_msg")));
                return;
            }
            if (modelClass != null) {
                response.parsedModel = modelClass.getConstructor(JSONObject.class).newInstance(response.json);
            }
        } catch (Exception e) {
            listener.onError(new VKError(e.toString()));
            return;
        }
        listener.onComplete(response);
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
