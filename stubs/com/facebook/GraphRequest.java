/*
 * Stand-in for the Facebook SDK: sign-in accepts at once, and Graph API requests go over HTTP to
 * the address that the system property facebook.graph.url gives (this machine by default).
 * Written from the app's calls, with only the members the app uses.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class GraphRequest {
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    /**
     * The access token is ignored here; the real request sends it with the call.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** {httpMethod} {facebook.graph.url}{graphPath}?{parameters}, on the calling thread. */
    public GraphResponse executeAndWait() {
        JSONObject body = null;
        try {
            StringBuilder url = new StringBuilder(System.getProperty("facebook.graph.url", "http://localhost:8080"))
                    .append(graphPath).append('?');
            for (String key : parameters.keySet()) {
                url.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(parameters.getString(key), "UTF-8")).append('&');
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(httpMethod.name());
            try (InputStream in = connection.getInputStream()) {
                body = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GraphResponse response = new GraphResponse(body);
        // A null callback throws here, unlike the real SDK, which allows none.
        callback.onCompleted(response);
        return response;
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
