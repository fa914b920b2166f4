/*
 * Plain bean that pairs a table row id with the fence's stored JSON text, kept unparsed until a
 * caller reads it.
 */
package com.syrelio.cordova_plugin_geolocation.model;

/**
 * One stored fence: its row id and its JSON, as model.Request holds a queued request.
 */
public class Geofence {

    private int dbRowId;
    private String request;

    public int getDbRowId() {
        return dbRowId;
    }

    public void setDbRowId(int dbRowId) {
        this.dbRowId = dbRowId;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }
}
