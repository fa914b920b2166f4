/*
 * Delivers device locations to a caller-supplied listener, trying a fused location component first
 * and then an older GPS-and-network finder, with a bounded number of retries at each stage.
 * performLocationRequest reads settings to pick one of the two components, configures it and
 * starts it. Results come back through the anonymous listeners, and most of them pass into
 * sendFusedLocationResponse or oldLocationAsServiceListener. Those two methods either forward the
 * fix, retry with balanced priority, retry the fused path, switch to the old finder, or report
 * null. The retry counters, the priority and the active component or finder are mutable state
 * shared by all these callbacks, and every retry calls removeCurrentCallBack before it builds a
 * new source.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.gson.Gson;
import com.syrelio.application_location_manager.fused_location_components.components.LocationComponent;
import com.syrelio.application_location_manager.fused_location_components.listener.GpsSatelliteListener;
import com.syrelio.application_location_manager.fused_location_components.listener.LocationComponentListener;
import com.syrelio.application_location_manager.fused_location_components.listener.PlayServiceConnectionListener;
import com.syrelio.application_location_manager.fused_location_components.model.GpsSatelliteModel;
import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.logging.AppLogging;

import java.util.HashMap;

import org.apache.log4j.Level;

/**
 * Location fetching from the available location components.
 */

public class LocationFetcher {

    private AppLogging appLogging;
    private OldLocationFinder oldLocationFinder;
    private LocationComponent locationComponent;
    private long locationFrequency;
    private long locationTimeOut;
    private boolean analyseLocations;
    private HashMap<Integer, Long> lastKnownLocationAge;
    /**
     * Only the entry under key 0 is read: its value becomes the fused component's accuracy. A null
     * or empty map leaves the component's accuracy unset.
     */
    private HashMap<Integer, Float> accuracyAccepted;
    private LocationAsServiceListener locationAsServiceListener;
    private boolean canRequestOldLocationComponent;
    /**
     * Starts at high accuracy. The first failed fused attempt switches it to balanced power, and
     * nothing in this class switches it back.
     */
    private int priority;
    private Context context;
    /**
     * Set once, at construction. Every last-known-fix age check measures from this moment,
     * including checks made during later retries.
     */
    private long requestTime;
    /**
     * Recomputed from settings on each performLocationRequest, so a change in settings takes
     * effect at the next retry.
     */
    private boolean discardNewLocationComponent;
    private int locationProviderType;
    private int thresholdDistance;
    /**
     * While true, a timeout reports null at once instead of entering the retry chain, and the flag
     * is then cleared.
     */
    private boolean isOnDemand;
    /**
     * True only until the first failed fused result, so the balanced-priority retry happens at
     * most once per instance.
     */
    private boolean retryWithBalancedPriority;
    private LocationProviders[] currentLocationProviders;
    /**
     * Stage counters are reset to zero only when a non-null location is delivered, so a later run
     * of failures continues from the current counts.
     */
    int gpsRetryCount;
    int networkRetryCount;
    int fusedRetryCount;
    private int retryCountLimitGps;
    private int retryCountLimitNetwork;
    private int retryCountLimitFused;

    // Constructor
    public LocationFetcher(LocationProviders[] locationProviders, LocationAsServiceListener locationAsServiceListener, long timeOut, Context context, HashMap<Integer, Float> accuracyAccepted, HashMap<Integer, Long> lastKnownLocationAge, boolean analyseLocations) {
        // The default limits allow two retries per stage. The setters can change these limits at
        // any time, and the new value applies from the next failure.
        this.appLogging = AppLogging.getInstance();
        this.locationTimeOut = -1;
        this.canRequestOldLocationComponent = false;
        this.retryWithBalancedPriority = true;
        this.priority = 100; // high accuracy
        this.discardNewLocationComponent = false;
        this.locationProviderType = 1;
        this.thresholdDistance = 0;
        this.retryCountLimitGps = 2;
        this.retryCountLimitNetwork = 2;
        this.retryCountLimitFused = 2;
        // This writes a static flag in the location manager library, so the setting applies
        // process-wide and not only to this instance.
        com.syrelio.application_location_manager.utils.ApplicationConstants.CONSIDER_DEVICE_TIME = true;
        this.requestTime = System.currentTimeMillis();
        this.currentLocationProviders = locationProviders;
        this.locationTimeOut = timeOut;
        this.locationAsServiceListener = locationAsServiceListener;
        this.analyseLocations = analyseLocations;
        this.context = context;
        this.accuracyAccepted = accuracyAccepted;
        this.lastKnownLocationAge = lastKnownLocationAge;
        this.gpsRetryCount = 0;
        this.networkRetryCount = 0;
        this.fusedRetryCount = 0;
        // Binds logging to this context only if no context was set yet. It then re-reads the
        // singleton so that appLogging refers to the instance obtained after the context exists.
        if (AppLogging.getLogContext() == null) {
            AppLogging.setLogContext(context);
            appLogging = AppLogging.getInstance();
        }
    }

    // Set types of location providers
    public void setLocationProviderType(int locationProviderType) {
        this.locationProviderType = locationProviderType;
    }

    // This is for setting the location frequency.
    public void setLocationFrequency(long locationFrequency) {
        this.locationFrequency = locationFrequency;
    }

    public long getLocationFrequency() {
        // Reads key locFrequencyInterval, default 600000. performLocationRequest calls
        // getLocationFrequencyInterval instead of this method, and neither method reads the
        // locationFrequency field.
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(this.context);
        long locFreq = settingsSharedPreferences.getLong("locFrequencyInterval", 600000L);
        appLogging.log(LocationFetcher.class, Level.INFO, "getLocationFrequency() from new KEY_LOC_FREQUNCY_INTERVAL = locFrequencyInterval - " + locFreq);
        return locFreq;
    }

    // This is for getting location frequency interval from the settings.
    public long getLocationFrequencyInterval() {
        // This value is handed to the fused component by performLocationRequest. It reads key
        // frequencyInterval with default 600000, using a new preferences wrapper on each call.
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(this.context);
        long locationFrequencyInterval = settingsSharedPreferences.getLong("frequencyInterval", 600000L);
        appLogging.log(LocationFetcher.class, Level.INFO, "locationFrequencyInterval - " + locationFrequencyInterval);
        return locationFrequencyInterval;
    }

    // This is for getting threshold distance
    public int getThresholdDistance() {
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(this.context);
        // Key locThresholdDistance, default 0. It is passed to the fused component on every
        // request.
        int locDistance = settingsSharedPreferences.getInt("locThresholdDistance", 0);
        appLogging.log(LocationFetcher.class, Level.INFO, "getThresholdDistance() from new KEY_LOC_THRESHOLD_DISTANCE = locThresholdDistance - " + locDistance);
        return locDistance;
    }

    public void setRetryCountLimitGps(int retryCountLimitGps) {
        // Limits the continuous fused retries in sendFusedLocationResponse that follow the
        // balanced-priority retry. With the default of 2, up to two such retries happen.
        appLogging.log(LocationFetcher.class, Level.DEBUG, "adConfig Max GPS retry is set to - " + retryCountLimitGps);
        this.retryCountLimitGps = retryCountLimitGps;
    }

    public int getRetryCountLimitGps() {
        appLogging.log(LocationFetcher.class, Level.DEBUG, "adConfig Max GPS retry get is - " + this.retryCountLimitGps);
        return retryCountLimitGps;
    }

    public void setRetryCountLimitNetwork(int retryCountLimitNetwork) {
        // Limits how many times the old finder is rebuilt after it reports null, before single-fix
        // fused retries begin.
        appLogging.log(LocationFetcher.class, Level.DEBUG, "adConfig Max Network retry is set to - " + retryCountLimitNetwork);
        this.retryCountLimitNetwork = retryCountLimitNetwork;
    }

    public int getRetryCountLimitNetwork() {
        return retryCountLimitNetwork;
    }

    public void setRetryCountLimitFused(int retryCountLimitFused) {
        // Limits the single-fix fused requests that oldLocationAsServiceListener issues after the
        // network retries are spent.
        appLogging.log(LocationFetcher.class, Level.DEBUG, "adConfig Max Fused retry is set to - " + retryCountLimitFused);
        this.retryCountLimitFused = retryCountLimitFused;
    }

    public int getRetryCountLimitFused() {
        return retryCountLimitFused;
    }

    public void setOnDemandLocationCall(Boolean isOnDemandLocation) {
        this.isOnDemand = isOnDemandLocation;
    }

    // To enable old location component
    public void canRequestOldLocationComponent(boolean requestOldLocationComponent) {
        // Consulted only after the balanced and GPS retries are used up. When false, that point
        // reports null instead of switching to the old finder.
        this.canRequestOldLocationComponent = requestOldLocationComponent;
    }

    // Performing the location Request.
    public void performLocationRequest(Boolean withFused) {
        // withFused true asks for a single fix and false asks for continuous updates. The
        // old-component listener passes true, and sendFusedLocationResponse passes false.
        this.appLogging.log(LocationFetcher.class, Level.DEBUG, "performLocationRequest from Location Fetcher - " + withFused);
        // Read again on every call. With discard set, even a fused retry from
        // oldLocationAsServiceListener lands back in the old finder.
        this.discardNewLocationComponent = this.requiredToDiscardNewLocationComponent();
        appLogging.log(LocationFetcher.class, Level.INFO, "Discard New GeoLocation Component = " + discardNewLocationComponent);
        if (this.discardNewLocationComponent) {
            this.appLogging.log(LocationFetcher.class, Level.INFO, "Using old GeoLocation Component");
            this.requestFromOldLocationComponent();
        } else {
            this.appLogging.log(LocationFetcher.class, Level.INFO, "Using new GeoLocation Component");
            // A new component is built for each request and replaces the field, which is why each
            // retry path releases the previous one through removeCurrentCallBack first.
            this.locationComponent = new LocationComponent(context);
            this.locationComponent.setTimeOut(this.locationTimeOut);
            if (this.analyseLocations) {
                this.appLogging.log(LocationFetcher.class, Level.INFO, "Need to wait till timeout.");
                this.locationComponent.setWaitTillTimeOut(true);
            }
            if ((this.accuracyAccepted != null) && (this.accuracyAccepted.size() > 0)) {
                // Uses the key-0 entry. For example, the map {0: 50.0} gives the component an
                // accuracy of 50.
                float accuracy = this.accuracyAccepted.get(0).floatValue();
                this.appLogging.log(LocationFetcher.class, Level.INFO, "Accuracy set for GPS is considered - " + accuracy);
                this.locationComponent.setLocationAccuracy(accuracy);

            }
            // This only allows last-known fixes; the age limit itself is applied later, in
            // lastLocation.
            if ((this.lastKnownLocationAge != null) && (this.lastKnownLocationAge.size() > 0)) {
                this.appLogging.log(LocationFetcher.class, Level.INFO, "Considering lastknown location");
                this.locationComponent.setLastKnownLocationAllowed(true);
            }
            this.locationComponent.setPriority(this.priority);
            this.locationComponent.setLocationFrequency(this.getLocationFrequencyInterval());
            this.locationComponent.setLocationProviderType(this.locationProviderType);
            this.locationComponent.setThresholdDistance(this.getThresholdDistance());
            this.locationComponent.setPlayServiceConnectionListener(this.playServiceConnectionListener);
            this.locationComponent.setLocationComponentListener(this.locationComponentListener);
            this.locationComponent.setSatelliteStatusCallback(this.satelliteListener);
            if (withFused) {
                this.locationComponent.setSingleLocationFix(true);
                this.locationComponent.setContinuousLocationUpdate(false);
            } else {
                this.locationComponent.setContinuousLocationUpdate(true);
                this.locationComponent.setSingleLocationFix(false);
            }

            // Starts the request. Outcomes return through locationComponentListener,
            // playServiceConnectionListener and satelliteListener.
            this.locationComponent.getLocation();
        }
    }

    /**
     * Decision point for every fused outcome. Trace for a fresh instance with default limits: the
     * first null switches to balanced priority, the next two nulls raise gpsRetryCount to 1 and
     * then 2, and the fourth null goes to the old finder if that is allowed, otherwise it reports
     * null.
     */
    private void sendFusedLocationResponse(Location location) {
        if (location != null) {
            // A success resets every stage counter, so the next failure walks the chain again,
            // except for the balanced retry, which is already spent.
            this.gpsRetryCount = 0;
            this.networkRetryCount = 0;
            this.fusedRetryCount = 0;
            // The provider ID is -1 for every result this class forwards; the provider name comes
            // from the fix itself.
            locationAsServiceListener.serviceLocationUpdate(location, location.getProvider(), -1);
        } else {
            if (this.retryWithBalancedPriority) {
                this.priority = 102; // balanced power accuracy
                this.retryWithBalancedPriority = false;
                // Releases the current component before performLocationRequest overwrites the
                // field, so its callbacks and timeout are removed rather than left attached.
                this.removeCurrentCallBack();
                performLocationRequest(false);
            } else if (this.gpsRetryCount < retryCountLimitGps) {
                this.appLogging.log(LocationFetcher.class, Level.INFO, "MAX Retry with GPS - " + retryCountLimitGps);
                this.appLogging.log(LocationFetcher.class, Level.INFO, "Retry with GPS - " + gpsRetryCount);
                this.gpsRetryCount++;
                this.removeCurrentCallBack();
                performLocationRequest(false);
            } else {
                if (this.canRequestOldLocationComponent) {
                    this.removeCurrentCallBack();
                    this.requestFromOldLocationComponent();
                } else {
                    // End of the fused chain: a null location, a null provider and ID -1 tell the
                    // caller that no location was found.
                    locationAsServiceListener.serviceLocationUpdate(null, null, -1);
                }
            }
        }
    }

    private void requestFromOldLocationComponent() {
        // GPS goes first and network second. Both are created fresh on each call, independent of
        // the providers given to the constructor.
        LocationProviders[] locationProviders = new LocationProviders[2];
        locationProviders[0] = new LocationProviderFactory(this.context).getLocationProvider(ApplicationConstants.GPS_PROVIDER);
        locationProviders[1] = new LocationProviderFactory(this.context).getLocationProvider(ApplicationConstants.NETWORK_PROVIDER);
        // Kept in a field so that removeCurrentCallBack and the listener can release it. Its
        // results go to oldLocationAsServiceListener, not straight to the caller.
        oldLocationFinder = new OldLocationFinder(locationProviders, this.oldLocationAsServiceListener, this.locationTimeOut, this.context, this.accuracyAccepted, this.lastKnownLocationAge, true);
    }

    // Listens to fused location updates
    private LocationComponentListener locationComponentListener = new LocationComponentListener() {
        @Override
        public void onTimeOut() {
            appLogging.log(LocationFetcher.class, Level.INFO, "Time out");
            // On-demand calls skip the whole retry chain on timeout. Because the flag is cleared,
            // a later timeout takes the normal path.
            if (isOnDemand) {
                locationAsServiceListener.serviceLocationUpdate(null, null, -1);
                isOnDemand = false;
            }
            else {
                sendFusedLocationResponse(null);
            }
        }

        @Override
        public void lastLocation(Location location) {
            appLogging.log(LocationFetcher.class, Level.INFO, "LastLocation - " + location);
            // A last-known fix is accepted only when an age limit exists and the fix lies within
            // it on either side of requestTime. Example: with requestTime 1000000, fix time 940000
            // and limit 60000, the difference is 60000, so the fix is accepted; a fix time of
            // 939999 counts as a failed attempt.
            if ((lastKnownLocationAge != null) && (lastKnownLocationAge.size() > 0)) {
                if (location != null) {
                    long lastLocationAge = lastKnownLocationAge.get(0);
                    long timeDifference = Math.abs(requestTime - location.getTime());
                    if (timeDifference <= lastLocationAge) {
                        sendFusedLocationResponse(location);
                    } else {
                        sendFusedLocationResponse(null);
                    }
                } else {
                    sendFusedLocationResponse(null);
                }
            } else {
                sendFusedLocationResponse(null);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            appLogging.log(LocationFetcher.class, Level.INFO, "Current GeoLocation - " + location);
            // A null location here is handled like any other failed fused attempt.
            sendFusedLocationResponse(location);
        }
    };

    // Listens to location updates from the old location component.
    LocationAsServiceListener oldLocationAsServiceListener = new LocationAsServiceListener() {
        @Override
        public void serviceLocationUpdate(Location location, String serviceProvider, int providerID) {
            appLogging.log(LocationFetcher.class, Level.INFO, "Current GeoLocation from old location component - " + location);
            // Releases the finder before deciding, so a retry below always starts from a new
            // finder.
            if (oldLocationFinder != null) {
                oldLocationFinder.removeCurrentCallBack();
                oldLocationFinder = null;
            }
            if (location == null) {
                // Old-finder chain with default limits: two more old-finder attempts, then two
                // single-fix fused attempts, then null to the caller. A failed fused attempt first
                // goes through the remaining stages of sendFusedLocationResponse before it can
                // return here.
                if (networkRetryCount < getRetryCountLimitNetwork()) {
                    appLogging.log(LocationFetcher.class, Level.INFO, "MAX Retry with NETWORK - " + retryCountLimitNetwork);
                    appLogging.log(LocationFetcher.class, Level.INFO, "Retry with NETWORK - " + networkRetryCount);
                    networkRetryCount++;
                    removeCurrentCallBack();
                    requestFromOldLocationComponent();
                } else if (fusedRetryCount < getRetryCountLimitFused()) {
                    appLogging.log(LocationFetcher.class, Level.INFO, "MAX Retry with FUSED - " + retryCountLimitFused);
                    appLogging.log(LocationFetcher.class, Level.INFO, "Retry with FUSED - " + fusedRetryCount);
                    fusedRetryCount++;
                    removeCurrentCallBack();
                    performLocationRequest(true);
                } else {
                    locationAsServiceListener.serviceLocationUpdate(null, null, -1);
                }
            } else {
                // A success clears all three counters, the same way the fused path does.
                gpsRetryCount = 0;
                networkRetryCount = 0;
                fusedRetryCount = 0;
                locationAsServiceListener.serviceLocationUpdate(location, location.getProvider(), -1);
            }

        }
    };

    /**
     * Skips any slot that is already null. Clearing the fields lets the next request build fresh
     * instances.
     */
    public void removeCurrentCallBack() {
        if (this.locationComponent != null) {
            this.locationComponent.removeTimeOutCallback();
            this.locationComponent.removeCallbacks();
            this.locationComponent = null;
        }
        if (this.oldLocationFinder != null) {
            this.oldLocationFinder.removeCurrentCallBack();
            this.oldLocationFinder = null;
        }
    }

    // Listener for play service
    private PlayServiceConnectionListener playServiceConnectionListener = new PlayServiceConnectionListener() {

        @Override
        public void onConnected(Bundle bundle) {
            // Only logs; locations still arrive through locationComponentListener.
            appLogging.log(LocationFetcher.class, Level.INFO, "In PlayService onConnected");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            appLogging.log(LocationFetcher.class, Level.INFO, "In PlayService onConnectionSuspended");
            // Suspension and failure both count as a failed fused attempt and enter the same retry
            // chain as a null fix.
            sendFusedLocationResponse(null);
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            appLogging.log(LocationFetcher.class, Level.INFO, "In PlayService onConnectionFailed - " + result);
            sendFusedLocationResponse(null);
        }
    };

    GpsSatelliteListener satelliteListener = new GpsSatelliteListener() {
        @Override
        public void onSatelliteStatus(GpsSatelliteModel satelliteModel) {

            appLogging.log(LocationFetcher.class, Level.DEBUG, "Satellite Status Listener - " + satelliteModel.toString());
            // Each status update overwrites the previous JSON under SATELLITE_STATUS; nothing in
            // this class reads it back.
            SettingsSharedPreferences settings = new SettingsSharedPreferences(context);
            settings.putString(ApplicationConstants.SATELLITE_STATUS, new Gson().toJson(satelliteModel));

        }
    };

    // Removes callback for a provider
    public void removeCallback(int provider) {
        // Matches by provider constant against the constructor's provider array. Every matching
        // entry loses its listener, while an unknown ID or a null or empty array changes nothing.
        appLogging.log(LocationFetcher.class, Level.INFO, "Removing Callback for provider - " + provider);
        if ((currentLocationProviders != null) && (currentLocationProviders.length > 0)) {
            for (LocationProviders locationProviders : currentLocationProviders) {
                if (locationProviders != null) {
                    int providerId = LocationProviderFactory.getLocationProviderConstant(locationProviders);
                    if (provider == providerId) {
                        locationProviders.removeLocationAsServiceListener();
                        appLogging.log(LocationFetcher.class, Level.INFO, "Callback removed for provider - " + provider);
                    }
                }
            }

        }
    }

    // Whether the old location component should be used instead of the new one
    public boolean requiredToDiscardNewLocationComponent() {

        // Key discard_fused_location_provider with default false, so the fused component is used
        // unless the setting is present and true.
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(this.context);
        return settingsSharedPreferences.getBoolean("discard_fused_location_provider", false);
    }

    public int getLocationProviderType() {

        // Reads key locationProvider, default 0. performLocationRequest uses the
        // locationProviderType field instead, which starts at 1 and changes only through
        // setLocationProviderType.
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(this.context);
        int locationProviderType = settingsSharedPreferences.getInt("locationProvider", 0);
        appLogging.log(LocationFetcher.class, Level.INFO, "locationProviderType - " + locationProviderType);
        return locationProviderType;
    }

}
