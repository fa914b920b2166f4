/*
 * Decides whether a location lies within a fence point's radius and reports the result to a
 * GeoFenceListener. checkForGeoFenceFromCurrentLocation uses the request's default location when
 * it has non-zero coordinates. Otherwise it starts an asynchronous LocationFetcher over the GPS
 * and network providers, or GPS alone in airplane mode. Its callback, locationAsServiceListener,
 * passes each usable fix to checkForGeoFenceFromLocation, which asks GeoFenceCore for a status
 * code and forwards it. The fetcher sits in a static field, so updateLocationInterval acts on the
 * fetch most recently started by any instance.
 */
package com.syrelio.cordova_plugin_geolocation.geofence.component;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching.LocationFetcher;
import com.syrelio.cordova_plugin_geolocation.geofence.constants.Constants;
import com.syrelio.cordova_plugin_geolocation.geofence.listeners.GeoFenceListener;
import com.syrelio.cordova_plugin_geolocation.geofence.model.GeoFenceRequest;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.logging.AppLogging;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Level;

public class GeoFence {
    private static final String TAG = GeoFence.class.getSimpleName();

    private Context mContext;
    /**
     * Static and shared by every GeoFence; each requestForLocation call replaces it, and it stays
     * null until the first fetch starts.
     */
    private static LocationFetcher locationFinder;
    private GeoFenceRequest mGeoFenceRequest;
    private GeoFenceListener mGeoFenceListener;
    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * 2 * 60 * 1000 = 120000 ms, two minutes; requestForLocation passes it to the fetcher under
     * key 0, the index of the GPS provider in the configured array.
     */
    public static final long DEFAULT_LAST_LOCATION_AGE = 2 * 60 * 1000;

    public GeoFence(GeoFenceRequest geoFenceRequest, GeoFenceListener geoFenceListener, Context context) {
        this.mGeoFenceRequest = geoFenceRequest;
        this.mGeoFenceListener = geoFenceListener;
        this.mContext = context;
    }

    public void checkForGeoFenceFromCurrentLocation() {
        // Both coordinates must be non-zero, so a default location exactly on the equator or the
        // prime meridian counts as missing and triggers a fresh request.
        if (this.mGeoFenceRequest.getDefaultLocation() != null && this.mGeoFenceRequest.getDefaultLocation().getLatitude() != 0
                && this.mGeoFenceRequest.getDefaultLocation().getLongitude() != 0) {
            checkForGeoFenceFromLocation(this.mGeoFenceRequest.getDefaultLocation(), this.mGeoFenceRequest.getPlace());
        } else {
            requestForLocation();
        }
    }

    public static boolean isAirplaneModeOn(Context context) {

        // The setting defaults to 0 (off) when absent; any non-zero value counts as airplane mode.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

    }

    /**
     * Returns at once; the result arrives later through locationAsServiceListener, or never
     * reaches the listener if the fetcher does not call back.
     */
    private void requestForLocation() {
        LocationProviderFactory locationProviderFactory = new LocationProviderFactory(mContext);
        LocationProviders[] configuredProvider = new LocationProviders[]{
                locationProviderFactory.getLocationProvider(ApplicationConstants.GPS_PROVIDER),
                locationProviderFactory.getLocationProvider(ApplicationConstants.NETWORK_PROVIDER)};
        boolean[] isProviderDelayable = new boolean[]{true, true};
        if (isAirplaneModeOn(mContext)) {
            // In airplane mode only the first provider is used
            configuredProvider = new LocationProviders[]{
                    locationProviderFactory.getLocationProvider(ApplicationConstants.GPS_PROVIDER)
            };
            isProviderDelayable = new boolean[1];
            isProviderDelayable[0] = true;
        }
        HashMap<Integer, Long> locAgeMap = new HashMap<>();
        locAgeMap.put(0, DEFAULT_LAST_LOCATION_AGE);
        // LOCATION_TIME_OUT gives the fetch one minute (60000 ms).
        locationFinder = new LocationFetcher(
                configuredProvider,
                locationAsServiceListener, Constants.GeoFenceConstants.LOCATION_TIME_OUT, mContext, null, locAgeMap, false);
        locationFinder.performLocationRequest(false);
    }

    /**
     * A null location is reported as LOCATION_NOT_RECEIVED with a null location. When
     * mGeoFenceListener is null, the result is dropped silently.
     */
    private void checkForGeoFenceFromLocation(Location location, String place) {
        if (location == null) {
            if (mGeoFenceListener != null) {
                mGeoFenceListener.onGeoFenceReceived(Constants.GeoFenceEvents.LOCATION_NOT_RECEIVED, null);
            }
        } else {
            // The request's fence point carries the radius in its accuracy field, which
            // GeoFenceCore compares against the distance.
            int alertStatus = GeoFenceCore.isPointInsideGeoFence(this.mGeoFenceRequest.getGeoFencePoint(), location, place);
            if (mGeoFenceListener != null) {
                mGeoFenceListener.onGeoFenceReceived(alertStatus, location);
            }
        }
    }


    private boolean isLocationPreferredByTime(Location location) {
        if (location != null) {
            Date date = Calendar.getInstance().getTime();
            long diff = date.getTime() - location.getTime();
            return diff < Constants.GeoFenceConstants.PREFERRED_LOCATION_TIME;
        }
        return false;

    }

    private GeoFenceListener geoFenceListener = new GeoFenceListener() {
        @Override
        public void onGeoFenceReceived(int alertStatus, Location location) {
            if (mGeoFenceListener != null) {
                mGeoFenceListener.onGeoFenceReceived(alertStatus, location);
            }
        }
    };

    private LocationAsServiceListener locationAsServiceListener = new LocationAsServiceListener() {
        @Override
        public void serviceLocationUpdate(Location location, String providerName, int providerId) {
            // Applies the same non-zero coordinate rule as the default-location check, so a null
            // fix and a zero-coordinate fix both end as LOCATION_NOT_RECEIVED.
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {

                AppLogging.getInstance().log(GeoFence.class, Level.INFO, ">>>>>>>>>>>> Location found in geofence - " + location);
                AppLogging.getInstance().log(GeoFence.class, Level.INFO, "Location Received - " + location.toString());
                checkForGeoFenceFromLocation(location, mGeoFenceRequest.getPlace());
            } else {
                AppLogging.getInstance().log(GeoFence.class, Level.INFO, "Location is null- ");
                if (mGeoFenceListener != null) {
                    mGeoFenceListener.onGeoFenceReceived(Constants.GeoFenceEvents.LOCATION_NOT_RECEIVED, null);
                }
            }
        }
    };

    /**
     * Acts on the shared static fetcher and does nothing before any instance has started a fetch.
     */
    public void updateLocationInterval(long freq){
        if(locationFinder!= null){
            locationFinder.setLocationFrequency(freq);
        }
    }
}
