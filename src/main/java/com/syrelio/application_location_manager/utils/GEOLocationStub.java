/*
 * Builds a JSON location request from the cell towers and Wi-Fi access points in a
 * GEOLocationRequest, posts it over HTTP, and turns the reply into a "lat,lng,accuracy" string for
 * the caller. The constructor registers this stub as the base class's network listener.
 * initialize() builds the body with getJSON() and starts a NetworkCommunicator. The communicator's
 * callbacks come back through onPreExecute, onPostExecute and onCancelled, which pass them to the
 * caller's NetworkProcessListener along with the metadata. Setup exceptions and rejected or
 * unparseable replies reach that listener as a null result.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;

import com.syrelio.application_location_manager.R;
import com.syrelio.application_location_manager.network.CommunicationResult;
import com.syrelio.application_location_manager.network.NetworkCommunicator;
import com.syrelio.application_location_manager.network.NetworkProcessListener;
import com.syrelio.application_location_manager.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.application_location_manager.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.logging.AppLogging;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GEOLocationStub extends BaseCommunicationModel implements
		BaseNetworkProcessListener {

	NetworkCommunicator networkCommunicator;
	GEOLocationRequest request;
	Context context;
	NetworkProcessListener networkProcessListener;
	Object metaData;
	private AppLogging appLogging = AppLogging.getInstance();
	private String geoAppId;
	private String geoAppKey;

	/**
	 * Calling setBaseNetworkProcessListener(this) routes the base class's network callbacks into
	 * this object. The communicator taken from super here is replaced when initialize() runs.
	 */
	public GEOLocationStub(Context context,	String geoAppId, String geoAppKey , GEOLocationRequest request , Object metadata, NetworkProcessListener networkProcessListener) {
		this.context = context;
		this.geoAppId = geoAppId ;
		this.geoAppKey = geoAppKey ;
		this.request = request;
		this.networkProcessListener = networkProcessListener;
		networkCommunicator = super.getNetworkCommunicator();
		this.metaData = metadata;
		super.setBaseNetworkProcessListener(this);
	}

	/**
	 * Wraps every field in one outer object under UNIFIED_LOCATION_REQUEST_OBJECT. On a
	 * JSONException it returns null, which initialize() treats as nothing to send.
	 */
	public String getJSON() {

		try {
			JSONObject finalRequest = new JSONObject();
			JSONObject json = new JSONObject();
			json.put(GEOLocationRequest.MCC, request.mcc);
			json.put(GEOLocationRequest.MNC, request.mnc);
			// A null radioType throws a NullPointerException here; it is not a JSONException, so
			// initialize()'s general catch reports it as a null result.
			json.put(GEOLocationRequest.RADIO_TYPE, request.radioType.toLowerCase());
			json.put(GEOLocationRequest.CARRIER, request.carrierName);
			json.put(GEOLocationRequest.ERROR_MARGIN, request.errorMargin);

			JSONObject jsonDestSubscriberIdentitiy = new JSONObject();
			jsonDestSubscriberIdentitiy.put(GEOLocationRequest.DEST_SUBSCRIBER_IDENTITY, request.destSubscriberIdentitiy);
			jsonDestSubscriberIdentitiy.put(GEOLocationRequest.LOCATABLE_ENTITY_TYPE, request.type);
			json.put(GEOLocationRequest.DEST_SUBSCRIBER_IDENTITY_OBJECT, jsonDestSubscriberIdentitiy);

			JSONArray cell_towers = new JSONArray();
			int i = 0;
			// cellTowers is read without a null check. An empty array still writes an empty tower
			// list. Each tower repeats the request-level mcc and mnc rather than carrying its own.
			for (i = 0; i < request.cellTowers.length; i++) {
				JSONObject tower = new JSONObject();

				tower.put(GEOLocationRequest.CellTower.CELL_ID, request.cellTowers[i].cellId);
				tower.put(GEOLocationRequest.CellTower.CELL_LAC, request.cellTowers[i].lac);
				tower.put(GEOLocationRequest.CellTower.CELL_MCC, request.mcc);
				tower.put(GEOLocationRequest.CellTower.CELL_MNC, request.mnc);
				tower.put(GEOLocationRequest.CellTower.CELL_SIGNAL_STRENGTH, request.cellTowers[i].signalStrength);

				cell_towers.put(tower);
			}
			json.put(GEOLocationRequest.CELL_TOWERS_ARRAY, cell_towers);

			// Unlike the tower list, the Wi-Fi key is left out entirely when the array is null or
			// empty.
			if (request.wifiAccessPoints != null && request.wifiAccessPoints.length > 0) {
				JSONArray wifis = new JSONArray();
				for (i = 0; i < request.wifiAccessPoints.length; i++) {
					JSONObject wifi = new JSONObject();
					wifi.put(GEOLocationRequest.WifiAccessPoint.WIFI_MAC_ADDRESS, request.wifiAccessPoints[i].macAddress);
					wifi.put(GEOLocationRequest.WifiAccessPoint.WIFI_SIGNAL_STRENGTH, request.wifiAccessPoints[i].signalStrength);
					wifis.put(wifi);
				}
				json.put(GEOLocationRequest.WIFI_ACCESS_POINTS_ARRAY, wifis);
			}

		
			finalRequest.put(GEOLocationRequest.UNIFIED_LOCATION_REQUEST_OBJECT, json);
			return finalRequest.toString();
		}
		catch (JSONException e) {
			appLogging.log(GEOLocationStub.class, e);
		}
		return null;
	}

	@Override
	public void initialize() {

		try {
			String jsonString = getJSON();
			AppLogging.getInstance().log( GEOLocationStub.class,Level.INFO, "JSON " + jsonString);
			// When getJSON() returned null, nothing is sent and the caller's listener is never
			// called.
			if (jsonString != null) {
				HashMap<String, String> json = new HashMap<String, String>();
				// The whole body travels as the single "json" entry that the communicator sends as
				// an HTTP JSON POST.
				json.put("json", jsonString);
				AppLogging.getInstance().log( GEOLocationStub.class,Level.INFO, "GEOLocation Request ----- " + json);
				networkCommunicator = new NetworkCommunicator( this,json,metaData, NetworkCommunicator.connection_types.HTTP_JSON_POST_CONNECTION);
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-type", "application/json");
				headers.put("appId", geoAppId);
				headers.put("appKey", geoAppKey);
				headers.put("X-API-Key", "YOUR_X_API_KEY");				
				// The URL is the three string resources joined in order: base URL, context path,
				// API path.
				String urlPath = context.getString(R.string.URL)+ context.getString(R.string.CONTEXT_PATH)+context.getString(R.string.API_UNIFIED_LOCATION);
				AppLogging.getInstance().log( GEOLocationStub.class,Level.INFO, "URL " + urlPath);
				// Only header names are logged, the values hold credentials
				AppLogging.getInstance().log( GEOLocationStub.class,Level.INFO, "Headers " + headers.keySet().toString());
				networkCommunicator.setHeaders(headers);
				networkCommunicator.execute(urlPath);

			}
		} catch (Exception e) {
			// Any exception during setup, including one thrown by the communicator, reaches the
			// caller as a null result.
			appLogging.log( GEOLocationStub.class, e);
			networkProcessListener.onPostExecute(null, metaData);
		}	
	}

	@Override
	public void onCancelled(Object metaData) {
		AppLogging.getInstance().log( GEOLocationStub.class,Level.INFO, "GEOLocation Response. OnCancelled ----- ");
		networkProcessListener.onCancelled(metaData);
	}

	@Override
	public void onPostExecute(String response, Object metaData) {
		AppLogging.getInstance().log( GEOLocationStub.class,Level.INFO, "GEOLocation Response ----- " + response);
		try {
			JSONObject mainObject = new JSONObject(response);
			if (mainObject.has("status")) {
				
				if (mainObject.getString("status").equals("success")) {
				
					// A result is produced only when status is "success" and code is 200. The
					// reply
					// {"status":"success","code":200,"location":{"lat":"12.5","lng":"77.6"},"accuracy":"30"}
					// yields "12.5,77.6,30". A missing location or accuracy key throws a
					// JSONException, which is also reported as null.
					if (mainObject.has("code") && mainObject.getInt("code") == 200) {
						JSONObject location = mainObject.getJSONObject("location");
						CommunicationResult communicationResult = new CommunicationResult();
						communicationResult.setSuccessOrError("SUCCESS");
						communicationResult.setSuccessMsg( location.getString("lat") + ","+ location.getString("lng")+"," + mainObject.getString("accuracy"));
						networkProcessListener.onPostExecute(communicationResult, metaData);
					} else {
						// A success without code 200 is reported as a null result too.
						networkProcessListener.onPostExecute(null, metaData);
					}
				}
				else {
					// Any status other than "success" gives a null result.
					networkProcessListener.onPostExecute(null, metaData);
				}
			} else {
				// So is a reply without a status.
				networkProcessListener.onPostExecute(null, metaData);
			}
			

		} catch (JSONException e) {
			appLogging.log( GEOLocationStub.class,e);
			networkProcessListener.onPostExecute(null, metaData);
		}
	}

	@Override
	public void onPreExecute(Object metaData) {
		AppLogging.getInstance().log( GEOLocationStub.class,Level.INFO, "GEOLocation Response. OnPreExecute ----- ");
		networkProcessListener.onPreExecute(metaData);
	}

}
