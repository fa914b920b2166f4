/*
 * Maps provider ids from ApplicationConstants to new finder objects and back. getLocationProvider
 * builds a fresh finder for an id, and the static getLocationProviderConstant recovers the id from
 * a finder's class. The two mappings must stay in step, so a finder added to one switch needs a
 * matching branch in the other.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;

import com.syrelio.application_location_manager.utils.base.LocationProviders;

/**
 * Makes the location finder for an ApplicationConstants provider id, and gives a finder's id back.
 */
public class LocationProviderFactory {

	/**
	 * Passed to every finder this factory builds.
	 */
	private Context context;

	public LocationProviderFactory(Context context) {
		this.context = context;
	}

	/**
	 * Returns null for an id with no finder (MLP_PROVIDER is not built).
	 */
	public LocationProviders getLocationProvider(int providerId) {
		// Each call returns a new finder and nothing is cached, so two calls with the same id give
		// two independent objects.
		switch (providerId) {
			case ApplicationConstants.GPS_PROVIDER:
				return new GPSLastLocationFinder(context);
			case ApplicationConstants.NETWORK_PROVIDER:
				return new NetworkLocationFinder(context);
			case ApplicationConstants.PASSIVE_PROVIDER:
				return new PassiveLocationFinder(context);
			case ApplicationConstants.CELL_ID_PROVIDER:
				return new CellIDLocationFinder(context);
			case ApplicationConstants.MOCK_LOCATION_PROVIDER:
				return new MockLocationFinder(context);
			case ApplicationConstants.TRAIL_LOCATION_PROVIDER:
				return new TrailLocationProvider(context);
			default:
				return null;
		}
	}

	/**
	 * The id the finder reports with its fixes, or -1 for an unknown finder.
	 */
	public static int getLocationProviderConstant(LocationProviders locationProviders) {
		// The instanceof checks run in this order, so a subclass of one finder would report its
		// parent's id.
		if (locationProviders instanceof GPSLastLocationFinder) {
			return ApplicationConstants.GPS_PROVIDER;
		} else if (locationProviders instanceof NetworkLocationFinder) {
			return ApplicationConstants.NETWORK_PROVIDER;
		} else if (locationProviders instanceof PassiveLocationFinder) {
			return ApplicationConstants.PASSIVE_PROVIDER;
		} else if (locationProviders instanceof CellIDLocationFinder) {
			return ApplicationConstants.CELL_ID_PROVIDER;
		} else if (locationProviders instanceof MockLocationFinder) {
			return ApplicationConstants.MOCK_LOCATION_PROVIDER;
		} else if (locationProviders instanceof TrailLocationProvider) {
			return ApplicationConstants.TRAIL_LOCATION_PROVIDER;
		}
		return -1;
	}
}
