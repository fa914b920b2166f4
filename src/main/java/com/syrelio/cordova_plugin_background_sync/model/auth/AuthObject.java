/*
 * Gson-read wrapper with no setters, so its one field is filled only by deserialization.
 */
package com.syrelio.cordova_plugin_background_sync.model.auth;

/**
 * The authorization argument of syncRequest, read by Gson:
 * {"request":{"url":…,"headers":{…},"data":{…}}}.
 */
public class AuthObject {

    private AuthRequest request;

    public AuthRequest getRequest() {
        return request;
    }
}
