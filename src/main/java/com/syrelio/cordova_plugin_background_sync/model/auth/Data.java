/*
 * Read-only Gson target in which fields missing from the JSON stay null; NetworkCommunicator takes
 * the username from here to look up a row's token.
 */
package com.syrelio.cordova_plugin_background_sync.model.auth;

import com.google.gson.JsonElement;

/**
 * The form sent to refresh a token. permissionInfo is any JSON.
 */
public class Data {

    private String username;
    private String password;
    private String imeiNumber;
    private JsonElement permissionInfo;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getImeiNumber() {
        return imeiNumber;
    }

    public JsonElement getPermissionInfo() {
        return permissionInfo;
    }
}
