/*
 * Callback contract for how a queue sync ends: failure with or without a NetworkError, success, or
 * nothing to send.
 */
package com.syrelio.cordova_plugin_background_sync.network_service;

import com.syrelio.cordova_plugin_background_sync.network.NetworkError;

/**
 * How one sync of the request queue ended.
 */
public interface RequestQueueListener {

    void syncError(NetworkError networkError);

    void syncError();

    void syncDone();

    void emptyQueue();
}
