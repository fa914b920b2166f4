/*
 * Gets device location from the fused location client of Google Play services or, for continuous
 * tracking, from the platform GPS provider, and reports fixes, last-known locations or time-outs
 * to a LocationComponentListener. A caller sets the mode flags (single fix or continuous, accuracy
 * limit, wait-till-time-out, provider type) and then calls getLocation. getLocation posts a
 * time-out runnable, builds a LocationRequest and picks a transport. Fused requests are sent at
 * once on a connected client, or from onConnected once the connection comes up. Each incoming fix
 * goes through locationListener, which either delivers it or stores it in locationVector so the
 * time-out runnable can choose the most accurate one. removeCallbacks ends all registrations and
 * drops the client, so a later request builds a new one.
 */
package com.syrelio.application_location_manager.fused_location_components.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.syrelio.application_location_manager.fused_location_components.listener.GPSLocationListener;
import com.syrelio.application_location_manager.fused_location_components.listener.GpsSatelliteListener;
import com.syrelio.application_location_manager.fused_location_components.listener.LocationComponentListener;
import com.syrelio.application_location_manager.fused_location_components.listener.PlayServiceConnectionListener;
import com.syrelio.application_location_manager.fused_location_components.model.GpsSatelliteModel;
import com.syrelio.application_location_manager.utils.ApplicationConstants;
import com.syrelio.logging.AppLogging;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Level;

public class LocationComponent {
    /**
     * In single-fix mode each fix is counted, and new requests stop once the count reaches 3:
     * after fixes 1 and 2 a new request is sent, after fix 3 none is.
     */
    private static long DEFAULT_LOCATION_MAX_RETRY = 3;
    /**
     * Milliseconds; used both as the delay of the time-out runnable and as the expiration of each
     * request, 60 s unless setTimeOut changes it.
     */
    private static long DEFAULT_LOCATION_TIME_OUT = 60000;
    /**
     * Milliseconds (5 minutes); for continuous requests this is both the interval and the fastest
     * interval, and it is the minimum time between raw GPS updates.
     */
    private static long DEFAULT_LOCATION_UPDATE_FREQUENCY_THRESHOLD = 300000;
    private AppLogging appLogging;
    private GPSLocationListener gpsLocationListener;
    private GoogleApiClient googleApiClient;
    private GpsSatelliteListener _gpsSatelliteListener;
    private Context context;
    private boolean continuousLocationUpdate;
    private boolean isLastKnownLocationAllowed;
    private boolean isRequestWithFusedComponent;
    private boolean singleLocationFix;
    private boolean waitTillTimeOut;
    /**
     * Read only in continuous mode when fused requests are off: 2 selects the fused client, while
     * 1 or any other value selects raw GPS.
     */
    private int locationProviderType;
    /**
     * Minimum distance, in meters, between raw GPS updates; the fused path does not use it.
     */
    private int locationThresholdDistance;
    private LocationManager locationManager;
    private LocationComponentListener locationComponentListener;
    private LocationRequest locationRequest;
    private PlayServiceConnectionListener playServiceConnectionListener;
    /**
     * Set by initializeGoogleApiClient and cleared by removeCallbacks; while it is false, the
     * request methods and getLastLocation build a new client.
     */
    private boolean isInitialized = false;
    private int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
    private long timeOut = DEFAULT_LOCATION_TIME_OUT;
    private long locationFrequency = DEFAULT_LOCATION_UPDATE_FREQUENCY_THRESHOLD;
    /**
     * -1 means there is no accuracy limit; any other value is the largest accepted accuracy
     * radius, in meters as Location reports it.
     */
    private float locationAccuracy = -1.0f;
    private int noOfRetries = 0;
    /**
     * Holds fixes that did not end single-fix mode on arrival, for the time-out runnable; it is
     * created on first use.
     */
    private Vector<Location> locationVector;

    /**
     * new Handler() binds to the Looper of the constructing thread, so the time-out runnable runs
     * on that thread.
     */
    private Handler timeOutHandler = new Handler();

    /**
     * Runs once the time-out elapses. In single-fix mode it tries the most accurate stored fix,
     * then the last-known location, and only then reports onTimeOut. Continuous mode goes straight
     * to onTimeOut. Every path ends in removeCallbacks.
     */
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            appLogging.log(LocationComponent.class, Level.INFO, "Time out runnable called.");
            if (locationComponentListener != null) {
                if (singleLocationFix) {
                    // Stored fixes are considered only if a limit is set or waitTillTimeOut held
                    // them back; with neither, the first fix was already delivered on arrival.
                    if ((locationAccuracy != -1 || waitTillTimeOut)
                            && locationVector != null && locationVector.size() > 0) {
                        // Pick the most accurate of the collected locations
                        Location bestLocationFromVector = null;
                        if (locationVector != null && locationVector.size() > 0) {
                            Iterator it = locationVector.iterator();
                            while (it.hasNext()) {
                                Location item = (Location) it.next();
                                // Null entries, stored when a null fix arrived, are skipped. A fix
                                // with accuracy replaces one without, and a smaller radius wins:
                                // radii 30, 12 and 18 leave the 12 m fix.
                                if (item != null) {
                                    if (bestLocationFromVector == null) {
                                        bestLocationFromVector = item;
                                    } else if (item.hasAccuracy() && (!bestLocationFromVector.hasAccuracy() || item.getAccuracy() < bestLocationFromVector.getAccuracy())) {
                                        bestLocationFromVector = item;
                                    }
                                }
                            }
                        }
                        // The best fix is still rejected if it misses the limit. With a limit of
                        // 20 and a best of 25, this falls through to the last-known location or
                        // time-out.
                        // A fix without accuracy cannot show that it meets the limit.
                        if (locationAccuracy != -1 && bestLocationFromVector != null && (!bestLocationFromVector.hasAccuracy() || bestLocationFromVector.getAccuracy() > locationAccuracy)) {
                            bestLocationFromVector = null;
                        }
                        if (bestLocationFromVector != null) {
                            locationComponentListener.onLocationChanged(bestLocationFromVector);
                            removeCallbacks();
                            return;
                        }
                    }
                    // A last-known location is reported through lastLocation, not
                    // onLocationChanged. Under a limit it needs an accuracy within that limit: a
                    // limit of 20 accepts 15 but not 25.
                    if (isLastKnownLocationAllowed) {
                        Location lastLocation = getLastLocation();
                        appLogging.log(LocationComponent.class, Level.INFO, "Considering LastKnownLocation - " + lastLocation);
                        if (lastLocation != null) {
                            if (locationAccuracy == -1) {
                                locationComponentListener.lastLocation(lastLocation);
                                removeCallbacks();
                                return;
                            } else if (lastLocation.hasAccuracy() && lastLocation.getAccuracy() <= locationAccuracy) {
                                locationComponentListener.lastLocation(lastLocation);
                                removeCallbacks();
                                return;
                            }
                        }
                    }
                }
                // Reached in continuous mode, or when neither a stored fix nor a last-known
                // location passed.
                locationComponentListener.onTimeOut();
            }
            // Also runs when the listener is null, so the requests end either way.
            removeCallbacks();
        }
    };

    /**
     * Registered with the client when it is built. On connect the pending locationRequest is sent,
     * so a request built before the connection came up still goes out.
     */
    private com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks = new com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            appLogging.log(LocationComponent.class, Level.INFO, "Play service connected.");
            if (playServiceConnectionListener != null) {
                playServiceConnectionListener.onConnected(bundle);
            }
            // locationRequest must already be set by getSingleLocationFix or
            // getContinuousLocationUpdates before the client connects.
            performLocationRequest();
        }

        @Override
        public void onConnectionSuspended(int i) {
            appLogging.log(LocationComponent.class, Level.INFO, "Play service connection suspended.");
            if (playServiceConnectionListener != null) {
                playServiceConnectionListener.onConnectionSuspended(i);
            }
        }
    };

    /**
     * Only forwards the result; the posted time-out is left in place, so the time-out runnable
     * still closes the request.
     */
    private com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
            appLogging.log(LocationComponent.class, Level.INFO, "Connection Failed - " + connectionResult);
            if (playServiceConnectionListener != null) {
                playServiceConnectionListener.onConnectionFailed(connectionResult);
            }
        }
    };
    /**
     * Receives every fused fix and is also handed to GPSLocationListener at construction; it
     * applies the single-fix or continuous rules.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            appLogging.log(LocationComponent.class, Level.INFO, "Location found - " + location);
            // When CONSIDER_DEVICE_TIME is set, the fix time is replaced with the device clock
            // before any check or delivery.
            if (ApplicationConstants.CONSIDER_DEVICE_TIME && location != null) {
                location.setTime(System.currentTimeMillis());
                appLogging.log(LocationComponent.class, Level.INFO, "Location after updating time - " + location);
            }
            if (locationComponentListener != null) {
                if (singleLocationFix) {
                    // With no limit and no waiting, the first fix is delivered and both the
                    // time-out and all requests are ended.
                    if (locationAccuracy == -1 && !waitTillTimeOut) {
                        locationComponentListener.onLocationChanged(location);
                        appLogging.log(LocationComponent.class, Level.INFO, "Removing all callbacks after receiving location.");
                        removeTimeOutCallback();
                        removeCallbacks();
                    } else {
                        noOfRetries++;
                        // A fix within the limit ends the request early unless waitTillTimeOut is
                        // set; a limit of 20 accepts 18. With no limit but with waiting,
                        // locationAccuracy is -1, so no radius passes and every fix is stored.
                        if (location != null && location.hasAccuracy() && location.getAccuracy() <= locationAccuracy && !waitTillTimeOut) {
                            locationComponentListener.onLocationChanged(location);
                            appLogging.log(LocationComponent.class, Level.INFO, "Removing all callbacks after receiving location.");
                            removeTimeOutCallback();
                            removeCallbacks();
                        } else {
                            if (locationVector == null) {
                                locationVector = new Vector<>();
                            }
                            // Every fix that did not end the request, null included, is kept for
                            // the time-out runnable to choose from.
                            locationVector.add(location);
                            if (noOfRetries < DEFAULT_LOCATION_MAX_RETRY) {
                                // Builds and sends a fresh one-update request; the time-out posted
                                // by getLocation keeps its original deadline.
                                getSingleLocationFix();
                            }
                        }
                    }
                } else if (continuousLocationUpdate) {
                    // In continuous mode, fixes above the limit are dropped without counting.
                    // Updates go on until removeCallbacks, and getLocation also posts the time-out
                    // for this mode.
                    if (locationAccuracy != -1) {
                        if (location != null && location.hasAccuracy() && location.getAccuracy() <= locationAccuracy) {
                            locationComponentListener.onLocationChanged(location);
                        }
                    } else {
                        locationComponentListener.onLocationChanged(location);
                    }
                }
            } else {
                // With no listener there is nobody to report to, so the time-out and every
                // registration are removed.
                appLogging.log(LocationComponent.class, Level.INFO, "Removing all callbacks as listener is null.");
                removeTimeOutCallback();
                removeCallbacks();
            }
        }
    };
    /**
     * Passed to GPSLocationListener; forwards satellite status to the listener set through
     * setSatelliteStatusCallback, if one is set.
     */
    private GpsSatelliteListener satelliteStatusCallback = new GpsSatelliteListener() {
        @Override
        public void onSatelliteStatus(GpsSatelliteModel gpsSatelliteModel) {
            appLogging.log(LocationComponent.class, Level.DEBUG, "Received Satellite Status Callback - " + gpsSatelliteModel.toString());
            if (_gpsSatelliteListener != null) {
                appLogging.log(LocationComponent.class, Level.DEBUG, "Sending Satellite Status Callback - " + gpsSatelliteModel.toString());
                _gpsSatelliteListener.onSatelliteStatus(gpsSatelliteModel);
            }
        }
    };

    /**
     * Sets up logging first, because building the client already logs through appLogging. It then
     * builds the client and the GPS listener; nothing is requested until getLocation.
     */
    public LocationComponent(Context context, PlayServiceConnectionListener playServiceConnectionListener, LocationComponentListener locationComponentListener) {
        this.context = context;
        checkLoggingContext(context);
        setPlayServiceConnectionListener(playServiceConnectionListener);
        setLocationComponentListener(locationComponentListener);
        initializeGoogleApiClient();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.gpsLocationListener = new GPSLocationListener(context, this, "GPS Listener", this.locationListener, satelliteStatusCallback);
    }

    /**
     * Same as the other constructor but without listeners. Set them before getLocation, since a
     * fix arriving with a null listener removes every callback.
     */
    public LocationComponent(Context context) {
        this.context = context;
        checkLoggingContext(context);
        initializeGoogleApiClient();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.gpsLocationListener = new GPSLocationListener(context, this, "GPS Listener", this.locationListener, satelliteStatusCallback);
    }

    public boolean isWaitTillTimeOut() {
        return this.waitTillTimeOut;
    }

    /**
     * When true, single-fix mode never delivers a fix on arrival; the time-out runnable picks the
     * best stored fix instead.
     */
    public void setWaitTillTimeOut(boolean waitTillTimeOut) {
        this.waitTillTimeOut = waitTillTimeOut;
    }

    public long getTimeOut() {
        return this.timeOut;
    }

    /**
     * Read when getLocation posts the time-out and when each request is built, so it must be set
     * before getLocation.
     */
    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public long getLocationFrequency() {
        return this.locationFrequency;
    }

    /**
     * Read by continuous fused requests and raw GPS; single-fix requests do not use it.
     */
    public void setLocationFrequency(long locationFrequency) {
        this.locationFrequency = locationFrequency;
    }

    /**
     * A LocationRequest priority constant, applied to each new fused request; raw GPS does not use
     * it.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }

    public PlayServiceConnectionListener getPlayServiceConnectionListener() {
        return this.playServiceConnectionListener;
    }

    public void setPlayServiceConnectionListener(PlayServiceConnectionListener playServiceConnectionListener) {
        this.playServiceConnectionListener = playServiceConnectionListener;
    }

    public LocationComponentListener getLocationComponentListener() {
        return this.locationComponentListener;
    }

    public void setLocationComponentListener(LocationComponentListener locationComponentListener) {
        this.locationComponentListener = locationComponentListener;
    }

    public boolean isContinuousLocationUpdate() {
        return this.continuousLocationUpdate;
    }

    public void setContinuousLocationUpdate(boolean continuousLocationUpdate) {
        this.continuousLocationUpdate = continuousLocationUpdate;
    }

    /**
     * When true, continuous mode uses the fused client whatever locationProviderType is set.
     */
    public void setFusedComponentRequest(boolean requestWithFusedComponent) {
        this.isRequestWithFusedComponent = requestWithFusedComponent;
    }

    public void setLocationProviderType(int _gpsProviderType) {
        this.locationProviderType = _gpsProviderType;
    }

    public void setThresholdDistance(int _locationThresholdDistance) {
        this.locationThresholdDistance = _locationThresholdDistance;
    }

    public void setSatelliteStatusCallback(GpsSatelliteListener gpsSatelliteListener) {
        _gpsSatelliteListener = gpsSatelliteListener;
    }

    public boolean isSingleLocationFix() {
        return this.singleLocationFix;
    }

    public void setSingleLocationFix(boolean singleLocationFix) {
        this.singleLocationFix = singleLocationFix;
    }

    public boolean isLastKnownLocationAllowed() {
        return this.isLastKnownLocationAllowed;
    }

    public void setLastKnownLocationAllowed(boolean lastKnownLocationAllowed) {
        this.isLastKnownLocationAllowed = lastKnownLocationAllowed;
    }

    public float getLocationAccuracy() {
        return this.locationAccuracy;
    }

    /**
     * Pass -1 to remove the limit; the single-fix path and the continuous path each check it on
     * every fix.
     */
    public void setLocationAccuracy(float locationAccuracy) {
        this.locationAccuracy = locationAccuracy;
    }

    /**
     * May build a client but never connects it, so it returns null unless a connection already
     * exists.
     */
    public Location getLastLocation() {
        appLogging.log(LocationComponent.class, Level.INFO, "Getting last location");
        if (!this.isInitialized) {
            initializeGoogleApiClient();
        }
        if (this.googleApiClient.isConnected()) {
            return LocationServices.FusedLocationApi.getLastLocation(this.googleApiClient);
        }
        return null;
    }

    /**
     * Posts the time-out and then starts a request for the chosen mode. With neither mode set, it
     * switches to single-fix mode, and that flag stays set for later calls.
     */
    public void getLocation() {
        appLogging.log(LocationComponent.class, Level.INFO, "Getting location");
        // removeTimeOutCallback nulls the handler, so a new one is created here before posting.
        if (this.timeOutHandler == null) {
            this.timeOutHandler = new Handler();
        }
        if (this.singleLocationFix) {
            this.timeOutHandler.postDelayed(this.timeOutRunnable, this.timeOut);
            getSingleLocationFix();
        } else if (this.continuousLocationUpdate) {
            this.timeOutHandler.postDelayed(this.timeOutRunnable, this.timeOut);
            getContinuousLocationUpdates();
        } else {
            this.singleLocationFix = true;
            this.timeOutHandler.postDelayed(this.timeOutRunnable, this.timeOut);
            getSingleLocationFix();
        }
    }

    /**
     * The handler is nulled after removal, so repeated calls do nothing. getLocation posts on this
     * handler and creates a new one if it was removed.
     */
    public synchronized void removeTimeOutCallback() {
        appLogging.log(LocationComponent.class, Level.INFO, "Removing Time Out Callback.");
        if (this.timeOutHandler != null) {
            this.timeOutHandler.removeCallbacks(this.timeOutRunnable);
            this.timeOutHandler = null;
        }
    }

    /**
     * Removes fused updates and the client callbacks, disconnects and drops the client, and clears
     * isInitialized so the next request builds a new client. It does not cancel the time-out; the
     * paths that deliver a fix call removeTimeOutCallback first.
     */
    public synchronized void removeCallbacks() {
        appLogging.log(LocationComponent.class, Level.INFO, "Removing all callbacks.");
        this.isInitialized = false;
        // The raw GPS registration of performGPSLocationRequest goes too.
        if (this.locationManager != null && this.gpsLocationListener != null) {
            this.locationManager.removeUpdates(this.gpsLocationListener);
            this.locationManager.removeNmeaListener(this.gpsLocationListener);
            this.locationManager.removeGpsStatusListener(this.gpsLocationListener);
        }
        if (this.googleApiClient != null) {
            if (this.googleApiClient.isConnectionCallbacksRegistered(this.connectionCallbacks)) {
                this.googleApiClient.unregisterConnectionCallbacks(this.connectionCallbacks);
            }
            if (this.googleApiClient.isConnectionFailedListenerRegistered(this.connectionFailedListener)) {
                this.googleApiClient.unregisterConnectionFailedListener(this.connectionFailedListener);
            }
            if (this.googleApiClient.isConnected() || this.googleApiClient.isConnecting()) {
                // Fused updates can only be removed from a connected client; a client that is
                // still connecting is only disconnected.
                if (this.locationListener != null && this.googleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(this.googleApiClient, this.locationListener);
                }
                this.googleApiClient.disconnect();
            }
            this.googleApiClient = null;
        }
    }

    /**
     * Builds a one-update request that expires with the time-out. It is sent now if the client is
     * connected, otherwise once onConnected fires.
     */
    private void getSingleLocationFix() {
        this.locationRequest = new LocationRequest();
        this.locationRequest.setNumUpdates(1);
        this.locationRequest.setPriority(this.priority);
        this.locationRequest.setExpirationDuration(this.timeOut);
        if (!this.isInitialized) {
            initializeGoogleApiClient();
        }
        checkForLocationRequest();
        appLogging.log(LocationComponent.class, Level.INFO, "Single Location Request - " + this.locationRequest);
    }

    /**
     * The interval and the fastest interval both equal locationFrequency, so fused updates come no
     * more often than that; the raw GPS path does not use this request.
     */
    private void getContinuousLocationUpdates() {
        this.locationRequest = new LocationRequest();
        this.locationRequest.setExpirationDuration(this.timeOut);
        this.locationRequest.setInterval(this.locationFrequency);
        this.locationRequest.setFastestInterval(this.locationFrequency);
        this.locationRequest.setPriority(this.priority);
        appLogging.log(LocationComponent.class, Level.INFO, "Continuous Location Request - " + this.locationRequest);
        if (!this.isInitialized) {
            initializeGoogleApiClient();
        }
        checkForLocationRequest();
    }

    /**
     * Marks the component initialized and builds a client with the location API only if none
     * exists; connect is left to checkAndPerformLocationRequest.
     */
    private void initializeGoogleApiClient() {
        this.isInitialized = true;
        if (this.googleApiClient == null) {
            appLogging.log(LocationComponent.class, Level.INFO, "Initializing google api client.");
            this.googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this.context, this.connectionCallbacks, this.connectionFailedListener).addApi(LocationServices.API).build();
        }
    }

    /**
     * Chooses the transport. With continuousLocationUpdate false, the fused client is always used.
     * With it true, the fused client is used when fused requests are on or the provider type is 2,
     * and raw GPS otherwise.
     */
    private synchronized void checkForLocationRequest() {
        if (this.continuousLocationUpdate) {
            if (this.isRequestWithFusedComponent) {
                appLogging.log(LocationComponent.class, Level.INFO, "if GPS location is found null, trying with Fused Location Request ");
                checkAndPerformLocationRequest();
            } else {
                appLogging.log(LocationComponent.class, Level.INFO, "Calling GPS Location Request for Continuous Tracking");
                if (this.locationProviderType == 1) {
                    performGPSLocationRequest();
                    appLogging.log(LocationComponent.class, Level.INFO, "Location Provider type : - " + this.locationProviderType);
                } else if (this.locationProviderType == 2) {
                    checkAndPerformLocationRequest();
                    appLogging.log(LocationComponent.class, Level.INFO, "Location Provider type : - " + this.locationProviderType);
                } else {
                    appLogging.log(LocationComponent.class, Level.INFO, "Location Provider type : - " + this.locationProviderType);
                    performGPSLocationRequest();
                }
            }
        } else {
            checkAndPerformLocationRequest();
        }
    }

    /**
     * connect() returns before the connection is made, so the request is usually sent later by
     * onConnected; the check after connect covers a client that is already connected.
     */
    private void checkAndPerformLocationRequest() {
        if (this.googleApiClient.isConnected()) {
            appLogging.log(LocationComponent.class, Level.INFO, "Google Api client is connected.");
            performLocationRequest();
        } else if (!this.googleApiClient.isConnecting()) {
            appLogging.log(LocationComponent.class, Level.INFO, "Google Api client is not in connecting state, so starting connection.");
            this.googleApiClient.connect();
            if (this.googleApiClient.isConnected()) {
                appLogging.log(LocationComponent.class, Level.INFO, "Google Api client is connected.");
                performLocationRequest();
            }
        } else {
            appLogging.log(LocationComponent.class, Level.INFO, "Google Api client is not connected and not in connecting state.");
            performLocationRequest();
        }
    }

    /**
     * Registers locationListener with the current locationRequest on the fused client.
     */
    private void performLocationRequest() {
        appLogging.log(LocationComponent.class, Level.INFO, "Performing location request.");
        if (this.locationListener != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(this.googleApiClient, this.locationRequest, this.locationListener);
        }
    }

    /**
     * Registers GPSLocationListener with the GPS provider, using locationFrequency as the minimum
     * time and locationThresholdDistance as the minimum distance, and adds the NMEA and GPS status
     * listeners; removeCallbacks removes all three.
     */
    @SuppressLint("MissingPermission")
    private void performGPSLocationRequest() {
        appLogging.log(LocationComponent.class, Level.INFO, "Performing GSP location request.");
        if (this.locationListener != null && this.gpsLocationListener != null) {
            appLogging.log(LocationComponent.class, Level.INFO, "Performing GSP location with Location Frequency :- " + this.locationFrequency);
            appLogging.log(LocationComponent.class, Level.INFO, "Performing GSP location with Location Threshold :- " + this.locationThresholdDistance);
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.locationFrequency, this.locationThresholdDistance, this.gpsLocationListener);
            this.locationManager.addNmeaListener(this.gpsLocationListener);
            appLogging.log(LocationComponent.class, Level.INFO, "Nmea Listener Added");
            this.locationManager.addGpsStatusListener(this.gpsLocationListener);
            appLogging.log(LocationComponent.class, Level.INFO, "GPS Status Listener Added");
            return;
        }
        appLogging.log(LocationComponent.class, Level.WARN, "GPS Locatino Manager not initialized");
    }

    public LocationManager getGpsLocationManager() {
        return this.locationManager;
    }

    /**
     * Points the shared AppLogging at this context and log folder only when no context is set yet,
     * so the first context keeps it; both branches set appLogging.
     */
    private void checkLoggingContext(Context context) {
        String msg;
        if (AppLogging.getLogContext() == null) {
            AppLogging.setLogContext(context);
            AppLogging.setLogDirName(ApplicationConstants.LOGS_FOLDER_NAME);
            this.appLogging = AppLogging.getInstance();
            msg = "checkLoggingContext() => set new context for logging => " + context.getClass().getSimpleName();
        } else {
            this.appLogging = AppLogging.getInstance();
            msg = "checkLoggingContext() => context for logging already available => " + AppLogging.getLogContext().getClass().getSimpleName();
        }
        this.appLogging.log(LocationComponent.class, Level.DEBUG, msg);
    }
}
