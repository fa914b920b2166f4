/*
 * A mutable bean, unlike the background sync plugin's read-only Data, so it can be built in code
 * as well as read by Gson.
 */
package com.syrelio.cordova_plugin_geolocation.model.auth;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * The form sent to refresh the token. permissionInfo is any JSON.
 */
public class GData {

    private String username;
    private String password;
    private String imeiNumber;
    /**
     * Any JSON value, whether object, array or primitive, is kept as a tree and written back
     * unchanged by toString().
     */
    private JsonElement permissionInfo;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImeiNumber() {
        return imeiNumber;
    }

    public void setImeiNumber(String imeiNumber) {
        this.imeiNumber = imeiNumber;
    }

    public JsonElement getPermissionInfo() {
        return permissionInfo;
    }

    public void setPermissionInfo(JsonElement permissionInfo) {
        this.permissionInfo = permissionInfo;
    }

    /**
     * Null fields are left out of the JSON, which is Gson's default.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
