package com.syrelio.cordova_plugin_geolocation.plugin_logic;

import org.json.JSONObject;

/**
 * Answers of GeolocationParser to the Cordova call it serves; success may carry no object.
 */
public interface GeolocationParserListener {

    void successCallback(JSONObject jsonObject);

    void errorCallback(JSONObject error);
}
