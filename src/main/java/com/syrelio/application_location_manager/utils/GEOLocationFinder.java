/*
 * Gets a position from a remote geolocation service using nearby radio data. setLocationListener
 * registers for signal strength changes; on the first change with a usable operator, the callback
 * collects MCC, MNC, neighbouring and serving GSM cells and Wi-Fi scan results into a
 * GEOLocationRequest, sends it through GEOLocationStub and stops listening. The stub's outcome
 * comes back through onPostExecute or onCancelled, which report a Location or null to the
 * listener. The timeout, removal and service methods do nothing, and getLastKnownLocation and
 * getLocationProvider return null.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.syrelio.application_location_manager.network.CommunicationResult;
import com.syrelio.application_location_manager.network.NetworkProcessListener;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Level;

public class GEOLocationFinder extends LocationProviders implements NetworkProcessListener {
	public static final String TAG = "GEOLocationFinder";
	
	public static final String GEOLocationProvider = "GEOLocationProvider";
	
	protected Context context;
	protected LocationListener locationListener;
	private String errorMargin;
	private String destSubscriberIdentitiy;
	private String type;
	private String geoAppId;
	private String geoAppKey;
	public GEOLocationFinder(Context context,String geoAppId,String geoAppKey,String errorMargin,
			String destSubscriberIdentitiy, String type) {
		this.context = context;
		this.geoAppId = geoAppId;
		this.geoAppKey = geoAppKey;
		this.errorMargin = errorMargin;
		this.destSubscriberIdentitiy = destSubscriberIdentitiy;
		this.type = type;
	}
	
	public AppLogging appLogging = AppLogging.getInstance();
	private TelephonyManager tm;
	@Override
	public Location getLastKnownLocation() {
		return null;
	}
	
	PhoneStateListener psl = new PhoneStateListener(){
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			String networkOperator;
			String mcc;
			String mnc;
			
			networkOperator = tm.getNetworkOperator();
			// No operator (no SIM, airplane mode, no coverage) gives no mcc and mnc; the next
			// signal change tries again.
			if (networkOperator == null || networkOperator.length() < 5) {
				return;
			}
			mcc = networkOperator.substring(0, 3);
			mnc = networkOperator.substring(3);
			
			List<NeighboringCellInfo> nlst = tm.getNeighboringCellInfo();
			// Only a GSM cell location names the serving cell; a CDMA phone or no cell location
			// sends the neighbours alone.
			CellLocation cellLocation = tm.getCellLocation();
			GsmCellLocation cl = cellLocation instanceof GsmCellLocation ? (GsmCellLocation) cellLocation : null;
			// One slot per neighbour plus one at the end for a GSM serving cell: three neighbours
			// and a serving cell give length 4, with the serving cell at index 3.
			GEOLocationRequest.CellTower towers_array[]=new GEOLocationRequest.CellTower[nlst.size()+(cl != null ? 1 : 0)];
			AppLogging.getInstance().log(GEOLocationFinder.class, Level.INFO, "towers array"+towers_array.length);
			for(int i=0;i<nlst.size();i++)
			{
				NeighboringCellInfo nci = nlst.get(i);
				towers_array[i]=new GEOLocationRequest.CellTower(""+nci.getCid(), ""+nci.getLac(), mcc, mnc, ""+nci.getRssi());
				AppLogging.getInstance().log(GEOLocationFinder.class, Level.INFO, i+" tower "+nci.getCid()+","+nci.getLac()+","+mcc+","+mnc+","+nci.getRssi()+towers_array.length);
				
			}
			
			if (cl != null) {
				// The serving cell carries the GSM signal strength from this callback, while the
				// neighbours carry their own getRssi() values.
				towers_array[nlst.size()]=new GEOLocationRequest.CellTower(""+cl.getCid(), ""+cl.getLac(), mcc, mnc, ""+signalStrength.getGsmSignalStrength());
				AppLogging.getInstance().log(GEOLocationFinder.class, Level.INFO, "CellId- "+cl.getCid()+" LAC "+cl.getLac()+"signal strength ");
			}
			
			WifiManager wifiMan = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> srList = wifiMan.getScanResults();
			// Stays null, not an empty array, when the scan list is null or empty.
			GEOLocationRequest.WifiAccessPoint[] wifi_array=null;
			if(srList!=null && srList.size()>0){
				wifi_array=new GEOLocationRequest.WifiAccessPoint[srList.size()];
				AppLogging.getInstance().log(GEOLocationFinder.class, Level.INFO, "wifi array "+wifi_array.length);
				for(int i=0;i<wifi_array.length;i++)
				{
					ScanResult sr = srList.get(i);
					wifi_array[i]=new GEOLocationRequest.WifiAccessPoint(""+sr.BSSID, ""+sr.level);
					AppLogging.getInstance().log(GEOLocationFinder.class, Level.INFO, i+" wifi "+sr.BSSID+","+sr.level);
				}
			}
			
			// Stays empty for PHONE_TYPE_NONE and for any phone type not listed.
			String radioType="";
			
			switch (tm.getPhoneType()) {
            	case TelephonyManager.PHONE_TYPE_GSM:
                radioType="GSM";
                break;
            	case TelephonyManager.PHONE_TYPE_CDMA:
                radioType="CDMA";
                break;
            	case TelephonyManager.PHONE_TYPE_NONE:
            	break;

        		}
			
			AppLogging.getInstance().log(GEOLocationFinder.class, Level.INFO, "radio type "+radioType);
			GEOLocationRequest request = new GEOLocationRequest(mcc,mnc,radioType,tm.getNetworkOperatorName(),errorMargin,destSubscriberIdentitiy,type,towers_array,wifi_array);
			// Passes this object as the listener that receives the request's outcome.
			GEOLocationStub stub = new GEOLocationStub(context,geoAppId,geoAppKey,request,TAG,GEOLocationFinder.this);
			stub.initialize();
			// Unregisters after sending, so each setLocationListener call leads to one request; an
			// early return above keeps listening for the next change.
			tm.listen(psl,PhoneStateListener.LISTEN_NONE);
			
			}

	    };
	
	
	@Override
	public void setLocationListener(LocationListener locationListener) {
		this.locationListener = locationListener;
		// tm must be set here before registering, because the callback reads it on each signal
		// change.
		tm = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

			tm.listen(psl,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	@Override
	public void setLocationTimeOut(long timeOut) {
		

	}

	@Override
	public void removeLocationUpdateListener() {
		
		
	}

	@Override
	public void setLocationServiceActions(LocationAsServiceListener locationAsServiceListener,
			long refreshRate) {
		
		
	}

	@Override
	public void removeLocationAsServiceListener() {
		

	}

	@Override
	public String getLocationProvider() {
		
		return null;
	}

	@Override
	public void onCancelled(Object metaData) {
		appLogging.log(GEOLocationFinder.class, Level.INFO, "Unable to get geolocation. Request was cancelled");
		// Reports no fix; locationListener must already be set by setLocationListener.
		locationListener.onLocationChanged(null);
		
	}

	@Override
	public void onPostExecute(CommunicationResult communicationResult, Object metaData) {
		if(communicationResult != null){
			// The comparison is case-sensitive; any other value, like a null result, is reported
			// as no fix.
			if(communicationResult.isSuccessOrError().equals("SUCCESS")){
				Location location = new Location(GEOLocationProvider);
				// The message must be "lat,lon,accuracy"; the accuracy is used as given, so
				// "51.5,-0.12,30" gives 30 m, and the fix is stamped with the current time.
				String[] locationInfo = communicationResult.getSuccessMsg().toString().split(",");
				location.setLatitude(Double.parseDouble(locationInfo[0]));
				location.setLongitude(Double.parseDouble(locationInfo[1]));
				location.setAccuracy(Float.parseFloat(locationInfo[2]));
				location.setTime(new Date().getTime());
				locationListener.onLocationChanged(location);
			}else{
				appLogging.log(GEOLocationFinder.class, Level.INFO, "Unable to get geolocation found to be NULL");
				locationListener.onLocationChanged(null);
			}
		}else{
			appLogging.log(GEOLocationFinder.class, Level.INFO, "Unable to get geolocation found to be NULL");
			locationListener.onLocationChanged(null);
		}
		
	}

	@Override
	public void onPreExecute(Object metaData) {
		
		
	}
	

}
