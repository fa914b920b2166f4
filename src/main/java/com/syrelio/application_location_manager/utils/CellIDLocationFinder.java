/*
 * Finds a rough position from the serving GSM cell. It reads MCC and MNC from the network operator
 * string and the cell id and LAC from the cell location, runs an HTTP GET on a new thread, and
 * parses the comma-separated reply into a Location. Each result goes to activeLocationListener:
 * after setLocationListener this is a one-shot forwarder with a timeout, and after
 * setLocationServiceActions it is an accuracy filter that repeats every serviceDelay. Parsing and
 * every listener call run on schedulerHandler's thread.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CellIDLocationFinder extends LocationProviders {

	public static final String TAG = "CellIDLocationFinder";
	
	private final static String TELEPHONY_SERVICE = "phone";
	public static final String CELL_ID = "cellid";
	protected Context context;
	protected LocationManager locationManager;

	protected LocationListener singleUpdateLocationListener;

	protected LocationListener activeLocationListener;
	private long TIME_OUT = 10000; // 10 seconds
	private boolean isServiceActive = false;

	protected LocationAsServiceListener locationAsServiceListener;
	protected Criteria criteria;
	private String strURLSent;
	private HttpClient client;
	private HttpGet request;
	private HttpResponse response;
	private String GetOpenCellID_fullresult;

	private String mcc;
	private String mnc;
	private String cellid;
	private String lac;

	private String latitude;
	private String longitude;
	private float accuracy;
	private Boolean error;

	private long serviceDelay;

	/**
	 * Built with no Looper argument, so it posts to the Looper of the thread that constructs this
	 * object; that thread needs a Looper.
	 */
	Handler schedulerHandler = new Handler() {

	};

	/**
	 * Fires TIME_OUT ms after setLocationListener and reports no fix; removeLocationUpdateListener
	 * cancels it once a real result has arrived first.
	 */
	Runnable stopLocationUpdateProcess = new Runnable() {
		public void run() {
			if (activeLocationListener != null)
				activeLocationListener.onLocationChanged((Location) null);
		}
	};

	/**
	 * Passes each event on to the caller's listener, then removes itself after the first location,
	 * null included, by clearing singleUpdateLocationListener, so later results and the timeout
	 * reach the caller no more.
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

			removeLocationUpdateListener();
		}
	};

	/**
	 * Runs one lookup and then schedules itself again, so lookups repeat every serviceDelay ms
	 * until its callback is removed from the handler.
	 */
	Runnable performCellIDActions = new Runnable() {

		@Override
		public void run() {
			performTelephonyActions();
			schedulerHandler.postDelayed(this, serviceDelay);
		}
	};

	LocationListener locationForService = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
			// An accepted accuracy of -1 passes every update on, null included. Otherwise null is
			// dropped and only fixes with getAccuracy() at or below accuracyAccepted are passed on.
			if(accuracyAccepted != -1){
				if(location != null){
					if(location.getAccuracy() <= accuracyAccepted){
						locationAsServiceListener.serviceLocationUpdate(location,
								CellIDLocationFinder.CELL_ID, ApplicationConstants.CELL_ID_PROVIDER);
					}
				}
			}else{
				locationAsServiceListener.serviceLocationUpdate(location,
						CellIDLocationFinder.CELL_ID, ApplicationConstants.CELL_ID_PROVIDER);
			}
		}
	};

	public CellIDLocationFinder(Context context) {
		this.context = context;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
	}

	@Override
	public Location getLastKnownLocation() {

		Location location = locationManager
				.getLastKnownLocation(CELL_ID);
		return location;
	}

	@Override
	public void setLocationListener(LocationListener locationListener) {
		singleUpdateLocationListener = locationListener;
		activeLocationListener = singleUpdateListener;
		// Runs one lookup now and starts the timeout from the TIME_OUT value already set, so
		// setLocationTimeOut must come before this call to take effect.
		if (CELL_ID != null) {
			performTelephonyActions();
			schedulerHandler.postDelayed(stopLocationUpdateProcess,TIME_OUT);
		}
	}

	/**
	 * Any failure on the way, such as a cell location that is not GSM or an operator string
	 * shorter than three characters, is turned into "err" and reported as no fix.
	 */
	private void performTelephonyActions() {

		try {
			TelephonyManager tm;
			tm = (TelephonyManager) context
					.getSystemService(TELEPHONY_SERVICE);

			GsmCellLocation loc = (GsmCellLocation) tm.getCellLocation();

			String networkOperator = tm.getNetworkOperator();

			// The first three digits are the country code and the rest the network code: "310260"
			// gives mcc "310" and mnc "260".
			String mcc = networkOperator.substring(0, 3);
			String mnc = networkOperator.substring(3);
			int cid = loc.getCid();
			int lac = loc.getLac();

			setMcc(mcc);
			setMnc(mnc);
			setCallID(cid);
			setCallLac(lac);
			groupURLSent();
			// A new client and request are built for each lookup; removeLocationUpdateListener
			// aborts whichever request was built last.
			client = new DefaultHttpClient();
			request = new HttpGet(strURLSent);

			GetOpenCellID();
		} catch (Exception e) {
			GetOpenCellID_fullresult = "err";
			spliteResult();
		}
	}

	public Boolean isError() {
		return error;
	}

	public void setMcc(String value) {
		mcc = value;
	}

	public void setMnc(String value) {
		mnc = value;
	}

	public void setCallID(int value) {
		cellid = String.valueOf(value);
	}

	public void setCallLac(int value) {
		lac = String.valueOf(value);
	}

	public void groupURLSent() {
		strURLSent = "";
	}

	public String getstrURLSent() {
		return strURLSent;
	}

	public String getGetOpenCellID_fullresult() {
		return GetOpenCellID_fullresult;
	}

	private Runnable cellIDRequest;

	/**
	 * Each call starts its own thread, so the blocking request never holds up the handler's
	 * thread; the worker writes the shared result fields before handing off to spliteResult.
	 */
	public void GetOpenCellID() throws Exception {

		cellIDRequest = new Runnable() {

			@Override
			public void run() {
				try {
					response = client.execute(request);
					GetOpenCellID_fullresult = EntityUtils.toString(response
							.getEntity());

				} catch (IOException e) {
					GetOpenCellID_fullresult = "err";
				}catch(Exception ex){
					GetOpenCellID_fullresult = "err";
				}finally {
					// Runs on success and on failure alike, so every request ends in exactly one
					// report to activeLocationListener.
					spliteResult();
				}
			}
		};
		
		new Thread(cellIDRequest).start();
				

	}

	/**
	 * Moves parsing and listener calls onto schedulerHandler's thread instead of the network
	 * thread. A non-"err" body must have at least three comma fields: latitude, longitude,
	 * accuracy; any other body is reported as no fix.
	 */
	private void spliteResult() {
		Runnable result = new Runnable() {

			@Override
			public void run() {
				if (GetOpenCellID_fullresult.equalsIgnoreCase("err")) {
					error = true;

					if (activeLocationListener != null)
						activeLocationListener.onLocationChanged((Location) null);

				} else try {
					error = false;
					String tResult[] = GetOpenCellID_fullresult.split(",");
					latitude = tResult[0];

					longitude = tResult[1];

					accuracy = Float.parseFloat(tResult[2]);
					// The third field is divided by 100 before it becomes the accuracy in metres:
					// a reply "48.85,2.35,15000" yields 150.
					accuracy = accuracy / 100;
					// Any coordinate whose text starts with "0.0", such as 0.0 or 0.04, is
					// reported as no fix.
					if (latitude.trim().startsWith("0.0")
							|| longitude.trim().startsWith("0.0")) {
						
						if (activeLocationListener != null)
							activeLocationListener.onLocationChanged((Location) null);
						
					} else {
						Location location = new Location(CELL_ID);
						location.setLatitude(Double.parseDouble(latitude));
						location.setLongitude(Double.parseDouble(longitude));
						location.setAccuracy(accuracy);
						if (activeLocationListener != null)
							activeLocationListener.onLocationChanged(location);
					}

				} catch (RuntimeException e) {
					// Fewer than three fields or text that is no number, such as an error page, is
					// reported as no fix.
					error = true;
					if (activeLocationListener != null)
						activeLocationListener.onLocationChanged((Location) null);
				}

			}
		};
		schedulerHandler.post(result);
	}

	@Override
	public void setLocationTimeOut(long timeOut) {
		// Changes only the timeout that later setLocationListener calls schedule; a timeout
		// already pending keeps its delay.
		TIME_OUT = timeOut;

	}

	@Override
	public void removeLocationUpdateListener() {
		// An aborted request still ends in "err" and a null report; in single-update mode the
		// caller's listener is cleared on the next line, so nothing reaches it.
		if(request != null)
			request.abort();
		singleUpdateLocationListener = null;
		schedulerHandler.removeCallbacks(stopLocationUpdateProcess);
		if (isServiceActive) {
			// isServiceActive is set only by setLocationServiceActions and never reset in this
			// class.
			schedulerHandler.removeCallbacks(performCellIDActions);
		}

	}

	/**
	 * Replaces activeLocationListener, so a single-update lookup still in flight then reports to
	 * the service filter instead. The first lookup runs after delay ms and then every delay ms.
	 */
	@Override
	public void setLocationServiceActions(LocationAsServiceListener locationAsServiceListener, long delay) {
		this.locationAsServiceListener = locationAsServiceListener;
		activeLocationListener = locationForService;
		serviceDelay = delay;

		isServiceActive = true;
		schedulerHandler.postDelayed(performCellIDActions, delay);
	}

	@Override
	public void removeLocationAsServiceListener() {
		// Stops only the repeats that are still scheduled; a lookup already running still reports,
		// and activeLocationListener stays the service filter.
		schedulerHandler.removeCallbacks(performCellIDActions);
	}

	@Override
	public String getLocationProvider() {
		return CELL_ID;
	}
}
