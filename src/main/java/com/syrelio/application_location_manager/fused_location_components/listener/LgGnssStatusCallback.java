package com.syrelio.application_location_manager.fused_location_components.listener;

import android.location.GnssStatus;

import com.syrelio.application_location_manager.fused_location_components.model.GpsSatelliteModel;
import com.syrelio.application_location_manager.fused_location_components.utils.Utilities;
import com.syrelio.logging.AppLogging;

import java.util.Locale;

import org.apache.log4j.Level;

/**
 * Turns each GnssStatus callback into one GpsSatelliteModel for the listener. A null listener
 * means the model is built and then dropped.
 */
public class LgGnssStatusCallback extends GnssStatus.Callback {
    /**
     * Same values as the legacy GpsStatus.GPS_EVENT_* constants, so listeners see one event code
     * scheme whether events come from here or from LgGpsStatusListener.
     */
    public static final int GPS_EVENT_STARTED = 1;
    public static final int GPS_EVENT_STOPPED = 2;
    public static final int GPS_EVENT_FIRST_FIX = 3;
    public static final int GPS_EVENT_SATELLITE_STATUS = 4;

    private final LgSatelliteStatusListener _satelliteStatusCallback;
    private final AppLogging appLogging = AppLogging.getInstance();

    public LgGnssStatusCallback (LgSatelliteStatusListener satelliteStatusCallback) {
        _satelliteStatusCallback = satelliteStatusCallback;
    }

    @Override
    public void onStarted()  {
        super.onStarted();
        appLogging.log(GPSLocationListener.class, Level.INFO, "GNSS Status Event - Event Started");
        GpsSatelliteModel gpsSatelliteModel = new GpsSatelliteModel();
        gpsSatelliteModel.setTimestamp(Utilities.getCurrentDateTime());
        gpsSatelliteModel.setSatelliteEvent(GPS_EVENT_STARTED);
        gpsSatelliteModel.setSatelliteFound(0);
        gpsSatelliteModel.setSatelliteFixed(0);
        if (_satelliteStatusCallback != null) _satelliteStatusCallback.onSatelliteStatus(gpsSatelliteModel);
    }

    @Override
    public void onStopped() {
        super.onStopped();
        appLogging.log(GPSLocationListener.class, Level.INFO, "GNSS Status Event - Event Stopped");
        GpsSatelliteModel gpsSatelliteModel = new GpsSatelliteModel();
        gpsSatelliteModel.setTimestamp(Utilities.getCurrentDateTime());
        gpsSatelliteModel.setSatelliteEvent(GPS_EVENT_STOPPED);
        gpsSatelliteModel.setSatelliteFound(0);
        gpsSatelliteModel.setSatelliteFixed(0);
        if (_satelliteStatusCallback != null) _satelliteStatusCallback.onSatelliteStatus(gpsSatelliteModel);
    }

    @Override
    public void onFirstFix(int ttffMillis) {
        super.onFirstFix(ttffMillis);
        // ttffMillis is only logged. The model carries no time to first fix, and found and fixed
        // stay 0.
        appLogging.log(GPSLocationListener.class, Level.DEBUG, String.format(Locale.ENGLISH, "GNSS Status - First Fix @ %d", ttffMillis));
        GpsSatelliteModel gpsSatelliteModel = new GpsSatelliteModel();
        gpsSatelliteModel.setTimestamp(Utilities.getCurrentDateTime());
        gpsSatelliteModel.setSatelliteEvent(GPS_EVENT_FIRST_FIX);
        gpsSatelliteModel.setSatelliteFound(0);
        gpsSatelliteModel.setSatelliteFixed(0);
        if (_satelliteStatusCallback != null) _satelliteStatusCallback.onSatelliteStatus(gpsSatelliteModel);
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
        super.onSatelliteStatusChanged(status);
        appLogging.log(GPSLocationListener.class, Level.DEBUG, "onGpsStatusChanged() => GNSS Status - on Satellite changed");
        GpsSatelliteModel gpsSatelliteModel = new GpsSatelliteModel();
        gpsSatelliteModel.setTimestamp(Utilities.getCurrentDateTime());
        gpsSatelliteModel.setSatelliteEvent(GPS_EVENT_SATELLITE_STATUS);
        int satelliteFixed = 0;
        // Found counts every reported satellite, fixed only those used in the fix. For example, 12
        // reported and 7 used gives found 12 and fixed 7. An empty status gives 0 and 0.
        int numberOfSatellite = status.getSatelliteCount();
        for (int index = 0; index < numberOfSatellite; index++) {
            if (status.usedInFix(index)) {
                ++satelliteFixed;
            }
        }
        gpsSatelliteModel.setSatelliteFound(numberOfSatellite);
        gpsSatelliteModel.setSatelliteFixed(satelliteFixed);
        if (_satelliteStatusCallback != null) _satelliteStatusCallback.onSatelliteStatus(gpsSatelliteModel);
    }
}
