package com.syrelio.cordova_plugin_geolocation.business_logic.location_validator;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.syrelio.application_location_manager.utils.ApplicationConstants;
import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.cordova_plugin_geolocation.database.location.LocationDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.utils.DateTimeUtility;
import com.syrelio.cordova_plugin_geolocation.utils.GeoUtils;
import com.syrelio.logging.AppLogging;

import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 *
 * @Category LocationValidatorService
 *
 * @function Validates a location against the latest stored locations and, when allowed, requests a GPS
 * location if the provided one cannot be accepted as valid.
 */
public class LocationValidatorService {

    /**
     * Geolocation context.
     */
    private Context context;

    /**
     * Location provider factory instance
     */
    private LocationProviderFactory locationProviderFactory;

    /**
     * Location provider instance
     */
    private LocationProviders locationProvider;

    /**
     * device value if location is valid
     */
    public static final int LOCATION_VALID = 1;

    /**
     * device value if location is invalid
     */
    public static final int LOCATION_INVALID = 2;

    /**
     * device value if location validation cannot be done for now, not enough entries are available to validate the provided location
     */
    public static final int LOCATION_VALIDATION_INDETERMINED = 3;

    /**
     * Invlaid location distance threshold
     */
    public static final long INVALID_LOCATION_DISTANCE_THRESHOLD = 5000; //5km

    /**
     * Number of latest locations to fetch and compare for validation.
     */
    public static int LOCATION_COUNT_TO_COMPARE = 5;

    /**
     * Threshold number that a provided location qualifies as a valid location
     */
    public static int VALID_LOCATION_THRESHOLD = LOCATION_COUNT_TO_COMPARE / 2;

    /**
     * Time threshold for a location to be discarded
     */
    public static final long LOCATION_TIME_DIFFERENCE_THRESHOLD = 1 * 30 * 60 * 1000; //30 minutes
    /**
     * 30 minutes = 1,800,000 ms. The last stored location must be this close in time, in either
     * direction, before the new location is compared at all.
     */
    public static final long INVALID_LOCATION_TIME_THRESHOLD = 1* 30 * 60 * 1000; //30 minutes

    /**
     * Distance threshold in meters per minute for valid location
     */
    public static final double DISTANCE_THRESHOLD_PER_MINUTE = 2000;

    /**
     * Database instance for operations related to the location
     */
    private LocationDatabaseOperation locationDatabaseOperation;

    /**
     * Logging object
     */
    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * GeoLocation listener
     */
    private LocationValidationListener locationValidationListener;

    /**
     * GeoLocation object
     */
    private GeoLocation geoLocation;

    /**
     * Can request for geo location if validation canot be decided
     */
    private boolean canRequestGPSLocation = false;

    /**
     * Geo location timeout
     */
    private long LOCATION_TIME_OUT = 60000;

    /**
     * Far off location accuracy
     */
    public static final double ACCURACY_THRESHOLD = 500;


    /**
     * Constructor to be called to validate the provided location.
     * @param context context used for the database and the location provider
     * @param geoLocation location to validate
     * @param locationValidationListener listener receiving the validation result
     * @param canFetchNewLocation whether a GPS location may be requested
     */
    public LocationValidatorService(Context context, GeoLocation geoLocation, LocationValidationListener locationValidationListener, boolean canFetchNewLocation) {
        // Sets a shared static flag that also affects other classes reading ApplicationConstants.
        ApplicationConstants.CONSIDER_DEVICE_TIME = true;
        this.context = context;
        this.geoLocation = geoLocation;
        this.locationValidationListener = locationValidationListener;
        this.canRequestGPSLocation = canFetchNewLocation;
        locationDatabaseOperation = LocationDatabaseOperation.getInstance();
    }

    /**
     * Validate whether provided location is valid or not; the result is passed to the listener
     * as LOCATION_VALID, LOCATION_INVALID or LOCATION_VALIDATION_INDETERMINED
     */
    public synchronized void startValidation(){
        if(geoLocation==null) {
            return;
        }
        long currentLocationTime = geoLocation.getTime();
        GeoLocation lastGeoLocation = locationDatabaseOperation.getLastLocation(context);
        // -1 marks "no stored location". Math.abs cannot produce it otherwise.
        long differenceBetweenTime = -1;
        if(lastGeoLocation!=null) {
            long lastLocationTime = lastGeoLocation.getTime();
            differenceBetweenTime = Math.abs(currentLocationTime - lastLocationTime);
        }
        if(differenceBetweenTime!=-1 && differenceBetweenTime<=INVALID_LOCATION_TIME_THRESHOLD) {
            int valid = validateLocation(geoLocation);
            if(valid==LOCATION_VALID) {
                if(locationValidationListener!=null) {
                    locationValidationListener.locationValidity(valid, geoLocation);
                }
            } else {
                if(canRequestGPSLocation) {
                    requestGPSLocation(valid);
                } else {
                    if(locationValidationListener!=null) {
                        locationValidationListener.locationValidity(valid, geoLocation);
                    }
                }
            }
        } else {
            if(canRequestGPSLocation) {
                requestGPSLocation(LOCATION_VALIDATION_INDETERMINED);
            } else {
                if(locationValidationListener!=null) {
                    locationValidationListener.locationValidity(LOCATION_VALIDATION_INDETERMINED, geoLocation);
                }
            }
        }
    }

    /**
     * Request for GPS location for the validation
     */
    private void requestGPSLocation(int locationValidation){
        locationProviderFactory =  new LocationProviderFactory(context);
        // 0 selects the GPS provider
        locationProvider = locationProviderFactory.getLocationProvider(ApplicationConstants.GPS_PROVIDER);
        locationProvider.setLocationTimeOut(LOCATION_TIME_OUT);
        locationProvider.setLocationListener(new GPSLocationListener(locationValidation));
    }


    /**
     * Validate given location with already existing set of locations to check whether given location is valid or not
     * @param localizedGeoLocationToValidate location to validate
     * @return LOCATION_VALID, LOCATION_INVALID or LOCATION_VALIDATION_INDETERMINED
     */
    private synchronized int validateLocation(GeoLocation localizedGeoLocationToValidate) {
        if(localizedGeoLocationToValidate==null) {
            return LOCATION_VALIDATION_INDETERMINED;
        }
        boolean isInvalid = isLocationInvalid(localizedGeoLocationToValidate);
        if(isInvalid) {
            return LOCATION_INVALID;
        }
        Vector<GeoLocation> localizedGeoLocations = locationDatabaseOperation.getLatestLocations(context, LOCATION_COUNT_TO_COMPARE, true);
        if(localizedGeoLocations!=null) {
            appLogging.log(LocationValidatorService.class, Level.INFO, "Localized GeoLocation size - " + localizedGeoLocations.size());
            // Truncates the list at the first gap between neighbouring entries longer than 30
            // minutes. Entries after the gap are not compared.
            for(int i=0;i<localizedGeoLocations.size()-1;i++) {
                GeoLocation ithGeoLocation = localizedGeoLocations.get(i);
                GeoLocation nextGeoLocation = localizedGeoLocations.get(i+1);
                long differenceBetweenTime = Math.abs(ithGeoLocation.getTime() - nextGeoLocation.getTime());
                if(!(differenceBetweenTime <= LOCATION_TIME_DIFFERENCE_THRESHOLD)) {
                    // j never changes. Each pass removes the element at i+1 until only the first
                    // i+1 entries remain.
                    for(int j=i+1; j<localizedGeoLocations.size(); j--, j++) {
                        localizedGeoLocations.remove(j);
                    }
                    break;
                }
            }
            appLogging.log(LocationValidatorService.class, Level.INFO, "Localized GeoLocation size after time check - " + localizedGeoLocations.size());
            // At least two time-consistent entries are needed to decide anything.
            if(localizedGeoLocations.size()<2) {
                return LOCATION_VALIDATION_INDETERMINED;
            }
            // This overwrites a static, shared by all instances. Integer division already floors,
            // so 5 entries give 2 and at least 3 must agree. 2 entries give 1, so both must agree.
            VALID_LOCATION_THRESHOLD = Math.round(localizedGeoLocations.size()/2);
            int noOfValidLocations = 0;
            for(int i=0;i<localizedGeoLocations.size();i++) {
                GeoLocation localizedGeoLocationObj = localizedGeoLocations.get(i);
                boolean isValid = isValidLocation(localizedGeoLocationToValidate, localizedGeoLocationObj);
                // The first entry can veto on its own, but only when its accuracy is under 500. A
                // less accurate first entry just counts as a failed comparison.
                if(i==0 && !isValid) {
                    if(localizedGeoLocationObj.getAccuracy()<ACCURACY_THRESHOLD){
                        return LOCATION_INVALID;
                    }
                }
                if(isValid) {
                    noOfValidLocations++;
                }
            }
            appLogging.log(LocationValidatorService.class, Level.INFO, "No. of valid locations - " + noOfValidLocations);
            return (noOfValidLocations>VALID_LOCATION_THRESHOLD)?LOCATION_VALID:LOCATION_INVALID;
        }
        return LOCATION_VALIDATION_INDETERMINED;
    }

    /**
     * Check if given location is a far off invalid location taking into account the previous locations
     * @param localizedGeoLocation location to check
     * @return true if more than one of today's invalid locations lies near the given location
     */
    private boolean isLocationInvalid(GeoLocation localizedGeoLocation) {
        Vector<GeoLocation> localizedGeoLocations = locationDatabaseOperation.getLatestInvalidLocations(context, LOCATION_COUNT_TO_COMPARE, INVALID_LOCATION_TIME_THRESHOLD);
        if(localizedGeoLocations!=null) {
            appLogging.log(LocationValidatorService.class, Level.INFO, "Localized GeoLocation size for invalid check - " + localizedGeoLocations.size());
            int validityCount = 0;
            for(GeoLocation localizedGeoLocationObj : localizedGeoLocations) {
                long time = localizedGeoLocationObj.getTime();
                boolean isTodaysDate = DateTimeUtility.isDateSame(new Date(time), new Date(System.currentTimeMillis()));
                if(isTodaysDate) {
                    double differenceBetweenDistance = GeoUtils.getDistanceBetweenLatLonPair(localizedGeoLocation.getLatitude(), localizedGeoLocation.getLongitude(), localizedGeoLocationObj.getLatitude(), localizedGeoLocationObj.getLongitude());
                    if(differenceBetweenDistance<INVALID_LOCATION_DISTANCE_THRESHOLD) {
                        validityCount++;
                    }
                }
            }
            appLogging.log(LocationValidatorService.class, Level.INFO, "No. of valid locations for invalidity check - " + validityCount);
            return (validityCount>1);
        }
        return false;
    }

    /**
     * Checks whether given current location is valid with respect to previous location
     * @param currentGeoLocation location to check
     * @param previousGeoLocation location to compare with
     * @return true if given location is valid else false if location is invalid
     */
    private synchronized boolean isValidLocation(GeoLocation currentGeoLocation, GeoLocation previousGeoLocation) {
        if(currentGeoLocation==null || previousGeoLocation==null) {
            return false;
        }
        double differenceBetweenDistance = GeoUtils.getDistanceBetweenLatLonPair(currentGeoLocation.getLatitude(), currentGeoLocation.getLongitude(), previousGeoLocation.getLatitude(), previousGeoLocation.getLongitude());
        long differenceBetweenTime = Math.abs(currentGeoLocation.getTime() - previousGeoLocation.getTime());
        double differenceBetweenTimeInMinutes = differenceBetweenTime/(60*1000.0);
        return (differenceBetweenDistance<=(differenceBetweenTimeInMinutes * DISTANCE_THRESHOLD_PER_MINUTE));
    }



    /**
     * Removes the updates of geolocation requests from the location provider
     */
    private void removeGPSLocationCallback() {
        if(locationProvider!=null) {
            locationProvider.removeLocationUpdateListener();
        }
    }


    /**
     * GPS data listener
     */
    private class GPSLocationListener implements LocationListener {

        private int locationValidation = -1;

        public GPSLocationListener(int locationValidation){
            this.locationValidation = locationValidation;
        }
        /**
         * A GPS fix is validated on its own and reported through updateLocation together with the
         * original location. A null fix falls back to the earlier verdict and stops the updates.
         */
        public void onLocationChanged(Location location) {
            appLogging.log(LocationValidatorService.class, Level.INFO, "GPS GeoLocation Listener : GeoLocation - " + location);
            if(location!=null) {
                GeoLocation localizedGeoLocationGPS = new GeoLocation(location.getProvider());
                localizedGeoLocationGPS.set(location);
                int valid = validateLocation(localizedGeoLocationGPS);
                if(locationValidationListener!=null) {
                    locationValidationListener.updateLocation(valid, localizedGeoLocationGPS, geoLocation);
                }
            } else {
                returnPreviousValidationState();
                removeGPSLocationCallback();
            }
        }

        /**
         * Return previous validation state to the listener
         */
        private void returnPreviousValidationState(){
            // -1 is only the field's initial value. It is reported as indeterminate.
            if(locationValidation==-1) {
                locationValidation = LOCATION_VALIDATION_INDETERMINED;
            }
            if(locationValidationListener!=null) {
                locationValidationListener.locationValidity(locationValidation, geoLocation);
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            appLogging.log(LocationValidatorService.class, Level.INFO, "GPS GeoLocation Listener onStatusChanged : Provider - " + provider + " :: status - " + status);
        }

        public void onProviderEnabled(String provider) {
            appLogging.log(LocationValidatorService.class, Level.INFO, "GPS GeoLocation Listener onProviderEnabled : Provider - " + provider);
        }

        /**
         * A disabled provider ends the wait the same way as a null fix: the earlier verdict is
         * reported and updates are removed.
         */
        public void onProviderDisabled(String provider) {
            appLogging.log(LocationValidatorService.class, Level.INFO, "GPS GeoLocation Listener onProviderDisabled : Provider - " + provider);
            returnPreviousValidationState();
            removeGPSLocationCallback();
        }
    }
}
