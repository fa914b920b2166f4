/*
 * Single-method callback through which a fetch hands over its resulting fix.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching;

import android.location.Location;

/**
 * The fix a fetch ends with; null when there is none.
 */
public interface LocationListener {

    void locationUpdate(Location location);
}
