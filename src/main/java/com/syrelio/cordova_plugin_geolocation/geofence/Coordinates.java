/*
 * Plain bean whose values stay strings, so callers parse them before use. toString() gives its
 * Gson JSON, for example {"x":"12.5","y":"77.1"}.
 */
package com.syrelio.cordova_plugin_geolocation.geofence;

import com.google.gson.Gson;

/**
 * One point of a fence: x the latitude, y the longitude, as text.
 */
public class Coordinates {

    private String x;
    private String y;

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
