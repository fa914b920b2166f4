/*
 * Front end that turns fence data into a GeoFence check and adjusts tracking-related preferences.
 * checkGeofence builds a fence Location, starts a GeoFence whose results reach
 * geofenceValidatorListener through geofenceListener, and records in default shared preferences
 * whether the default location is within 1000 m. checkAndUpdateFrequencyForProximity scans
 * circular fences and writes either proximity or normal tracking interval and distance settings.
 * It depends on the static geofence field, so it does nothing until some checkGeofence call in the
 * process has created a GeoFence.
 */
package com.syrelio.cordova_plugin_geolocation.geofence.geofence_validator;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.geofence.Coordinates;
import com.syrelio.cordova_plugin_geolocation.geofence.Geofences;
import com.syrelio.cordova_plugin_geolocation.geofence.component.GeoFence;
import com.syrelio.cordova_plugin_geolocation.geofence.constants.Constants;
import com.syrelio.cordova_plugin_geolocation.geofence.listeners.GeoFenceListener;
import com.syrelio.cordova_plugin_geolocation.geofence.model.GeoFenceRequest;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;

import org.apache.log4j.Level;

public class GeofenceValidator {
    private AppLogging appLogging = AppLogging.getInstance();
    private Context context;
    private GeofenceValidatorListener geofenceValidatorListener;
    /**
     * Static, shared by all validators and replaced by each checkGeofence call;
     * checkAndUpdateFrequencyForProximity only tests it for null.
     */
    private static GeoFence geofence;

    public static final String ERROR_MESSAGE_INVALID_GEOFENCE_OBJECT = "Invalid geofence object";
    /**
     * Reported through onError together with ERROR_MESSAGE_INVALID_GEOFENCE_OBJECT when
     * checkGeofence receives a null fence object.
     */
    public static final int ERROR_CODE_INVALID_GEOFENCE_OBJECT = 100;

    public GeofenceValidator(Context context) {
        this.context = context;
    }

    public GeofenceValidator(Context context, GeofenceValidatorListener geofenceValidatorListener) {
        this(context);
        this.geofenceValidatorListener = geofenceValidatorListener;
    }

    public void setGeofenceValidatorListener(GeofenceValidatorListener geofenceValidatorListener) {
        this.geofenceValidatorListener = geofenceValidatorListener;
    }

    /**
     * A null fence object yields onError and nothing else. Otherwise the GeoFence check runs first
     * and the preference update follows. The update happens only when defaultLocation is non-null.
     */
    public void checkGeofence(GeofenceObject geofenceObject, GeoLocation defaultLocation) {
        if (geofenceObject == null) {
            if (geofenceValidatorListener != null) {
                geofenceValidatorListener.onError(ERROR_CODE_INVALID_GEOFENCE_OBJECT, ERROR_MESSAGE_INVALID_GEOFENCE_OBJECT);
            }
        } else {
            Location location = new Location("Geofence");
            location.setLatitude(geofenceObject.latitude);
            location.setLongitude(geofenceObject.longitude);
            // The fence radius goes into the accuracy field, where GeoFenceCore reads it.
            location.setAccuracy(geofenceObject.accuracy);
            appLogging.log(GeofenceValidator.class, Level.INFO, "Name - " + geofenceObject.place + "  Address - " + geofenceObject.place);
            GeoFenceRequest geoFenceRequest = new GeoFenceRequest();
            geoFenceRequest.setGeoFencePoint(location);
            geoFenceRequest.setPlace(geofenceObject.place);
            // Without a default location, GeoFence requests a fresh fix instead of testing a given
            // one.
            if (defaultLocation != null) {
                geoFenceRequest.setDefaultLocation(defaultLocation);
            }
            geofence = new GeoFence(geoFenceRequest, geofenceListener, context);
            // With a usable default location, the result reaches the listener during this call;
            // otherwise it arrives later from the asynchronous fetch.
            geofence.checkForGeoFenceFromCurrentLocation();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if(defaultLocation != null){
                double distanceMeters = location.distanceTo(geoFenceRequest.getDefaultLocation());
                appLogging.log(GeofenceValidator.class, Level.INFO, "calculated  distance from GeoPoint in meters" + distanceMeters);
                // The test is strict: 999 m stores true, while exactly 1000 m stores false. commit
                // writes synchronously before the method returns.
                if (distanceMeters < 1000) {
                    Boolean isPrefUpdated = preferences.edit().putBoolean("IS_LOCATION_TRACKING_WITH_HIGH_FREQUENCY", true).commit();
                    appLogging.log(GeofenceValidator.class, Level.INFO, "GeoPoint distance is less than 1000 meters");
                } else {
                    Boolean isPrefUpdated = preferences.edit().putBoolean("IS_LOCATION_TRACKING_WITH_HIGH_FREQUENCY", false).commit();
                    appLogging.log(GeofenceValidator.class, Level.INFO, "GeoPoint distance is grater than 1000 meters");
                }
            }
        }
    }

    /**
     * For each circular fence, the fence radius plus the proximity distance sets an outer ring.
     * Example: radius 100 and proximity 200 give 300; a distance of 250 yields diff -50, so
     * proximity settings are written and the method returns. A distance of 350 yields 50, so
     * normal settings are written and the scan continues. The first fence within range wins. Null
     * entries, non-circular fences and a null lastLocation leave the preferences untouched.
     */
    public void checkAndUpdateFrequencyForProximity(ArrayList<Geofences> geofenceList, GeoLocation lastLocation) {
        appLogging.log(GeofenceValidator.class, Level.INFO, "inside checkAndUpdateFrequencyForProximity() : last Location - " + lastLocation);
        if(geofence!= null) {
            SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
            float proximityAlertDistanceInMeters = settingsSharedPreferences.getFloat("alertProximityDistance", ApplicationConstants.DEFAULT_ALERT_PROXIMITY_DISTANCE);
            long proximityAlertLocationInterval = settingsSharedPreferences.getLong("alertProximityLocationInterval", ApplicationConstants.DEFAULT_ALERT_PROXIMITY_LOCATION_INTERVAL);
            // Falls back to 10 * 60 * 1000 = 600000 ms, ten minutes, when no interval is stored.
            long normalLocationInterval = settingsSharedPreferences.getLong("locFrequencyInterval", 10 * 60 * 1000);
            int normalLocationDistance = settingsSharedPreferences.getInt("locationDistanceThreshold", ApplicationConstants.DEFAULT_LOCATION_THRESHOLD_DISTANCE);

            appLogging.log(GeofenceValidator.class, Level.INFO, "inside checkAndUpdateFrequencyForProximity() : proximityDistance is - " + proximityAlertDistanceInMeters);
            appLogging.log(GeofenceValidator.class, Level.DEBUG, "inside checkAndUpdateFrequencyForProximity() : proximityLocationInterval - " + proximityAlertLocationInterval + " AND normalLocationInterval - " + normalLocationInterval);

            // geofenceList must be non-null, since size() is called on it here.
            appLogging.log(GeofenceValidator.class, Level.DEBUG, "inside checkAndUpdateFrequencyForProximity() : Items in geofence list - " + geofenceList.size());
            for (Geofences places : geofenceList) {
                if (places != null) {
                    appLogging.log(GeofenceValidator.class, Level.DEBUG, "inside checkAndUpdateFrequencyForProximity() : Checking for places - " + places.toString());
                    double radiusOfArea = places.getRadius() + proximityAlertDistanceInMeters;
                    appLogging.log(GeofenceValidator.class, Level.INFO, "inside checkAndUpdateFrequencyForProximity() : places radius in meters - " + places.getRadius());
                    appLogging.log(GeofenceValidator.class, Level.INFO, "inside checkAndUpdateFrequencyForProximity() : places proximity in meters - " + radiusOfArea);

                    ArrayList<Coordinates> coordinatesArrayList = places.getCoordinates();
                    appLogging.log(GeofenceValidator.class, Level.INFO, "inside checkAndUpdateFrequencyForProximity() : places co-ordinates - " + coordinatesArrayList.toString());
                    int type = places.getType();
                    if (type == Constants.GeoFenceType.CIRCULAR) {
                        // A circular fence uses its first coordinate as the centre, with X parsed
                        // as latitude and Y as longitude. An empty list throws
                        // IndexOutOfBoundsException, and a non-numeric string throws
                        // NumberFormatException.
                        Coordinates coordinates = coordinatesArrayList.get(0);
                        appLogging.log(GeofenceValidator.class, Level.INFO, "Considering actual location for places proximity for place displayable id - Name - " + places.getName());
                        Location geofenceObject = new Location("Geofence");
                        geofenceObject.setLatitude(Double.parseDouble(coordinates.getX()));
                        geofenceObject.setLongitude(Double.parseDouble(coordinates.getY()));
                        geofenceObject.setAccuracy(places.getRadius());
                        appLogging.log(GeofenceValidator.class, Level.DEBUG, "inside checkAndUpdateFrequencyForProximity() : location object found is - " + geofenceObject.toString());
                        if(lastLocation != null) {
                            double distance = geofenceObject.distanceTo(lastLocation);
                            appLogging.log(GeofenceValidator.class, Level.DEBUG, "inside checkAndUpdateFrequencyForProximity() : Distance found - " + distance);
                            double diff = distance - radiusOfArea;
                            appLogging.log(GeofenceValidator.class, Level.DEBUG, "inside checkAndUpdateFrequencyForProximity() : Difference Calculated - " + diff);
                            // Inclusive bound: a location exactly on the outer ring counts as near
                            // and gets a zero distance threshold with the proximity interval.
                            if (diff <= 0) {
                                settingsSharedPreferences.putInt("locThresholdDistance", 0);
                                settingsSharedPreferences.putLong("frequencyInterval", proximityAlertLocationInterval);
                                // Stops the scan, so later fences cannot overwrite the proximity
                                // settings.
                                return;
                            } else {
                                settingsSharedPreferences.putInt("locThresholdDistance", normalLocationDistance);
                                settingsSharedPreferences.putLong("frequencyInterval", normalLocationInterval);
                            }
                        }

                    }
                }
            }
        }
        else{
            appLogging.log(GeofenceValidator.class,Level.ERROR,"geofence is null in checkAndUpdateFrequencyForProximity()");
        }
    }

    /**
     * Relays GeoFence results to geofenceValidatorListener and drops them while no listener is
     * set.
     */
    private GeoFenceListener geofenceListener = new GeoFenceListener() {
        @Override
        public void onGeoFenceReceived(int alertStatus, Location location) {
            if (geofenceValidatorListener != null) {
                geofenceValidatorListener.onGeoFenceReceived(alertStatus, location);
            }
        }
    };


}
