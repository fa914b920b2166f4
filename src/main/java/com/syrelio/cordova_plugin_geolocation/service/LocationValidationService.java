package com.syrelio.cordova_plugin_geolocation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_validator.LocationValidationListener;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_validator.LocationValidatorService;
import com.syrelio.cordova_plugin_geolocation.database.location.LocationDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.network_service.LocationRequest;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 * Started by TrackingService once it has stored a fix. Until no stored fix is left unvalidated
 * (validity 0), it takes the oldest, validates it (when validateLocations is on; otherwise it
 * counts as valid), stores the validity, sets the last location and reference point (when
 * computeReferenceLocations is on), queues it for upload and starts geofencing when the rules
 * allow; then it stops.
 */
public class LocationValidationService extends Service implements LocationValidationListener {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        validateNext();
        return START_NOT_STICKY;
    }

    private void validateNext() {
        GeoLocation geoLocation = LocationDatabaseOperation.getInstance().getInvalidatedLocation(this);
        if (geoLocation == null) {
            appLogging.log(LocationValidationService.class, Level.INFO, "No location left to validate");
            stopSelf();
        } else if (new SettingsSharedPreferences(this).getBoolean("validateLocations", ApplicationConstants.DEFAULT_VALIDATE_LOCATIONS)) {
            new LocationValidatorService(this, geoLocation, this, false).startValidation();
        } else {
            locationValidity(LocationValidatorService.LOCATION_VALID, geoLocation);
        }
    }

    @Override
    public void locationValidity(int validity, GeoLocation geoLocation) {
        appLogging.log(LocationValidationService.class, Level.INFO, "Location validity - " + validity + " for row id - " + geoLocation.getDbRowId());
        geoLocation.setLocationValidity(validity);
        LocationDatabaseOperation locationDatabaseOperation = LocationDatabaseOperation.getInstance();
        if (new SettingsSharedPreferences(this).getBoolean("computeReferenceLocations", ApplicationConstants.DEFAULT_COMPUTE_REFERENCE_POINTS)) {
            locationDatabaseOperation.performRequiredActions(this, geoLocation);
        } else {
            locationDatabaseOperation.updateLocation(this, geoLocation);
        }
        new LocationRequest(this).syncLocationRequest(geoLocation);
        if (new TrackingRules(this).continueGeofencing()) {
            ApplicationUtils.checkAndStartGeofenceService(this);
        }
        validateNext();
    }

    /**
     * A fresh GPS fix stands in for the stored one, in its row.
     */
    @Override
    public void updateLocation(int validity, GeoLocation gpsLocation, GeoLocation originalLocation) {
        gpsLocation.setDbRowId(originalLocation.getDbRowId());
        locationValidity(validity, gpsLocation);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
