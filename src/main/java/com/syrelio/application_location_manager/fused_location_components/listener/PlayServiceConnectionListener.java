/*
 * Callback contract for the life of the Play services connection: connected with its bundle,
 * suspended with a cause code, or failed with a ConnectionResult.
 */
package com.syrelio.application_location_manager.fused_location_components.listener;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * The play services connection of a LocationComponent.
 */
public interface PlayServiceConnectionListener {

    void onConnected(Bundle bundle);

    void onConnectionSuspended(int cause);

    void onConnectionFailed(ConnectionResult connectionResult);
}
