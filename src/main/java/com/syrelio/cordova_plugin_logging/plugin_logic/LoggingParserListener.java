package com.syrelio.cordova_plugin_logging.plugin_logic;

import org.json.JSONObject;

/**
 * Answers of LoggingParser to the Cordova call it serves.
 */
public interface LoggingParserListener {

    void successCallback(JSONObject jsonObject);

    void errorCallback(JSONObject error);
}
