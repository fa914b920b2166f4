/*
 * Plain bean whose toString() is its Gson JSON, for example {"token":"abc"}, or {} when the token
 * is null.
 */
package com.syrelio.cordova_plugin_geolocation.model.auth;

import com.google.gson.Gson;

/**
 * The stored token.
 */
public class GAuthorization {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
