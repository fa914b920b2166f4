package com.syrelio.cordova_plugin_logging.network_service;

import com.syrelio.cordova_plugin_logging.network.NetworkError;

/**
 * How one logs sync run ended.
 */
public interface LogsSyncListener {

    void syncDone();

    void syncError();

    void syncError(NetworkError networkError);
}
