/*
 * Callback contract for the repeated fixes a finder delivers while it runs as a service.
 */
package com.syrelio.application_location_manager.utils.base;

import android.location.Location;

/**
 * Fixes a finder reports in service mode, with its provider name and id.
 */
public interface LocationAsServiceListener {

	void serviceLocationUpdate(Location location, String provider, int providerId);
}
