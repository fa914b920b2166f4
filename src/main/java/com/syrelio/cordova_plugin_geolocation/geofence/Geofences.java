/*
 * Plain bean that Gson fills from the fence JSON. The field names are the JSON keys, so renaming a
 * field breaks reading.
 */
package com.syrelio.cordova_plugin_geolocation.geofence;

import com.google.gson.Gson;
import java.util.ArrayList;

/**
 * One fence of saveGeofenceList, read by Gson: type 1 circle (radius in metres around the first
 * coordinate) or 2 polygon; alertType 1 in, 2 out, 3 both. toString() is its JSON.
 */
public class Geofences {

    private String uid;
    private String name;
    private String address;
    /**
     * Int fields read 0 when the JSON omits them, and 0 is neither a circle nor a polygon.
     */
    private int type;
    /**
     * Meaningful for type 1 circles; Gson leaves it at 0 when the JSON omits it.
     */
    private float radius;
    private int alertType;
    /**
     * For a circle, the first entry is the centre; a polygon uses all entries as its points.
     */
    private ArrayList<Coordinates> coordinates;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getAlertType() {
        return alertType;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public ArrayList<Coordinates> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(ArrayList<Coordinates> coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * Uses a new Gson on each call, which leaves null fields out of the text by default.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
