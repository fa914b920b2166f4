package com.syrelio.application_location_manager.fused_location_components.listener;

import android.annotation.SuppressLint;
import android.location.GpsSatellite;
import android.location.GpsStatus;

import com.syrelio.application_location_manager.fused_location_components.components.LocationComponent;
import com.syrelio.application_location_manager.fused_location_components.model.GpsSatelliteModel;
import com.syrelio.application_location_manager.fused_location_components.utils.Utilities;
import com.syrelio.logging.AppLogging;

import java.util.Iterator;

import org.apache.log4j.Level;

/**
 * Legacy GpsStatus counterpart of LgGnssStatusCallback. The raw event code is passed through
 * unchanged. Found and fixed are set only for GPS_EVENT_SATELLITE_STATUS and keep the model
 * defaults otherwise.
 */
@SuppressWarnings("deprecation")
public class LgGpsStatusListener implements GpsStatus.Listener {

    LocationComponent locationComponent;
    private final AppLogging appLogging = AppLogging.getInstance();
    private LgSatelliteStatusListener _lgSatelliteStatusListener;

    /**
     * Creates the listener with the location component and the GPS Satellite Listener.
     * @param locationComponent
     */
    public LgGpsStatusListener (LocationComponent locationComponent, LgSatelliteStatusListener satelliteListener) {
        this.locationComponent = locationComponent;
        _lgSatelliteStatusListener = satelliteListener;
    }

    /**
     * A null listener stops delivery without unregistering this status listener.
     */
    public void setGpsSatelliteListener(LgSatelliteStatusListener satelliteListener) {
        _lgSatelliteStatusListener = satelliteListener;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        GpsSatelliteModel gpsSatelliteModel = new GpsSatelliteModel();
        gpsSatelliteModel.setTimestamp(Utilities.getCurrentDateTime());
        gpsSatelliteModel.setSatelliteEvent(event);

        appLogging.log(GPSLocationListener.class, Level.INFO, "GPS Event - " + event);
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                appLogging.log(GPSLocationListener.class, Level.DEBUG, "onGpsStatusChanged() => GPS Event - First Fix");
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // The legacy callback receives only the event code, so satellite details are
                // fetched from the location manager. Passing null asks for a newly allocated
                // GpsStatus.
                @SuppressLint("MissingPermission") GpsStatus gpsStatus = locationComponent.getGpsLocationManager().getGpsStatus(null);
                int maxSatellites = gpsStatus.getMaxSatellites();
                Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
                int count = 0;
                int satelliteFixed = 0;
                // The walk is bounded by getMaxSatellites() as well as by the iterator's end.
                while(iterator.hasNext() && count <= maxSatellites) {
                    if (iterator.next().usedInFix()) {
                        satelliteFixed++;
                    }
                    count++;
                }
                gpsSatelliteModel.setSatelliteFound(count);
                gpsSatelliteModel.setSatelliteFixed(satelliteFixed);
                break;

            case GpsStatus.GPS_EVENT_STARTED:
                appLogging.log(GPSLocationListener.class, Level.INFO, "GPS Event - Event Started");
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                appLogging.log(GPSLocationListener.class, Level.INFO, "GPS Event - Event Stopped");
                break;

            default:
                appLogging.log(GPSLocationListener.class, Level.INFO, "GPS Event None Called");
                break;
        }
        // The listener is notified for every event code, including ones that reach the default
        // branch.
        if (_lgSatelliteStatusListener != null) _lgSatelliteStatusListener.onSatelliteStatus(gpsSatelliteModel);
    }
}
