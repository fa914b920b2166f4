/*
 * Turns each location-changed broadcast into three strings in the app's private shared-preferences
 * file, overwriting the previously stored fix.
 */
package com.syrelio.application_location_manager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.syrelio.application_location_manager.utils.ApplicationConstants;

/**
 * Receives the GPS and passive fixes CentralLocationFinder asks for, and keeps the last one where
 * CentralLocationFinder.getLastKnownLocation reads it.
 */
public class LocationChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The fix travels in the extra named by LocationManager.KEY_LOCATION_CHANGED, and an
        // intent without that extra yields null.
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        // An intent with no fix leaves the stored values untouched.
        if (location != null) {
            // Latitude and longitude are stored as decimal text from String.valueOf, so 51.5
            // becomes "51.5". All three values are written together by one apply(), which takes
            // effect in memory at once and reaches disk in the background.
            context.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
                    .putString(ApplicationConstants.LOCATION_PARAMETERS_LAT, String.valueOf(location.getLatitude()))
                    .putString(ApplicationConstants.LOCATION_PARAMETERS_LON, String.valueOf(location.getLongitude()))
                    .putString(ApplicationConstants.LOCATION_PARAMETERS_PROVIDER, location.getProvider())
                    .apply();
        }
    }
}
