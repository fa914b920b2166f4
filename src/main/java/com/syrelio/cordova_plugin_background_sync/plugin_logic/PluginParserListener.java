/*
 * Callbacks for parser results: success as a JSON object or string, and errors as a
 * code-and-message object.
 */
package com.syrelio.cordova_plugin_background_sync.plugin_logic;

import org.json.JSONObject;

public interface PluginParserListener {

    void successCallback(JSONObject json);
    void successCallback(String json);
    void errorCallback(JSONObject errorJson);
}
