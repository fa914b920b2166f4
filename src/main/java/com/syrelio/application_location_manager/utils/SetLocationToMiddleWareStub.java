/*
 * Sends one location report to a server and hands the outcome back to the caller. The constructor
 * builds the default URL and registers this object as the base class's network listener. Callers
 * may change the URL or header flag, then call initialize, which serializes the
 * SubmitLocationRequest to JSON and posts it through a fresh NetworkCommunicator. The
 * communicator's callbacks land in onPreExecute, onPostExecute and onCancelled. onPostExecute
 * turns the server's code and status into a CommunicationResult and forwards it, with the caller's
 * metaData, to the NetworkProcessListener.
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
import org.json.JSONObject;

public class SetLocationToMiddleWareStub extends BaseCommunicationModel
		implements BaseNetworkProcessListener {

	/**
	 * Only this code is compared in onPostExecute; any other reply code is reported as an error.
	 */
	public static final String CODE_SUCCESS = "200";
	public static final String CODE_SERVICE_DOWN_OR_UNAVAILABLE = "GN001";
	public static final String CODE_SERVICE_OVERLOADED = "GN002";
	public static final String CODE_SERVICE_DEPRECATED = "GN003";
	public static final String CODE_SERVICE_DOES_NOT_EXIST = "GN004";
	public static final String CODE_INVALID_REQUEST_METHOD = "GN005";
	public static final String CODE_SERVICE_ACCESS_RESTRICTED = "GN006";
	public static final String CODE_SERVICE_TPS_EXHAUSTED = "GN007";
	public static final String CODE_INTERNAL_SERVER_ERROR = "GN008";
	public static final String CODE_USER_NOT_REGISTERED = "GN009";


	private AppLogging appLogging = AppLogging.getInstance();
	private Context context;
	private String geoAppId;
	private String geoAppKey;
	private NetworkProcessListener networkProcessListener;
	private NetworkCommunicator networkCommunicator;
	private SubmitLocationRequest request;
	private String url;
	private Object metaData;

	/**
	 * Defaults to true, so initialize adds the X-API-Key header unless addSecoHeaders(false) is
	 * called first.
	 */
	private boolean addSecoHeaders = true;

	public SetLocationToMiddleWareStub(Context context, String appId,
			String appKey, SubmitLocationRequest request,
			NetworkProcessListener networkProcessListener, Object metaData) {

		this.context = context;
		this.geoAppId = appId;
		this.geoAppKey = appKey;
		this.request = request;
		this.networkProcessListener = networkProcessListener;
		this.networkCommunicator = super.getNetworkCommunicator();
		this.metaData = metaData;

		// Three string resources are joined with no separator added, so the resources must carry
		// their own slashes; setUrl replaces the whole result.
		url = context.getString(R.string.URL) + context.getString(R.string.CONTEXT_PATH)
				+ context.getString(R.string.API_SET_LOCATION);

		// Without this registration the communicator's callbacks would not reach onPostExecute
		// here, and the caller's listener would get no result.
		super.setBaseNetworkProcessListener(this);
	}

	public void setUrl(String url) {

		this.url = url;
	}

	public void addSecoHeaders(boolean addHeaders) {
		this.addSecoHeaders = addHeaders;
	}

	public String getJson() {

		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("lat", this.request.lat);
			jsonObject.put("lon", this.request.lon);
			jsonObject.put("locationTime", this.request.locationTime);
			jsonObject.put("type", this.request.type);
			jsonObject.put("destSubscriberIdentity",
					this.request.destSubscriberIdentity);
			// Address is always sent, as an empty string when null. errorMargin is left out when
			// null or blank, so a margin of "  " trims to length 0 and the key is absent.
			jsonObject.put("address",
					this.request.address != null ? this.request.address : "");

			if (this.request.errorMargin != null
					&& this.request.errorMargin.trim().length() > 0) {
				jsonObject.put("errorMargin", this.request.errorMargin);
			}

			return jsonObject.toString();

		} catch (Exception e) {

			appLogging.log(SetLocationToMiddleWareStub.class, e);

		}

		// Reached only when JSONObject.put throws; initialize then sends nothing and calls no
		// listener.
		return null;
	}

	public void initialize() {
		try {
			String json = getJson();

			AppLogging.getInstance().log(SetLocationToMiddleWareStub.class,
					Level.INFO, "JSON " + json);

			if (json != null) {

				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("json", json);

				AppLogging.getInstance().log(SetLocationToMiddleWareStub.class,
						Level.INFO, "set location Request service started for logging");

				// A new communicator is built on every call, carrying the body under the parameter
				// name "json" and the metaData that comes back in the callbacks.
				networkCommunicator = new NetworkCommunicator(this, parameters , metaData, NetworkCommunicator.connection_types.HTTP_JSON_POST_CONNECTION);

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("appId", geoAppId);
				headers.put("appKey", geoAppKey);

				if (addSecoHeaders)
				{
					headers.put("X-API-Key",
							"YOUR_API_KEY");
				}

				String url = this.url;

				AppLogging.getInstance().log(SetLocationToMiddleWareStub.class,
						Level.INFO, "URL " + url);

				// only header names are logged, the values hold credentials
				AppLogging.getInstance().log(SetLocationToMiddleWareStub.class,
						Level.INFO, "Headers "+headers.keySet().toString());

				// Headers must be set before execute, because execute starts the request.
				networkCommunicator.setHeaders(headers);
				networkCommunicator.execute(url);

			}

		} catch (Exception e) {

			appLogging.log(SetLocationToMiddleWareStub.class, e);

			// Any exception here reaches the caller as a null result with its metaData, the same
			// shape as an unparseable reply.
			networkProcessListener.onPostExecute(null,metaData);
		}


	}

	/**
	 * Triggered on cancellation using Communication AsyncTask
	 * @param metaData 
	 */
	public void onCancelled(Object metaData) {

		AppLogging.getInstance().log(SetLocationToMiddleWareStub.class,
				Level.INFO, "<<SetLocationToMiddleWareStub.onCancelled>>> ");

		networkProcessListener.onCancelled(metaData);

	}

	@Override
	public void onPostExecute(String strJSON, Object metaData) {

		AppLogging.getInstance().log(SetLocationToMiddleWareStub.class,
				Level.INFO, "<<Response received from server>>> "
						+ strJSON);

		CommunicationResult communicationResult = null;

		try {

			// A null or malformed reply, or one missing "code" or "status", throws here; the catch
			// logs it and communicationResult stays null.
			JSONObject jsonObject = new JSONObject(strJSON);

			String code = jsonObject.getString("code");

			String status = jsonObject.getString("status");

			if (code != null) {
				// The match is an exact string compare. For example, "200" yields SUCCESS with
				// status as the success message, while "GN004" yields ERROR with status as the
				// error message.
				if (code.equals(CODE_SUCCESS) ) {
					communicationResult = new CommunicationResult();
					communicationResult
							.setSuccessOrError("SUCCESS");
					communicationResult.setSuccessMsg(status);
				} else {
					communicationResult = new CommunicationResult();
					communicationResult
							.setSuccessOrError("ERROR");
					communicationResult.setErrorMessage(status);
				}
			}

		} catch (Exception e) {

			appLogging.log(SetLocationToMiddleWareStub.class, e);
		}

		// The forwarded result is null whenever parsing failed above, so listeners must handle a
		// null CommunicationResult.
		if (networkProcessListener != null) {
			networkProcessListener.onPostExecute(communicationResult,metaData);
		}
	}

	@Override
	public void onPreExecute(Object metaData) {

		AppLogging.getInstance().log(SetLocationToMiddleWareStub.class,
				Level.INFO, "<<SetLocationToMiddleWareStub.onPreExecute>>> ");

	}
}
