/*
 * Read-only Gson target for the request part of the authorization JSON: the refresh URL, its
 * headers and the form data.
 */
package com.syrelio.cordova_plugin_background_sync.model.auth;

import com.google.gson.JsonObject;

/**
 * Where and how a token is refreshed. The headers stay a JSON object, whose toString() is its JSON
 * text.
 */
public class AuthRequest {

    private String url;
    private JsonObject headers;
    private Data data;

    public String getUrl() {
        return url;
    }

    public JsonObject getHeaders() {
        return headers;
    }

    public Data getData() {
        return data;
    }
}
