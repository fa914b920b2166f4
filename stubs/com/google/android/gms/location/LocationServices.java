/*
 * Stand-in for Google Play services (com.google.android.gms): the fused location API, handing on
 * to the platform's LocationManager. High accuracy asks the GPS provider, balanced power the
 * network provider, anything else the passive provider; a request for one update ends after it.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

        private static LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @SuppressLint("MissingPermission")
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Picks the newest last known fix among enabled platform providers; the real fused
                // provider keeps its own last location.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        }

        @SuppressLint("MissingPermission")
        public synchronized void requestLocationUpdates(final GoogleApiClient client, final LocationRequest request,
                                                        final LocationListener listener) {
            removeLocationUpdates(client, listener);
            // Priority picks one platform provider here instead of fusing sources, and the
            // client's connection is never checked, while the real API throws if the client is not
            // connected.
            String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER
                    : request.priority == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY ? LocationManager.NETWORK_PROVIDER
                    : LocationManager.PASSIVE_PROVIDER;
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                private int updates;

                @Override
                public void onLocationChanged(Location location) {
                    if (++updates >= request.numUpdates) {
                        removeLocationUpdates(client, listener);
                    }
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            registered.put(listener, platformListener);
            locationManager(client).requestLocationUpdates(provider, request.interval, 0, platformListener, Looper.getMainLooper());
        }

        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platformListener = registered.remove(listener);
            if (platformListener != null) {
                locationManager(client).removeUpdates(platformListener);
            }
        }
    }
}
