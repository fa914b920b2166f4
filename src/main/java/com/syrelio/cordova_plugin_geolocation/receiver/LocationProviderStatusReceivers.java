package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 * It checks whether Location provider is enabled or not on Location provider status change.
 */

public class LocationProviderStatusReceivers extends BroadcastReceiver {
    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * This flag is static, so it is shared by every instance and lasts as long as the process.
     * Once it is cleared, the next broadcast only sets it again, so one change that sends two
     * broadcasts is checked once and the change after it is checked again.
     */
    private static boolean firstConnect = true;
    private Context context;

    public void onReceive(Context context, Intent intent) {
        appLogging.log(LocationProviderStatusReceivers.class, Level.INFO, "In LocationProviderStatusReceivers - " + intent);
        this.context = context;


        // A broadcast does the work only while the flag is set.
        if (firstConnect) {
            TrackingRules trackingRules = new TrackingRules(context);
            boolean isTrackingRequired = trackingRules.continueTracking();
            if (isTrackingRequired) {

                //check if device is running on version < 19
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    boolean isGPSProviderEnabled = ApplicationUtils.isGpsProviderEnabled(context);
                    boolean isNetworkProviderEnabled = ApplicationUtils.isNetworkProviderEnabled(context);
                    appLogging.log(LocationProviderStatusReceivers.class, Level.INFO, "In LocationProviderStatusReceivers is gps provider enabled - " + isGPSProviderEnabled + " :: is network enabled - " + isNetworkProviderEnabled);
                    if (!isGPSProviderEnabled || !isNetworkProviderEnabled) {
                        displayDialog(context);
                    }
                } else { //check if device is running on version >= 19

                    // From KitKat on, the location mode must be high accuracy instead. A missing
                    // setting or a null is only logged, and no dialog is shown.
                    try {
                        boolean isHighAccuracy = ApplicationUtils.isLocationModeHighAccuracy(context);
                        appLogging.log(LocationProviderStatusReceivers.class, Level.INFO, "isLocationModeHighAccuracy - " + isHighAccuracy);
                        if (!isHighAccuracy) {
                            displayDialog(context);
                            // Diagnostics code "7" is printed when the mode is not high accuracy,
                            // and "6" when it is.
                            ApplicationUtils.printDiagnostics(context, "7", null);
                        } else {
                            ApplicationUtils.printDiagnostics(context, "6", null);
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        appLogging.log(LocationProviderStatusReceivers.class, Level.INFO, "Setting not found exception.");
                        appLogging.log(LocationProviderStatusReceivers.class, e);
                    } catch (NullPointerException e) {
                        appLogging.log(LocationProviderStatusReceivers.class, Level.INFO, "Null point exception while checking for location mode");
                        appLogging.log(LocationProviderStatusReceivers.class, e);
                    }


                }
            }


            // adds diagnostics
            ApplicationUtils.addDiagnostics(context, false);

            // This is cleared even when tracking is not required. An exception thrown before this
            // point and not caught above leaves the flag set, so the next broadcast runs the check
            // again.
            firstConnect = false;
        } else {
            firstConnect = true;
        }
    }

    /**
     * Opens the system's location settings so the user can set the mode right. NEW_TASK lets this
     * start from a receiver's context, which is not an Activity.
     */
    public void displayDialog(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
