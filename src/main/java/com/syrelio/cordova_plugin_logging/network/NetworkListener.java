package com.syrelio.cordova_plugin_logging.network;

/**
 * Result of one NetworkCommunicator request.
 */
public interface NetworkListener {

    void success(String output);

    void communicationError(NetworkError networkError);
}
