/*
 * Keeps one process-wide location configuration and turns each getLocation call into a single
 * request on a new LocationFetcher. Callers register listeners and set timeout, provider type,
 * frequency, retry limits and the on-demand flag, then call getLocation, which copies those values
 * into the fetcher and starts it. When a fix arrives, the inner LocationServiceListener cancels
 * the fetcher's current callback and hands the Location to every registered listener. Listeners
 * must be registered before getLocation, because with none registered the call does nothing.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching;

import android.content.Context;
import android.location.Location;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Level;

public class FetchLocation {

    /**
     * Default request timeout of 30,000 ms (30 seconds), used until setOnDemandLocationTimeout
     * changes timeOut.
     */
    public static final long DEFAULT_TIME_OUT = 30000L;
    /**
     * Accuracy limit put in the accepted-accuracy map under key 0 on every request.
     */
    public static final float DEFAULT_ACCURACY_ACCEPTED = 500.0f;
    /**
     * Maximum age of 120,000 ms (two minutes), put in the last-location-age map under key 0.
     */
    public static final long DEFAULT_LAST_LOCATION_AGE = 120000L;

    private Context context;
    private int locationProviderType;
    private long locationFrequencyInterval;
    private int thresholdDistance = 0;
    /**
     * Each retry limit starts at 2 and is copied into the fetcher on every getLocation.
     */
    private int retryCountLimitGps = 2;
    private int retryCountLimitNetwork = 2;
    private int retryCountLimitFused = 2;
    /**
     * Created lazily by setLocationListener, so it stays null until the first registration.
     */
    private ArrayList<LocationListener> locationListenerArrayList;
    private LocationFetcher locationFetcher;
    private boolean isOnDemand;
    private long timeOut = DEFAULT_TIME_OUT;

    private AppLogging appLogging = AppLogging.getInstance();

    private class LocationServiceListener implements LocationAsServiceListener {
        @Override
        public void serviceLocationUpdate(Location location, String serviceProvider, int providerId) {
            appLogging.log(FetchLocation.class, Level.INFO, "Fetched location - " + location);

            if (null != locationFetcher) {
                locationFetcher.removeCurrentCallBack();
            }
            if (null != locationListenerArrayList) {
                for (LocationListener locationListener : locationListenerArrayList) {
                    locationListener.locationUpdate(location);
                }
            }
        }
    }

    private static FetchLocation fetchLocation;

    /**
     * Singleton
     */
    private FetchLocation(Context context) {
        this.context = context;
    }

    /**
     * Lazy singleton: only the context from the first call is stored, and the contexts passed on
     * later calls are ignored.
     */
    public static FetchLocation getInstance(Context context) {
        if (fetchLocation == null) {
            fetchLocation = new FetchLocation(context);
            AppLogging.getInstance().log(FetchLocation.class, Level.DEBUG, "new Fetch Location instance is created");
        }
        return fetchLocation;
    }

    /**
     * Appends without checking for duplicates, so a listener added twice is notified twice per
     * fix; ArrayList.add always returns true.
     */
    public boolean setLocationListener(LocationListener locationListener) {
        if (null == locationListenerArrayList) {
            locationListenerArrayList = new ArrayList<>();
        }
        return locationListenerArrayList.add(locationListener);
    }

    /**
     * Requests a location for the registered listeners
     */
    public void getLocation() {
        appLogging.log(FetchLocation.class, Level.DEBUG, "getLocation from Fetch Location");
        // With no registered listeners nothing is requested, since no one could receive the fix.
        if (locationListenerArrayList != null && !locationListenerArrayList.isEmpty()) {
            // Fresh maps are built on each call and hold the defaults under key 0; this class
            // offers no way to change the accuracy or age limits.
            HashMap<Integer, Float> accuracyAccepted = new HashMap<>();
            accuracyAccepted.put(0, DEFAULT_ACCURACY_ACCEPTED);
            HashMap<Integer, Long> lastLocationAge = new HashMap<>();
            lastLocationAge.put(0, DEFAULT_LAST_LOCATION_AGE);
            // Timeout, provider type, frequency, retry limits and the on-demand flag are read when
            // this method runs. Setters called afterwards only affect the next getLocation call. A
            // request still running is cancelled first; its listeners get the new request's fix.
            if (locationFetcher != null) {
                locationFetcher.removeCurrentCallBack();
            }
            // Only one fetcher reference is kept, and this replaces the previous one after its
            // callback was removed.
            locationFetcher = new LocationFetcher(null, new LocationServiceListener(), timeOut, context, accuracyAccepted, lastLocationAge, false);
            appLogging.log(FetchLocation.class, Level.INFO, "locationProviderType - " + locationProviderType);
            appLogging.log(FetchLocation.class, Level.DEBUG, "locationProviderType(FN) - " + getLocationProviderType());
            locationFetcher.setLocationProviderType(getLocationProviderType());
            appLogging.log(FetchLocation.class, Level.INFO, "locationFrequencyInterval - " + locationFrequencyInterval);
            appLogging.log(FetchLocation.class, Level.DEBUG, "locationFrequencyInterval(FN) - " + getLocationFrequencyInterval());
            locationFetcher.setLocationFrequency(getLocationFrequencyInterval());
            appLogging.log(FetchLocation.class, Level.INFO, "retryCountLimitGps - " + retryCountLimitGps);
            appLogging.log(FetchLocation.class, Level.DEBUG, "retryCountLimitGps(FN) - " + getRetryCountLimitGps());
            locationFetcher.setRetryCountLimitGps(getRetryCountLimitGps());
            appLogging.log(FetchLocation.class, Level.INFO, "retryCountLimitNetwork - " + getRetryCountLimitNetwork());
            locationFetcher.setRetryCountLimitNetwork(getRetryCountLimitNetwork());
            appLogging.log(FetchLocation.class, Level.INFO, "retryCountLimitFused - " + getRetryCountLimitFused());
            locationFetcher.setRetryCountLimitFused(getRetryCountLimitFused());
            locationFetcher.setOnDemandLocationCall(isOnDemand);
            // Provider type 2 is the only value that passes true to performLocationRequest; every
            // other value, including the default 0, passes false.
            if (locationProviderType == 2) {
                locationFetcher.performLocationRequest(true);
            } else {
                locationFetcher.performLocationRequest(false);
            }
        }
    }

    public int getLocationProviderType() {
        return locationProviderType;
    }

    public void setLocationProviderType(int locationProviderType) {
        this.locationProviderType = locationProviderType;
    }

    public int getThresholdDistance() {
        appLogging.log(FetchLocation.class, Level.DEBUG, "agdConfig Threshold get is - " + thresholdDistance);
        return thresholdDistance;
    }

    public void setRetryCountLimitGps(int retryCountLimitGps) {
        appLogging.log(FetchLocation.class, Level.DEBUG, "agdConfig Max GPS retry is set to - " + retryCountLimitGps);
        this.retryCountLimitGps = retryCountLimitGps;
    }

    public int getRetryCountLimitGps() {
        appLogging.log(FetchLocation.class, Level.DEBUG, "agdConfig Max GPS retry get is - " + retryCountLimitGps);
        return retryCountLimitGps;
    }

    public void setRetryCountLimitNetwork(int retryCountLimitNetwork) {
        appLogging.log(FetchLocation.class, Level.DEBUG, "agdConfig Max Network retry is set to - " + retryCountLimitNetwork);
        this.retryCountLimitNetwork = retryCountLimitNetwork;
    }

    public int getRetryCountLimitNetwork() {
        return retryCountLimitNetwork;
    }

    public void setRetryCountLimitFused(int retryCountLimitFused) {
        appLogging.log(FetchLocation.class, Level.DEBUG, "agdConfig Max Fused retry is set to - " + retryCountLimitFused);
        this.retryCountLimitFused = retryCountLimitFused;
    }

    public int getRetryCountLimitFused() {
        return retryCountLimitFused;
    }

    public long getOnDemandLocationTimeout() {
        return timeOut;
    }

    public void setOnDemandLocationTimeout(long timeout) {
        timeOut = timeout;
    }

    /**
     * Takes a boxed Boolean, so a null argument throws NullPointerException when it is unboxed
     * into the primitive field.
     */
    public void setOnDemandLocationCall(Boolean isOnDemandLocation) {
        isOnDemand = isOnDemandLocation;
    }

    /**
     * The interval is 0 until set, and it reaches the fetcher only when getLocation copies it.
     */
    public void setLocationFrequencyInterval(long locFreqInterval) {
        locationFrequencyInterval = locFreqInterval;
    }

    public long getLocationFrequencyInterval() {
        return locationFrequencyInterval;
    }
}
