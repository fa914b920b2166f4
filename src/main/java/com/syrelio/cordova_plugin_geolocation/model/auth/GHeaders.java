/*
 * Extends LinkedHashMap so header names keep their insertion order and the object can be passed
 * wherever a map of strings is expected.
 */
package com.syrelio.cordova_plugin_geolocation.model.auth;

import com.google.gson.Gson;

import java.util.LinkedHashMap;

/**
 * The headers sent with the token refresh and the alerts, any names. Gson reads and writes it as
 * a JSON object, and toString() is that JSON text.
 */
public class GHeaders extends LinkedHashMap<String, String> {

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
