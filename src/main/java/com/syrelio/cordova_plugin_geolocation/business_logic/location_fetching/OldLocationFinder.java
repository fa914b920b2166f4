package com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.syrelio.application_location_manager.fused_location_components.components.LocationComponent;
import com.syrelio.application_location_manager.utils.ApplicationConstants;
import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * @category Location Finder.
 * @function This is class fetches location from all the resources available and selects location based on the accuracy and time.
 * Priority for geoLocation scanning :
 * <p/>
 * 1. GPS : If GPS provided the geoLocation that does not contain the value 0.00 on the both sides of latitude and longitude.<br>
 * 2. Finds the best geoLocation out of the geoLocation got from the available provider. The provider having the less time value and the less accuracy will be the best geoLocation.
 */
public class OldLocationFinder implements LocationAsServiceListener {

    /**
     * INTENT_EXTRA_LOCATION : Intent extra key to get results for the geoLocation.
     */
    public static final String INTENT_EXTRA_LOCATION = "INTENT_EXTRA_LOCATION";
    /**
     * Test location tag
     */
    private static final String TEST_LOCATION_TAG = "TEST_LOCATION_TAG";
    /**
     * Current geoLocation providers
     */
    private LocationProviders[] currentLocationProviders;

    /**
     * Geolocation time out
     */
    private long locationTimeOut = -1;
    /**
     * Response count
     */
    private int respondedProvider = 0;
    /**
     * Response provider string vector
     */
    private Vector<String> respondedProviderVector = null;
    /**
     * Geolocation listener
     */
    private LocationAsServiceListener locationAsServiceListener;

    /**
     * Responses of the all the geolocation providers.
     */
    private HashMap<String, Location> locationMap;

    /**
     * Logging object
     */
    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * Check if location analysis required
     */
    private boolean analyseLocations;
    /**
     * Context instance
     */
    private Context context;


    /**
     * Number of non-null location providers
     */
    private int actualLocationProvidersCount;

    /**
     * Device time correct time
     */
    private long correctGpsTime = -1;

    /**
     * Time of geolocation request
     */
    private long requestTime;

    /**
     * location component instance
     */
    private LocationComponent locationComponent;

    /**
     * Accuracy acceptance hashmap
     */
    private HashMap<Integer, Float> accuracyAccepted;


    /**
     * Last known location age hashmap
     */
    private HashMap<Integer, Long> lastKnownLocationAge;

    /**
     * @param locationProviders            array of the location providers from which the geoLocation have to be searched.
     * @param locationAsServiceListener    This interface provides the call back method.
     * @param locationTimeOut              Timeout passed to each of the providers.
     * @param context                      Context object.
     * @param accuracyAccepted             Accuracy alllowed for the specific geolocation provider
     * @param lastKnownLocationAge         Last known location age allowed for the specific geolocation provider
     * @param analyseLocationReturnedArray Whether location analysis required
     */
    public OldLocationFinder(LocationProviders[] locationProviders, LocationAsServiceListener locationAsServiceListener, long locationTimeOut, Context context, HashMap<Integer, Float> accuracyAccepted, HashMap<Integer, Long> lastKnownLocationAge, boolean analyseLocationReturnedArray) {

        // Sets a shared static flag, so the change reaches every other user of
        // ApplicationConstants, not only this finder.
        ApplicationConstants.CONSIDER_DEVICE_TIME = true;

        locationMap = new HashMap<String, Location>();
        this.currentLocationProviders = locationProviders;
        this.locationTimeOut = locationTimeOut;
        this.locationAsServiceListener = locationAsServiceListener;
        this.analyseLocations = analyseLocationReturnedArray;
        this.context = context;

        // when the instance of this class will be created it will also give request impulse to all
        // the provides
        if (locationProviders != null && locationProviders.length > 0) {
            for (LocationProviders locationProvider : locationProviders) {
                if (locationProvider != null) {

                    // Only non-null providers are counted; a round is complete when this many
                    // distinct providers have answered. With a null or empty array the count stays
                    // 0 and the analysis is never reached.
                    actualLocationProvidersCount++;
                    locationProvider.defaultTimeoutRequired = false;

                    // Accepted accuracy and last known location age for each provider; -1 when not given
                    double accuracyAcceptance = -1.0;
                    long lastknownLocationAge = -1L;

                    if (accuracyAccepted != null) {
                        int locationProviderConstant = LocationProviderFactory.getLocationProviderConstant(locationProvider);
                        if (accuracyAccepted.containsKey(locationProviderConstant)) {
                            // The Float from the map is widened to double.
                            accuracyAcceptance = accuracyAccepted.get(locationProviderConstant);
                        }
                    }

                    if (lastKnownLocationAge != null) {
                        int locationProviderConstant = LocationProviderFactory.getLocationProviderConstant(locationProvider);
                        if (lastKnownLocationAge.containsKey(locationProviderConstant)) {
                            lastknownLocationAge = lastKnownLocationAge.get(locationProviderConstant);
                        }
                    }

                    // The limits are assigned before setLocationServiceActions hands the provider
                    // this listener and the timeout, which the comment above describes as starting
                    // the request.
                    locationProvider.accuracyAccepted = accuracyAcceptance;
                    locationProvider.lastKnownLocationAge = lastknownLocationAge;
                    locationProvider.setLocationServiceActions(this, locationTimeOut);
                }
            }
        }
    }

    /**
     * This call back method will be called when geoLocation will be found by any provider.
     *
     * @param location          Object containing the geoLocation information.
     * @param locationProviders String containing the provider type.
     */
    public synchronized void serviceLocationUpdate(Location location, String locationProviders, int locationProviderConstant) {

        if (respondedProviderVector == null) {
            respondedProviderVector = new Vector<String>();
        }

        for (String respondedProvider : respondedProviderVector) {
            if (respondedProvider.equals(locationProviders)) {
                return;
            }
        }

        respondedProviderVector.add(locationProviders);

        // Detaches this finder from the provider that just answered, so it stops calling back in
        // this round.
        removeCallback(locationProviderConstant);

        // The raw text is captured before a zero fix is discarded, so the log still shows what the
        // provider sent.
        String loc = null;
        if (location != null) {
            loc = location.toString();
        }

        // A fix at exactly 0.0, 0.0 is treated as no location. The provider still counts as having
        // responded, and null is stored for it.
        if (location != null && location.getLatitude() == 0.0 && location.getLongitude() == 0.0) {
            location = null;
        }

        AppLogging.getInstance().log(OldLocationFinder.class, Level.INFO, "location found by provider - " + locationProviders + " - " + loc);
        AppLogging.getInstance().log(OldLocationFinder.class, Level.INFO, "Is location analysis required - " + analyseLocations);
        AppLogging.getInstance().log(OldLocationFinder.class, Level.INFO, "GeoLocation Listener - " + locationAsServiceListener);

        // Without analysis, the first non-null fix goes straight to the listener with constant -1,
        // the round state is reset and the round ends, so the analysis below cannot deliver it again.
        if (analyseLocations == false) {
            if (location != null) {
                if (locationAsServiceListener != null) {
                    // First thing the calling thread wants is the location so return the calling thread
                    // with the geolocation.
                    locationAsServiceListener.serviceLocationUpdate(location, locationProviders, -1);
                }
                respondedProvider = 0;
                respondedProviderVector = null;
                locationMap.clear();
                return;
            }
        }

        // Incrementing the count that have responded
        respondedProvider++;

        Log.v(TEST_LOCATION_TAG, "responded provider count -  " + respondedProvider);
        Log.v(TEST_LOCATION_TAG, "location found by provider - " + locationProviders + " - " + loc);
        // Keyed by the provider string, the same key acquireLocationAnalysis reads back through
        // getLocationProvider().
        locationMap.put(locationProviders, location);

        Log.v(TEST_LOCATION_TAG, "locationAsServiceListener");

        // When all the providers have responded the collected locations are analysed
        if (respondedProvider == actualLocationProvidersCount) {
            acquireLocationAnalysis();
            respondedProvider = 0;
            respondedProviderVector = null;
        }
    }

    /**
     * Fetches the valid location form the response array.
     */
    private void acquireLocationAnalysis() {
        Log.v(TEST_LOCATION_TAG, "acquiredLocationAnalysis ");
        Location finalAnalysedProviderResponse = null;
        String finalSelectedProvider = null;
        float finalAccuarcy = Float.MAX_VALUE;
        long finalTime = Long.MAX_VALUE;

        // Starts at Long.MAX_VALUE, so every timestamp is below it and the first branch is decided
        // by accuracy alone. For example, 30 m replaces 120 m, but 120 m does not replace 30 m.
        long currentTimeinMilliSecond = Long.MAX_VALUE;

        for (LocationProviders locationProvider : currentLocationProviders) {
            if (locationProvider != null) {
                Location location = locationMap.get(locationProvider.getLocationProvider());
                if (location != null) {
                    String strLocationProvider = location.getProvider();
                    if (strLocationProvider != null && strLocationProvider.trim().equals(LocationManager.GPS_PROVIDER)) {
                        finalAnalysedProviderResponse = location;
                        finalSelectedProvider = strLocationProvider;
                        break;
                    }
                    float accuarcy = location.getAccuracy();
                    long timeStamp = location.getTime();

                    // keep the most accurate location seen so far
                    if (timeStamp < currentTimeinMilliSecond && accuarcy < finalAccuarcy) {
                        finalSelectedProvider = location.getProvider();
                        finalAnalysedProviderResponse = location;
                        finalAccuarcy = accuarcy;
                        finalTime = timeStamp;

                    } else if (timeStamp > currentTimeinMilliSecond && finalAccuarcy == Float.MAX_VALUE && timeStamp < finalTime) {
                        finalSelectedProvider = location.getProvider();
                        finalAnalysedProviderResponse = location;
                        finalTime = timeStamp;
                    }
                }
            }
        }
        if (locationAsServiceListener != null) {
            locationAsServiceListener.serviceLocationUpdate(finalAnalysedProviderResponse, finalSelectedProvider, -1);
        }
        // Emptied after each delivery so the next round starts with no stale fixes.
        locationMap.clear();
    }

    /**
     * This method will remove the call back of this class from all the providers.
     */
    public void removeCurrentCallBack() {
        appLogging.log(OldLocationFinder.class, Level.INFO, "Removing current callback");
        locationAsServiceListener = null;
        if (currentLocationProviders != null && currentLocationProviders.length > 0) {
            for (LocationProviders locationProvider : currentLocationProviders) {
                if (locationProvider != null) {
                    locationProvider.removeLocationAsServiceListener();
                }
            }
        }
    }


    /**
     * This method will remove the call back of this class from all the provider specified in the provider.
     *
     * @param provider Provider for the whose call back have to be removed.
     */
    public void removeCallback(int provider) {
        appLogging.log(OldLocationFinder.class, Level.INFO, "Removing Callback for provider - " + provider);
        if (currentLocationProviders != null && currentLocationProviders.length > 0) {
            for (LocationProviders locationProvider : currentLocationProviders) {
                if (locationProvider != null) {
                    int providerId = LocationProviderFactory.getLocationProviderConstant(locationProvider);
                    if (provider == providerId) {
                        locationProvider.removeLocationAsServiceListener();
                        appLogging.log(OldLocationFinder.class, Level.INFO, "Callback removed for provider - " + provider);
                    }
                }
            }
        }
    }

}
