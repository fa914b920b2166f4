/*
 * Analyses stored locations to answer one of two questions, chosen at construction: whether a
 * restart is required or whether the device is offline. startAnalysis dispatches on the
 * analyseWhat code, runs the matching check and reports the boolean to the listener. Both checks
 * query the shared LocationDatabaseOperation singleton with a fixed time window. The restart check
 * compares consecutive positions, while the offline check only looks at whether any location came
 * back.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic.location_analysis;

import android.content.Context;

import com.syrelio.cordova_plugin_geolocation.database.location.LocationDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.utils.GeoUtils;
import com.syrelio.logging.AppLogging;

import java.util.Vector;

import org.apache.log4j.Level;

/**
 * This class is responsible for data analysis of stored locations
 */

public class AnalyseLocations {
    /**
     * Two hours in milliseconds: 60 * 60 * 1000 * 2 = 7,200,000, the window used by the restart
     * check's query.
     */
    private static final long OLD_LOCATIONS_TIME = (60 * 60 * 1000 * 2);
    /**
     * Distance below which a consecutive pair counts toward a restart; it is compared with the
     * value GeoUtils returns, so it is in that method's unit.
     */
    private static final double DISTANCE_THRESHOLD = 50.0;
    /**
     * Half an hour in milliseconds: (60 * 60 * 1000) / 2 = 1,800,000, the window used by the
     * offline check.
     */
    private static final long OFFLINE_LOCATIONS_TIME_CONSTRAINT = (60 * 60 * 1000) / 2;

    /**
     * Values for analyseWhat; with any other value startAnalysis does nothing and never calls the
     * listener.
     */
    public static final int ANALYSE_LOCATIONS_FOR_RESTART = 1;
    public static final int ANALYSE_LOCATIONS_FOR_OFFLINE_STATE = 2;

    private Context context;
    private LocationAnalysisListener locationAnalysisListener;
    private AppLogging appLogging = AppLogging.getInstance();
    private LocationDatabaseOperation locationDatabaseOperation;

    private int analyseWhat = 0;

    /**
     * constructor
     *
     * @param context                 context
     * @param analyseWhat             kind of analysis to run
     * @param locationAnalysisListener receives the analysis result
     */
    public AnalyseLocations(Context context,
                            int analyseWhat,
                            LocationAnalysisListener locationAnalysisListener) {
        appLogging.log(AnalyseLocations.class, Level.INFO, "GeoLocation analysis initialized.");
        this.context = context;
        this.analyseWhat = analyseWhat;
        this.locationAnalysisListener = locationAnalysisListener;
        locationDatabaseOperation = LocationDatabaseOperation
                .getInstance();
    }

    /**
     * This method starts the analysis
     */
    public synchronized void startAnalysis() {
        if (analyseWhat == ANALYSE_LOCATIONS_FOR_RESTART) {
            boolean isRestartRequired = checkForDeviceRestart();
            // The result is computed even without a listener; with a null listener it is simply
            // dropped.
            if (null != locationAnalysisListener) {
                locationAnalysisListener.requireRestart(isRestartRequired);
            }
        } else if (analyseWhat == ANALYSE_LOCATIONS_FOR_OFFLINE_STATE) {
            boolean isOffline = isOffline();
            appLogging.log(AnalyseLocations.class, Level.INFO, "isOffline - " + isOffline);
            if (null != locationAnalysisListener) {
                locationAnalysisListener.offline(isOffline);
            }
        }
    }

    /**
     * checking if the device is offline, if it is not getting locations from past
     * 1/2 hr from the device.
     *
     * @return true if offline else false
     */
    private synchronized boolean isOffline() {
        Vector<GeoLocation> geoLocations = locationDatabaseOperation
                .getOldLocations(
                        context,
                        OFFLINE_LOCATIONS_TIME_CONSTRAINT, true);
        // A null result and an empty one both count as offline.
        return (null == geoLocations || geoLocations.size() == 0);
    }

    /**
     * This method checks for device restart
     *
     * @return true if every consecutive pair of stored locations is closer than the threshold
     */
    private synchronized boolean checkForDeviceRestart() {
        Vector<GeoLocation> geoLocations;
        double distanceGathered;
        int noOfTimesValidationFailed = 0;
        boolean isRestartRequired = false;
        geoLocations = locationDatabaseOperation
                .getOldLocations(
                        context,
                        OLD_LOCATIONS_TIME, false);
        // A null result leaves the answer false.
        if (null != geoLocations) {
            // One location gives no pair to compare, so the answer is false. An empty list also
            // ends false, because the loop runs zero times and 0 never equals size - 1 = -1.
            if (geoLocations.size() == 1) {
                isRestartRequired = false;
            } else {
                appLogging.log(AnalyseLocations.class, Level.INFO, "No. of geoLocations available for analysis - " + geoLocations.size());
                // Walks each adjacent pair (i, i + 1) in the order the query returned them, so n
                // locations give n - 1 distances.
                for (int i = 0; i < geoLocations.size() - 1; i++) {
                    GeoLocation ithGeoLocation = geoLocations.get(i);
                    GeoLocation jthGeoLocation = geoLocations.get(i + 1);
                    distanceGathered = GeoUtils
                            .getDistanceBetweenLatLonPair(ithGeoLocation
                                            .getLatitude(), ithGeoLocation
                                            .getLongitude(),
                                    jthGeoLocation.getLatitude(),
                                    jthGeoLocation.getLongitude()
                            );
                    if (distanceGathered < DISTANCE_THRESHOLD) {
                        //increment if distance is less than threshold
                        noOfTimesValidationFailed++;
                    }
                }
                // A restart is required only when all n - 1 pairs were close. With three locations
                // and gaps of 10 and 20, the count is 2, which equals 3 - 1, so the result is
                // true; with gaps of 10 and 80 the count is 1, so it is false.
                if (noOfTimesValidationFailed == (geoLocations.size() - 1)) {
                    //every consecutive distance was below the threshold
                    isRestartRequired = true;
                }
            }
        }
        return isRestartRequired;
    }
}
