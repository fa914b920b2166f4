/*
 * Bridges Android GPS callbacks to the rest of the component: each location is logged and passed
 * on to a Play Services LocationListener, and provider, status and NMEA events are only logged. On
 * every GPS status event it builds a GpsSatelliteModel stamped with the current time and the event
 * code. On satellite-status events it also counts satellites seen and used in the fix, reading
 * them through the owning LocationComponent's GPS LocationManager. The model is then sent to an
 * optional GpsSatelliteListener.
 */
package com.syrelio.application_location_manager.fused_location_components.listener;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.syrelio.application_location_manager.fused_location_components.components.LocationComponent;
import com.syrelio.application_location_manager.fused_location_components.model.GpsSatelliteModel;
import com.syrelio.application_location_manager.fused_location_components.utils.Utilities;
import com.syrelio.logging.AppLogging;

import java.util.Iterator;

import org.apache.log4j.Level;

public class GPSLocationListener implements LocationListener, GpsStatus.Listener, GpsStatus.NmeaListener {

    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * Receives every location this listener gets from the platform.
     */
    com.google.android.gms.location.LocationListener mainListener;
    /**
     * Static, so the name passed by the most recently constructed instance applies to all
     * instances.
     */
    private static String listenerName;
    private Context context;
    LocationComponent locationComponent;

    /**
     * Optional; when it is null, satellite models are built but not delivered.
     */
    private GpsSatelliteListener _gpsSatelliteListener;
    /**
     * Recomputed only on satellite-status events and keeps its last value between them.
     */
    protected int satellitesUsedInFix;

    public GPSLocationListener(Context context, LocationComponent locCmp, String name,
                               com.google.android.gms.location.LocationListener listener) {
        this.context = context;
        locationComponent = locCmp;
        listenerName = name;
        mainListener = listener;
    }


    public GPSLocationListener(Context context, LocationComponent locCmp, String name,
                               com.google.android.gms.location.LocationListener listener, GpsSatelliteListener gpsSatelliteListener ) {
        this.context = context;
        locationComponent = locCmp;
        listenerName = name;
        mainListener = listener;

        this._gpsSatelliteListener = gpsSatelliteListener;
    }

    /**
     * Can replace or clear the listener passed to the constructor.
     */
    public void setGpsSatelliteListener(GpsSatelliteListener satelliteListener) {
        _gpsSatelliteListener = satelliteListener;
    }

    @Override
    public void onLocationChanged(Location loc) {
        // A failure in the downstream listener, or a null location, is logged and not rethrown to
        // the platform.
        try {
            appLogging.log(GPSLocationListener.class, Level.INFO, "Location Received in GPSLocationListener" + loc.getLatitude() + " "+ loc
                            .getLongitude() + " " + loc.getAccuracy());
            mainListener.onLocationChanged(loc);
        } catch (Exception ex) {
            appLogging.log(GPSLocationListener.class, Level.ERROR, "Exception in GeneralLocationListener.onLocationChanged " + ex.getMessage());
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        appLogging.log(GPSLocationListener.class, Level.INFO, "Provider disabled: " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        appLogging.log(GPSLocationListener.class, Level.INFO, "Provider enabled: " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // These are separate checks, so a status code not listed here produces no log line.
        if (status == LocationProvider.OUT_OF_SERVICE)
            appLogging.log(GPSLocationListener.class, Level.INFO, provider + " is out of service");

        if (status == LocationProvider.AVAILABLE)
            appLogging.log(GPSLocationListener.class, Level.INFO, provider + " is available");

        if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
            appLogging.log(GPSLocationListener.class, Level.INFO, provider + " is temporarily unavailable");
    }


    @Override
    public void onGpsStatusChanged(int event) {
        // A model is created for every event, so events other than satellite status reach the
        // listener without satellite counts set.
        GpsSatelliteModel satelliteModel = new GpsSatelliteModel();
        satelliteModel.setTimestamp(Utilities.getCurrentDateTime());
        satelliteModel.setSatelliteEvent(event);

        int satellitesFound = 0;
        appLogging.log(GPSLocationListener.class, Level.INFO,"GPS Event - " + event);

        switch(event){
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                appLogging.log(GPSLocationListener.class, Level.DEBUG, "onGpsStatusChanged() => GPS Event - First Fix");

                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                appLogging.log(GPSLocationListener.class, Level.INFO,"GPS Event - Satellite Status");
                // Passing null makes the platform allocate a new GpsStatus snapshot.
                GpsStatus gpsStatus = locationComponent.getGpsLocationManager().getGpsStatus(null);

                // Maximum number of satellites that can be reported
                int maxSatellites = gpsStatus.getMaxSatellites();

                Iterator<GpsSatellite> satellites = gpsStatus.getSatellites().iterator();

                // Both counts restart at zero for every status snapshot.
                satellitesFound = 0;
                satellitesUsedInFix = 0;
                // For example, three satellites with two marked usedInFix give found 3 and fixed
                // 2.
                while (satellites.hasNext() && satellitesFound <= maxSatellites) {
                    satellitesFound++;
                    GpsSatellite satellite = satellites.next();
                    // Check whether this satellite was used in the last fix
                    if (satellite.usedInFix())
                        satellitesUsedInFix++;
                }

                satelliteModel.setSatelliteFound(satellitesFound);
                satelliteModel.setSatelliteFixed(satellitesUsedInFix);
                appLogging.log(GPSLocationListener.class, Level.DEBUG, "onGpsStatusChanged() => satellites found - " + String.valueOf(satellitesFound));
                appLogging.log(GPSLocationListener.class, Level.DEBUG, "onGpsStatusChanged() => satellites fixed - " +String.valueOf(satellitesUsedInFix));
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                appLogging.log(GPSLocationListener.class, Level.INFO,"GPS Event - Event Started");
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                appLogging.log(GPSLocationListener.class, Level.INFO,"GPS Event - Event Stopped");
                break;
            default:
                appLogging.log(GPSLocationListener.class, Level.INFO,"GPS Event None Called");
                break;
        }

        // Every event type reaches the satellite listener, not only satellite-status events.
        if(_gpsSatelliteListener != null) {
            appLogging.log(GPSLocationListener.class, Level.DEBUG,"onGpsStatusChanged() => Sending Satellite Callback - " + satelliteModel.toString());
            _gpsSatelliteListener.onSatelliteStatus(satelliteModel);
        }
    }
    @Override
    public void onNmeaReceived(long timestamp, String nmeaSentence) {
        // NMEA sentences are only logged; nothing parses them.
        appLogging.log(GPSLocationListener.class, Level.INFO,"Nmea Time - " + timestamp +" sentence - " + nmeaSentence );
    }
}
