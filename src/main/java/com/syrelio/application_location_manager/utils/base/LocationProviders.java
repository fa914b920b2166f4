/*
 * Abstract base that every finder extends. Its public fields hold acceptance settings that callers
 * set on a finder before starting either mode. Each start method has its own remove method, so the
 * single-fix mode and the service mode are stopped separately.
 */
package com.syrelio.application_location_manager.utils.base;

import android.location.Location;
import android.location.LocationListener;

/**
 * Base of the location finders: a single fix through setLocationListener and
 * setLocationTimeOut, or fixes as a service through setLocationServiceActions.
 */
public abstract class LocationProviders {

	/** Accuracy in metres a fix must reach; -1 accepts any fix. */
	public Double accuracyAccepted = -1.0;

	/** How old, in ms, a last known fix may be to stand in for a new one; -1 turns that off. */
	public long lastKnownLocationAge = -1;

	/** In service mode, stop after the first accepted fix (or the time-out with null). */
	public boolean defaultTimeoutRequired;

	public abstract Location getLastKnownLocation();

	public abstract void setLocationListener(LocationListener locationListener);

	public abstract void setLocationTimeOut(long timeOut);

	/**
	 * Undoes setLocationListener and setLocationTimeOut; the service-mode counterpart is
	 * removeLocationAsServiceListener.
	 */
	public abstract void removeLocationUpdateListener();

	public abstract void setLocationServiceActions(LocationAsServiceListener locationAsServiceListener, long delay);

	public abstract void removeLocationAsServiceListener();

	public abstract String getLocationProvider();
}
