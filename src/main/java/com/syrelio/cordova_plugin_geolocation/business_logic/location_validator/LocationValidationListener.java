/*
 * Callback contract that reports a validity code with the checked fix, or a code with a GPS fix
 * next to the original fix.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic.location_validator;

import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;

/**
 * Results of validating a stored fix.
 */
public interface LocationValidationListener {

    void locationValidity(int validity, GeoLocation geoLocation);

    void updateLocation(int validity, GeoLocation gpsLocation, GeoLocation originalLocation);
}
