/*
 * Asks a device-side LocationComponent for a single fix and configures a GEOLocationFinder with
 * its own listener, then merges whatever the two report. Every result, including the null that a
 * device timeout produces, goes through locationReceived, which stores it in a map keyed by
 * source. Once both keys are present, it picks the fix with the smaller accuracy radius, or the
 * only non-null one, and hands it to the caller's listener. When only the device produced a fix,
 * that fix is also submitted to the server through SetLocationToMiddleWareStub. getLocation must
 * run before any callback arrives, because it creates the map and the device component.
 */
package com.syrelio.application_location_manager.fused_location_components.components;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.syrelio.application_location_manager.fused_location_components.listener.LocationComponentListener;
import com.syrelio.application_location_manager.fused_location_components.listener.PlayServiceConnectionListener;
import com.syrelio.application_location_manager.network.CommunicationResult;
import com.syrelio.application_location_manager.network.NetworkProcessListener;
import com.syrelio.application_location_manager.utils.GEOLocationFinder;
import com.syrelio.application_location_manager.utils.SetLocationToMiddleWareStub;
import com.syrelio.application_location_manager.utils.SubmitLocationRequest;
import com.syrelio.logging.AppLogging;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.apache.log4j.Level;

public class LocationComponentNew {
	/**
	 * Accuracy requested for the current getLocation call; it is passed to both sources.
	 */
	private float desiredAccuracy;
	private long locationTimeOut;
	private String geoAppKey;
	private String geoAppId;
	private Context context;
	/**
	 * Holds at most one entry per source key, and a null value still counts as an entry; it is
	 * recreated by each getLocation call.
	 */
	private HashMap<String, Location> locations;
	/**
	 * Map key for results from the device LocationComponent.
	 */
	private static final String LOCATION_SOURCE_DEVICE = "LOCATION_SOURCE_DEVICE";
	/**
	 * Map key for results from the GEOLocationFinder listener.
	 */
	private static final String LOCATION_SOURCE_MIDDLE_WARE = "LOCATION_SOURCE_MIDDLE_WARE";
	private LocationListener locationListener;
	private String destSubscriberIdentitiy;
	private String type;

	/**
	 * Connection events from the device component are received but ignored; only locations and
	 * timeouts matter here.
	 */
	private PlayServiceConnectionListener playServiceConnectionListener = new PlayServiceConnectionListener() {

		@Override
		public void onConnectionSuspended(int id) {
		}

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
		}

		@Override
		public void onConnected(Bundle bundle) {
		}
	};
	/**
	 * All three device callbacks record under the device key, and a timeout records null so that
	 * the merge can still finish without a device fix.
	 */
	private LocationComponentListener inDeviceLocationListener = new LocationComponentListener() {

		@Override
		public void onTimeOut() {
			locationReceived(null, LOCATION_SOURCE_DEVICE);
		}

		@Override
		public void lastLocation(Location location) {
			locationReceived(location, LOCATION_SOURCE_DEVICE);
		}

		@Override
		public void onLocationChanged(Location loc) {
			locationReceived(loc, LOCATION_SOURCE_DEVICE);
		}
	};
	/**
	 * Only location updates are recorded; provider and status events are ignored.
	 */
	private LocationListener unifiedLocationApiListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			locationReceived(location, LOCATION_SOURCE_MIDDLE_WARE);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};
	/**
	 * The result of the server submission is not inspected.
	 */
	private NetworkProcessListener setLocationToMiddleWareListener = new NetworkProcessListener() {

		@Override
		public void onPreExecute(Object metaData) {
		}

		@Override
		public void onPostExecute(CommunicationResult communicationResult,
								  Object metaData) {
		}

		@Override
		public void onCancelled(Object metaData) {
		}
	};
	/**
	 * Stays null until requestFromDeviceSources runs, which is why the removal methods check it.
	 */
	LocationComponent locationComponent = null;

	public LocationComponentNew(Context context, String geoAppId,
			String geoAppKey) {
		this.context = context;
		this.geoAppId = geoAppId;
		this.geoAppKey = geoAppKey;
	}

	/**
	 * Entry point for getting location.
	 * 
	 * @param desiredAccuracy
	 *            Accuracy that is expected.
	 * @param locationTimeOut
	 *            Timeout for the location request.
	 * @param desinationId
	 *            Id of the destination. Can be null.
	 * @param deviceType
	 *            Type of the device. Can be null.
	 * @param locationListener
	 *            Listener to which location can be sent.
	 */
	public void getLocation(float desiredAccuracy, long locationTimeOut,
			String desinationId, String deviceType, LocationListener locationListener) {

		this.desiredAccuracy = desiredAccuracy;
		this.locationTimeOut = locationTimeOut;
		this.locationListener = locationListener;
		this.destSubscriberIdentitiy = desinationId;
		this.type = deviceType;
		// A fresh map means results from an earlier request do not count toward this one's pair.
		locations = new HashMap<String, Location>();

		requestFromUnifiedLocationApi();
		requestFromDeviceSources();
	}

	/**
	 * Get the coordinates from the device sources.
	 */
	private void requestFromDeviceSources() {
		locationComponent = new LocationComponent(context);
		locationComponent
				.setPlayServiceConnectionListener(playServiceConnectionListener);
		locationComponent
				.setLocationComponentListener(inDeviceLocationListener);
		// The device component receives the same timeout and accuracy as the GEOLocationFinder.
		locationComponent.setTimeOut(locationTimeOut);
		locationComponent.setLocationAccuracy(desiredAccuracy);
		// Asks the device component for one fix rather than continuous updates.
		locationComponent.setSingleLocationFix(true);
		locationComponent.getLocation();
	}

	/**
	 * Get the coordinates from the network sources.
	 */
	private void requestFromUnifiedLocationApi() {
		// The accuracy is turned into text by concatenation, so 25.0f is passed as "25.0".
		GEOLocationFinder geoLocationFinder = new GEOLocationFinder(context,
				geoAppId, geoAppKey, desiredAccuracy + "", destSubscriberIdentitiy,
				type);
		geoLocationFinder.setLocationTimeOut(locationTimeOut);
		geoLocationFinder.setLocationListener(unifiedLocationApiListener);
	}

	/**
	 * Callback that will be called when a result arrives from either of the
	 * two sources.
	 * 
	 * @param location
	 *            location that is obtained.
	 * @param source
	 *            Source from which location was obtained.
	 */
	private void locationReceived(Location location, String source) {
		// A repeated result from the same source overwrites its entry, so the size stays 2 and the
		// merge below runs again.
		locations.put(source, location);
		// The merge waits until both sources have reported, even if one of them reported null.
		if (locations.size() == 2) {

			Location deviceLocation = locations.get(LOCATION_SOURCE_DEVICE);
			Location networkLocation = locations
					.get(LOCATION_SOURCE_MIDDLE_WARE);
			Location finalLocation = null;
			if (deviceLocation != null && networkLocation != null) {
				// Accuracy is a radius in metres, so the smaller value wins: a device fix of 12.0
				// and a network fix of 30.0 gives 12 > 30 false, and the device fix is chosen. A
				// tie also goes to the device.
				if (deviceLocation.getAccuracy() > networkLocation
						.getAccuracy()) {
					finalLocation = networkLocation;
				} else {
					finalLocation = deviceLocation;
				}
			} else if (deviceLocation != null) {
				finalLocation = deviceLocation;

				// The server is only updated in the device-only case.
				setLocationOnServer(deviceLocation);

			} else if (networkLocation != null) {
				finalLocation = networkLocation;
			}
			// If both entries are null, the listener is called with null.
			if (locationListener != null) {
				locationListener.onLocationChanged(finalLocation);
			}

		}
	}

	/**
	 * Submits the device location to the server when the unified location API
	 * returned no location.
	 * 
	 * @param deviceLocation
	 *            Device location information.
	 */
	private void setLocationOnServer(Location deviceLocation) {

		SubmitLocationRequest submitLocationRequest = null;
		// The pattern yields text such as 2000-01-01T10:00:00+0000, with the zone offset written
		// by Z.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		// Location.getTime is milliseconds since the epoch, which Timestamp takes directly.
		String timeStamp = df.format(new Timestamp(deviceLocation.getTime()));
		AppLogging.getInstance().log(LocationComponentNew.class, Level.INFO, timeStamp);
		submitLocationRequest = new SubmitLocationRequest(
				deviceLocation.getLatitude() + "",
				deviceLocation.getLongitude() + "", "", (int)deviceLocation.getAccuracy() + "",
				timeStamp, null, destSubscriberIdentitiy, type);
		SetLocationToMiddleWareStub setLocationToMiddleWareStub = new SetLocationToMiddleWareStub(
				context, geoAppId, geoAppKey, submitLocationRequest,
				setLocationToMiddleWareListener, "submit_location_metadata");
		// Starts the submission; the outcome arrives at setLocationToMiddleWareListener.
		setLocationToMiddleWareStub.initialize();
	}

	/**
	 * Removes location callbacks from the device sources.
	 */
	public void removeCallbacks() {
		// Before getLocation has been called there is no device component to clear.
		if (locationComponent != null) {
			locationComponent.removeCallbacks();
		}
	}

	/**
	 * Used for removing timeout callback
	 */
	public void removeTimeOutCallback() {
		if (locationComponent != null) {
			locationComponent.removeTimeOutCallback();
		}
	}
}
