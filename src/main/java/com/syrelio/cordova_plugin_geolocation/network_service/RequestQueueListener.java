package com.syrelio.cordova_plugin_geolocation.network_service;

import com.syrelio.cordova_plugin_geolocation.network.NetworkError;

/**
 * How one sync of the request queue ended.
 */
public interface RequestQueueListener {

    void syncError(NetworkError networkError);

    void syncError();

    void syncDone();

    void emptyQueue();
}
