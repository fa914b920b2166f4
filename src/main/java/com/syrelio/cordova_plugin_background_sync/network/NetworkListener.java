/*
 * Callback for a network call's result: the response body and headers string, or a NetworkError.
 */
package com.syrelio.cordova_plugin_background_sync.network;

import com.syrelio.cordova_plugin_background_sync.model.RequestQueue;

public interface NetworkListener {

    void success(RequestQueue requestQueue, String response, String headerResponse);

    void communicationError(RequestQueue requestQueue, NetworkError networkError);

}
