/*
 * Obtains the device location from a remote location service over HTTP instead of from the
 * platform location manager. prepareRequestData builds request parameters from the phone's line
 * number or a fallback identifier, and performRequest sends them through NetworkCommunicator. The
 * JSON reply arrives in onPostExecute, which turns it into a Location (or null on any error) and
 * hands it to whatever listener activeLocationListener holds at that moment. In single-update mode
 * that is a wrapper that forwards once and then tears everything down. In service mode it forwards
 * to a LocationAsServiceListener and clears networkCommunicator so the repeating runnable can send
 * the next request.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.syrelio.application_location_manager.network.NetworkCommunicator;
import com.syrelio.application_location_manager.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.application_location_manager.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

public class MLPLocationProvider extends LocationProviders implements
		BaseNetworkProcessListener {

	public static final String MLP = "mlp";

	private final Context context;
	private final LocationManager locationManager;

	public static final String TAG = "MLPLocationProvider";

	/**
	 * The request URL is applicationBaseUrl + contextPath + serverController + ".json"; with the
	 * base left at "" the executed URL is "v3/getLocation.json".
	 */
	private String serverController = "getLocation";
	private String contextPath = "v3/";
	private String applicationBaseUrl = "";

	/**
	 * Assigned in setLocationServiceActions before locationForService becomes the active listener,
	 * so locationForService can call it without a null check.
	 */
	protected LocationAsServiceListener locationAsServiceListener;
	/**
	 * Holds the request in flight; in service mode a null value means no request is running, which
	 * is what performMLPActions checks before sending another.
	 */
	private NetworkCommunicator networkCommunicator;
	private HashMap<String, String> parameters;

	/**
	 * Target of every result from onPostExecute and of the timeout runnable; holds
	 * singleUpdateListener or locationForService, whichever setup method ran last.
	 */
	protected LocationListener activeLocationListener;
	/**
	 * The caller's listener in single-update mode; set to null by removeLocationUpdateListener,
	 * after which the wrapper forwards nothing.
	 */
	protected LocationListener singleUpdateLocationListener;

	private static final String REQ_PARAM_SOURCE_NUMBER = "srcNumber";
	private static final String REQ_PARAM_DESTINATION_NUMBER = "destNumber";
	private static final String REQ_PARAM_TAG_AGE_OF_LOCATION = "ageOfLocation";
	private static final String REQ_PARAM_TAG_FORMAT = "format";
	private static final String REQ_PARAM_TAG_PRIORITY = "priority";
	private static final String REQ_PARAM_NUMBER_TYPE = "type";
	
	private static final String RESPONSE_TAG_LOCATE_RESPONSE = "locateResponse";
	private static final String RESPONSE_TAG_LATITUDE = "latitude";
	private static final String RESPONSE_TAG_LONGITUDE = "longitude";
	private static final String RESPONSE_TAG_ADDRESS = "address";
	private static final String RESPONSE_TAG_DESTINATION_NUMBER = "destMsisdn";
	private static final String RESPONSE_TAG_AGE_OF_LOCATION = "ageOfLocation";
	private static final String RESPONSE_TAG_ERROR = "error";
	private static final String RESPONSE_TAG_ERROR_MESSAGE = "errorMessage";
	private static final String RESPONSE_TAG_ERROR_CODE = "errorCode";

	public static final String RESPONSE_FORMAT_XML = "xml";
	public static final String RESPONSE_FORMAT_JSON = "json";

	/**
	 * Sent as decimal strings in the request; prepareRequestData always uses PRIORITY_HIGH, sent
	 * as "2".
	 */
	public static final int PRIORITY_EMERGENCY = 1;
	public static final int PRIORITY_HIGH = 2;
	public static final int PRIORITY_MEDIUM = 3;
	public static final int PRIORITY_LOW = 4;

	/**
	 * Tells the server which kind of identifier destNumber carries, following the fallback order
	 * in prepareRequestData.
	 */
	public static final int DEST_NUMBER_TYPE_MSISDN = 1;
	public static final int DEST_NUMBER_TYPE_IMEI = 2;
	public static final int DEST_NUMBER_TYPE_IMSI = 3;

	/**
	 * Passed to NetworkCommunicator and returned in its callbacks, so onPostExecute and
	 * onCancelled act only on replies to this class's own requests.
	 */
	private static final String MLP_REQUEST_METADATA = "MLP_REQUEST";
	
	/**
	 * Milliseconds before a single-update request gives up and reports null; read when
	 * setLocationListener posts the timeout.
	 */
	private long TIME_OUT = 10000;

	private AppLogging appLogging = AppLogging.getInstance();
	
	// *********** Location as service **********

	private boolean isServiceActive;

	// Repeating delay
	private long serviceDelay;

	// Handler for scheduling the request
	Handler schedulerHandler = new Handler();

	private Runnable cellIDRequest;

	/**
	 * Posted TIME_OUT ms after a single request; a null location sent through singleUpdateListener
	 * also runs removeLocationUpdateListener. A real answer arriving first removes this callback
	 * before it fires.
	 */
	Runnable stopLocationUpdateProcess = new Runnable() {

		@Override
		public void run() {
			if (activeLocationListener != null)
				activeLocationListener.onLocationChanged((Location) null);
		}
	};

	// Repeatedly performing the MLP request for the service based actions
	Runnable performMLPActions = new Runnable() {

		@Override
		public void run() {
			// A request is sent only when the previous one has finished, because
			// locationForService sets networkCommunicator to null after each callback; a tick that
			// finds a request still in flight just reschedules.
			if (networkCommunicator == null) {
				prepareRequestData();
				performRequest();
			}

			// Scheduling the Pilot Actions at the interval - interval.
			schedulerHandler.postDelayed(this, serviceDelay);
		}

	};

	public MLPLocationProvider(Context context) {
		this.context = context;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public Location getLastKnownLocation() {
		// No location is cached, so callers must wait for a listener callback.
		return null;
	}

	/**
	 * Active only once as it replaces the every registered listener
	 */
	@Override
	public void setLocationListener(LocationListener listener) {
		// The caller's listener is not called directly: results pass through singleUpdateListener,
		// which forwards the first result (real or null) and then cleans up.
		this.singleUpdateLocationListener = listener;
		activeLocationListener = singleUpdateListener;
		if (MLP != null) {
			prepareRequestData();
			performRequest();

			// Stop the location update process if MLP not found after certain
			// time
			schedulerHandler.postDelayed(stopLocationUpdateProcess,
					TIME_OUT);
		}
	}

	/**
	 * Builds the request parameters from the device's line number, falling back
	 * to a device identifier and then the subscriber id.
	 */
	private void prepareRequestData() {
		// Getting destination number
		TelephonyManager telemamanger = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Fallback order: line number (type 1), then device id (type 2), then subscriber id (type
		// 3). For example, a line number of "  " trims to "" and the device id is tried next.
		String destinationNumber = telemamanger.getLine1Number();
		int destNumberType = DEST_NUMBER_TYPE_MSISDN;
		if (destinationNumber == null || destinationNumber.trim().equals("")) {
			destinationNumber = telemamanger.getDeviceId();
			destNumberType = DEST_NUMBER_TYPE_IMEI;
			if (destinationNumber == null || destinationNumber.trim().equals("")) {
				destinationNumber = telemamanger.getSubscriberId();
				destNumberType = DEST_NUMBER_TYPE_IMSI;
			}
		}
		// All three sources can be empty; then parameters keeps its previous value and the active
		// listener immediately receives null.
		if(destinationNumber != null && !destinationNumber.trim().equals("")) {
			// Setting up the parameters
			parameters = new HashMap<String, String>();
			parameters.put(REQ_PARAM_SOURCE_NUMBER, "3245");
			parameters.put(REQ_PARAM_DESTINATION_NUMBER, destinationNumber);
			// An age of 0 is sent as "0"; the priority constant is sent as "2".
			parameters.put(REQ_PARAM_TAG_AGE_OF_LOCATION, String.valueOf(0));
			parameters.put(REQ_PARAM_TAG_PRIORITY, String
					.valueOf(PRIORITY_HIGH));
			parameters.put(REQ_PARAM_NUMBER_TYPE, String
					.valueOf(destNumberType));
		} else if(activeLocationListener != null){
			activeLocationListener.onLocationChanged((Location) null);
		}
	}

	/**
	 * Perform the Request
	 */
	private void performRequest() {
		// The model has an empty initialize; it only carries this class as the process listener,
		// so NetworkCommunicator calls back onPostExecute and onCancelled here.
		BaseCommunicationModel mBaseCommunicationModel = new BaseCommunicationModel() {

			@Override
			public void initialize() {
			}

		};
		mBaseCommunicationModel.setBaseNetworkProcessListener(this);

		// Each call creates a new communicator and overwrites the field, which single-update
		// cleanup and the service listener later cancel and clear.
		networkCommunicator = new NetworkCommunicator(mBaseCommunicationModel,
				parameters, MLP_REQUEST_METADATA,
				NetworkCommunicator.connection_types.HTTP_GET_CONNECTION);

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("appId", "YOUR_APP_ID"); // TODO : Hardcoded
																// value
		headers.put("appKey", "YOUR_APP_KEY"); // TODO : Hardcoded
																// value
		networkCommunicator.setHeaders(headers);

		networkCommunicator.execute(new String[] { applicationBaseUrl
				+ contextPath + serverController + 
				 ".json" 
		});
	}

	/**
	 * Setting the timeout
	 */
	@Override
	public void setLocationTimeOut(long timeout) {
		// Affects only timeouts posted after this call, since setLocationListener reads TIME_OUT
		// when it schedules stopLocationUpdateProcess.
		TIME_OUT = timeout;
	}

	@Override
	public void removeLocationUpdateListener() {
		// Cancels the request, drops the caller's listener and removes the pending timeout;
		// activeLocationListener is left as is, so a late reply reaches the wrapper but goes no
		// further.
		if (networkCommunicator != null) {
			networkCommunicator.cancel(true);
		}
		singleUpdateLocationListener = null;

		schedulerHandler.removeCallbacks(stopLocationUpdateProcess);
		// The repeating service runnable is removed only once service mode has been started.
		if (isServiceActive)
			schedulerHandler.removeCallbacks(performMLPActions);
	}

	/**
	 * for service based actions
	 */
	@Override
	public void setLocationServiceActions(
			LocationAsServiceListener serviceListener, long delay) {
		this.locationAsServiceListener = serviceListener;
		// From here on, replies go to the service listener instead of a single-update caller.
		this.activeLocationListener = this.locationForService;
		this.serviceDelay = delay;
		this.isServiceActive = true;

		// The first request is sent at once; the repeating runnable first runs after 2 * delay,
		// e.g. delay 30000 gives a first tick at 60000 ms and then one every 30000 ms.
		prepareRequestData();
		performRequest();

		schedulerHandler.postDelayed(performMLPActions, 2 * delay);
	}

	/**
	 * Provided the MLP Location
	 */
	@Override
	public String getLocationProvider() {
		return MLP;
	}

	@Override
	public void removeLocationAsServiceListener() {
		// Stops only the repetition; a request already in flight still delivers its result.
		schedulerHandler.removeCallbacks(performMLPActions);
	}

	/**
	 * Wrapper used in single-update mode: it forwards status and provider events to the caller,
	 * and on any location, including the null from timeout or error, forwards it and then cleans
	 * up.
	 */
	LocationListener singleUpdateListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (singleUpdateLocationListener != null) {
				singleUpdateLocationListener.onStatusChanged(provider, status,
						extras);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (singleUpdateLocationListener != null) {
				singleUpdateLocationListener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (singleUpdateLocationListener != null) {
				singleUpdateLocationListener.onProviderDisabled(provider);
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			if (singleUpdateLocationListener != null) {
				singleUpdateLocationListener.onLocationChanged(location);
			}
			// Removing the timeout here keeps the caller from receiving a second, null location
			// after a real one.
			removeLocationUpdateListener();
		}
	};

	// Listener for service actions
	LocationListener locationForService = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Status and provider events only release the communicator, which lets the next
			// scheduled tick send a new request.
			if (networkCommunicator != null) {
				networkCommunicator.cancel(true);
				networkCommunicator = null;
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (networkCommunicator != null) {
				networkCommunicator.cancel(true);
				networkCommunicator = null;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (networkCommunicator != null) {
				networkCommunicator.cancel(true);
				networkCommunicator = null;
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			// The location may be null when the request failed; clearing networkCommunicator
			// afterwards is what lets performMLPActions send the next request.
			locationAsServiceListener.serviceLocationUpdate(location, MLP, 5);
			
			if (networkCommunicator != null) {
				networkCommunicator.cancel(true);
				networkCommunicator = null;
			}
		}
	};

	@Override
	public void onPostExecute(String result, Object metaData) {

		// Replies carrying any other metadata are ignored.
		if (metaData != null && metaData instanceof String) {
			String request = (String) metaData;
			if (metaData.equals(MLP_REQUEST_METADATA)) {
				AppLogging.getInstance().log(
						MLPLocationProvider.class, Level.INFO, "Response MLP - " + result);
				// A null or blank body is reported to the active listener as a null location.
				if (result != null && !result.trim().equals("")) {
					try {
						// Reading Location data
						JSONObject locateResponseObj;
						JSONObject jsonObject = new JSONObject(result);
						// Outcomes: no locateResponse gives null, an errorCode gives null, and
						// non-blank latitude and longitude give a Location; e.g.
						// {"locateResponse":{"latitude":"12.5","longitude":"77.6"}} yields
						// provider "mlp" at 12.5, 77.6.
						if (jsonObject
								.has(MLPLocationProvider.RESPONSE_TAG_LOCATE_RESPONSE)) {
							locateResponseObj = jsonObject
									.getJSONObject(MLPLocationProvider.RESPONSE_TAG_LOCATE_RESPONSE);
							if (locateResponseObj
									.has(MLPLocationProvider.RESPONSE_TAG_ERROR_CODE)) {
								// there is some error
								if (activeLocationListener != null) {
									activeLocationListener
											.onLocationChanged((Location) null);
								}
							} else {
								// getString throws JSONException when a key is absent, which the
								// catch below turns into a null location.
								String latitude = locateResponseObj
										.getString(MLPLocationProvider.RESPONSE_TAG_LATITUDE);
								String longitude = locateResponseObj
										.getString(MLPLocationProvider.RESPONSE_TAG_LONGITUDE);
								if (latitude != null && longitude != null
										&& !latitude.trim().equals("")
										&& !longitude.trim().equals("")) {
									Location location = new Location(
											MLPLocationProvider.MLP);
									location.setLatitude(Double
											.parseDouble(latitude));
									location.setLongitude(Double
											.parseDouble(longitude));
									// The fix is stamped with the time the reply was processed;
									// the server's ageOfLocation is not read.
									location
											.setTime(System.currentTimeMillis());
									if (activeLocationListener != null) {
										activeLocationListener
												.onLocationChanged(location);
									}
								} else {
									if (activeLocationListener != null) {
										activeLocationListener
												.onLocationChanged((Location) null);
									}
								}
							}
						} else {
							if (activeLocationListener != null) {
								activeLocationListener.onLocationChanged((Location) null);
							}
						}
					} catch (JSONException e) {
						// A malformed reply is logged and reported as a null location, so the
						// caller still gets an answer.
						appLogging.log(MLPLocationProvider.class, e);
						if (activeLocationListener != null) {
							activeLocationListener.onLocationChanged((Location) null);
						}
					}

				} else {
					if (activeLocationListener != null) {
						activeLocationListener.onLocationChanged((Location) null);
					}
				}
			}
		}
	}

	@Override
	public void onCancelled(Object metaData) {
		// Only logs; no listener is notified, so a cancelled request produces no callback.
		if (metaData != null && metaData instanceof String) {
			String request = (String) metaData;
			if (metaData.equals(MLP_REQUEST_METADATA)) {
				AppLogging.getInstance().log(MLPLocationProvider.class, Level.INFO, "In onCancelled");
			}
		}
	}

	@Override
	public void onPreExecute(Object metaData) {

	}

}
