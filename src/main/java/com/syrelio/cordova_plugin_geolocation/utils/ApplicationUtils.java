/*
 * Static helpers that read device state (connectivity, location providers and mode, airplane mode,
 * permissions, battery optimization), schedule and cancel exact wake-up alarms that start a
 * service or send a broadcast, and format dates. Most methods are static synchronized, so those
 * calls lock on the class and run one at a time across threads. addDiagnostics combines the state
 * readers with a stored shutdown flag into a Diagnostics record and hands it to DiagnosticRequest
 * to be saved. The schedule and cancel helpers build their PendingIntents the same way, so a
 * cancel matches an alarm that was set with the same class and action.
 */
package com.syrelio.cordova_plugin_geolocation.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.geofence.GeofenceService;
import com.syrelio.cordova_plugin_geolocation.model.Diagnostics;
import com.syrelio.cordova_plugin_geolocation.network_service.DiagnosticRequest;
import com.syrelio.logging.AppLogging;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Level;

public class ApplicationUtils {

    /**
     * Shared logger instance, fetched once when the class loads and used by every logging call
     * below.
     */
    private static AppLogging appLogging = AppLogging.getInstance();

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network (null) the result is false rather than an exception.
     */
    public static synchronized boolean isInternetAvailable(final Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static synchronized boolean isGpsProviderEnabled(final Context mContext) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGPSProvider;
    }

    public static synchronized boolean isNetworkProviderEnabled(final Context mContext) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isNetworkProvider;
    }

    /**
     * Reads the system location mode setting. Before KitKat the setting is not read and -1 is
     * returned. Throws NullPointerException for a null context and SettingNotFoundException when
     * the setting is absent.
     */
    public static synchronized int getLocationMode(final Context mContext) throws NullPointerException, Settings.SettingNotFoundException {
        int locationMode = -1;
        if (mContext == null) {
            throw new NullPointerException("Context is null.");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
        }

        return locationMode;

    }

    /**
     * Compares the mode from getLocationMode with the high accuracy constant; the -1 returned
     * before KitKat never matches, so older devices report false.
     */
    public static synchronized boolean isLocationModeHighAccuracy(final Context mContext) throws NullPointerException, Settings.SettingNotFoundException {
        boolean isHighAccuracy = (getLocationMode(mContext) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        return isHighAccuracy;
    }

    /**
     * Any nonzero value of the airplane mode setting counts as on; a missing setting falls back to
     * 0, meaning off.
     */
    public static synchronized boolean isAirplaneModeOn(final Context mContext) {
        boolean isAirplaneModeOn = false;
        if (Build.VERSION.SDK_INT >= 17) {
            if (Settings.System.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
                isAirplaneModeOn = true;
            }
        } else {
            if (Settings.System.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
                isAirplaneModeOn = true;
            }
        }
        return isAirplaneModeOn;
    }

    /**
     * Starts aClass as a service at the absolute time timeInMillis. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent per class and updates its extras. AlarmManager
     * replaces any alarm already set with an equal PendingIntent, so a second call moves the alarm
     * instead of adding one.
     */
    public static synchronized void scheduleServiceAlarm(Context context, Class aClass, long timeInMillis) {
        Intent startIntent = new Intent(context, aClass);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleAlarm(context, pendingIntent, timeInMillis);
    }

    /**
     * Same as scheduleServiceAlarm, except that the alarm sends a broadcast to the receiver class
     * aClass.
     */
    public static synchronized void scheduleReceiverAlarm(Context context, Class aClass, long timeInMillis) {
        Intent startIntent = new Intent(context, aClass);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleAlarm(context, pendingIntent, timeInMillis);
    }

    /**
     * The action takes part in Intent matching, so alarms for one class with different actions are
     * kept apart and each must be cancelled with its own action.
     */
    public static synchronized void scheduleServiceAlarm(Context context, Class aClass, long timeInMillis, String action) {
        Intent startIntent = new Intent(context, aClass);
        startIntent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleAlarm(context, pendingIntent, timeInMillis);
    }

    public static synchronized void scheduleReceiverAlarm(Context context, Class aClass, long timeInMillis, String action) {
        Intent startIntent = new Intent(context, aClass);
        startIntent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleAlarm(context, pendingIntent, timeInMillis);
    }

    /**
     * timeInMillis is a wall-clock time in milliseconds since the epoch, not a delay, and
     * RTC_WAKEUP wakes the device. From Marshmallow the alarm may also fire during Doze. From
     * KitKat setExact keeps the time exact, and on older releases set() is already exact.
     */
    public static synchronized void scheduleAlarm(Context context, PendingIntent pendingIntent, long timeInMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
    }

    /**
     * Cancelling only works if this PendingIntent matches the scheduled one: same class, request
     * code 0, the same flags and, in the overloads that take one, the same action.
     */
    public static synchronized void cancelServiceAlarm(Context context, Class aClass) {
        Intent startIntent = new Intent(context, aClass);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        cancelAlarm(context, pendingIntent);
    }

    public static synchronized void cancelReceiverAlarm(Context context, Class aClass) {
        Intent startIntent = new Intent(context, aClass);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        cancelAlarm(context, pendingIntent);
    }

    public static synchronized void cancelServiceAlarm(Context context, Class aClass, String action) {
        Intent startIntent = new Intent(context, aClass);
        startIntent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        cancelAlarm(context, pendingIntent);
    }

    public static synchronized void cancelReceiverAlarm(Context context, Class aClass, String action) {
        Intent startIntent = new Intent(context, aClass);
        startIntent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        cancelAlarm(context, pendingIntent);
    }

    /**
     * Removes every alarm whose PendingIntent matches the given one; if none is scheduled, nothing
     * happens.
     */
    public static synchronized void cancelAlarm(Context context, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Scans all running services with no count limit for one whose class name equals serviceClass
     * and whose package is this app's. Returns false for a null context, package name, class or
     * class name.
     */
    public static synchronized boolean isServiceRunning(Context context, Class serviceClass) {
        if (context == null || context.getPackageName() == null || serviceClass == null || serviceClass.getName() == null)
            return false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo != null && runningServiceInfo.service != null && runningServiceInfo.service.getClassName() != null) {
                if (runningServiceInfo.service.getClassName().equals(serviceClass.getName())) {
                    String packageName = runningServiceInfo.service.getPackageName();
                    // The package check keeps a service with the same class name in another app
                    // from counting as running.
                    if(packageName.equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static synchronized boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Above API 29 only read access is checked; at API 29 and below both the read and the write
     * storage permissions must be granted.
     */
    public static synchronized boolean isStoragePermissionGranted(Context context) {
        if (android.os.Build.VERSION.SDK_INT > 29) {
            return isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            return isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    public static synchronized boolean isLocationPermissionGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * context must be an Activity, because the cast throws ClassCastException otherwise. The
     * user's answer arrives later in that Activity's permission result callback, tagged with
     * requestCode.
     */
    public static synchronized void requestPermissions(Context context, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    public static synchronized void requestLocationPermissions(Context context, int requestCode) {
        requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    /**
     * From JELLY_BEAN_MR2 the Location itself reports whether it came from a mock provider. Before
     * that, the global allow-mock setting is read instead, so any value other than "0" marks every
     * location as mock.
     */
    public static boolean isMockLocation(Context context, Location location) {
        boolean isMockLocation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isMockLocation = location.isFromMockProvider();
        } else {
            String mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            isMockLocation = !(mockLocation.equals("0"));
        }
        return isMockLocation;
    }

    public static String getIMEINumber(final Context mContext) {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The lint suppression only silences the build check; at runtime the app must still hold
        // the phone state permission for getDeviceId.
        @SuppressLint("MissingPermission") String imei = telephonyManager.getDeviceId();
        return imei;
    }

    /**
     * Formats the current time in the default time zone with a 24-hour clock, as yyyy-MM-dd
     * HH:mm:ss; the context is not used.
     */
    public static String getCurrentDateTime(final Context mContext) {
        SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date resultdate = new java.util.Date(System.currentTimeMillis());
        String currentTime = "" + dfDate.format(resultdate);
        return currentTime;
    }

    public static String getManufacturerName(final Context mContext) {
        String deviceManufacturer = android.os.Build.MANUFACTURER;
        return deviceManufacturer;
    }

    public static String getDeviceModel(final Context mContext) {
        String deviceModel = android.os.Build.MODEL;
        return deviceModel;
    }

    /**
     * Defaults to true below Marshmallow, where no battery optimization setting exists. From
     * Marshmallow it asks PowerManager about this package and logs the answer.
     */
    public static synchronized boolean isIgnoringBatteryOptimizations(Context context) {
        boolean isIgnoringBatteryOptimizations = true;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(context.getPackageName());
            appLogging.log(ApplicationUtils.class, Level.INFO, "is battery optimizations setting done? - " + isIgnoringBatteryOptimizations);
        }
        return isIgnoringBatteryOptimizations;
    }


    /**
     * Fills a Diagnostics record from the state readers and the stored is_device_shutdown flag;
     * locationValue true stores "1" and false stores "2" as locationFound. If
     * isLocationModeHighAccuracy or getLocationMode throws, the fields after that call stay unset,
     * and the partly filled record is still saved.
     */
    public static synchronized void addDiagnostics(Context context, boolean locationValue) {
        Diagnostics diagnostics = new Diagnostics();
        try {
            diagnostics.setBatteryOptimize(isIgnoringBatteryOptimizations(context));
            diagnostics.setHighAccuracy(isLocationModeHighAccuracy(context));
            diagnostics.setNetwork(isNetworkProviderEnabled(context));
            diagnostics.setLocationProvider(getLocationMode(context) + "");
            diagnostics.setRequestTime(System.currentTimeMillis());
            diagnostics.setAirPlaneMode(isAirplaneModeOn(context));
            diagnostics.setStoragePermissionGranted(ApplicationUtils.isStoragePermissionGranted(context));
            diagnostics.setLocationPermissionGranted(ApplicationUtils.isLocationPermissionGranted(context));
            diagnostics.setGpsStatus(ApplicationUtils.isGpsProviderEnabled(context));

            SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
            boolean isDeviceShutDown = settingsSharedPreferences.getBoolean("is_device_shutdown", false);
            diagnostics.setDeviceShutDownEvent(isDeviceShutDown);

            if (locationValue) {
                diagnostics.setLocationFound("1");
            } else {
                diagnostics.setLocationFound("2");
            }
        } catch (Settings.SettingNotFoundException e) {
            appLogging.log(ApplicationUtils.class, Level.INFO, "Setting not found exception while inserting dignostic data.");
            appLogging.log(ApplicationUtils.class, e);
        }
        // Runs after the try block whether or not a setting lookup failed. The synchronous call
        // returns the row id that is logged.
        DiagnosticRequest diagnosticRequest = new DiagnosticRequest(context);
        int rowId = diagnosticRequest.syncDiagnosticRequest(diagnostics);
        appLogging.log(ApplicationUtils.class, Level.INFO, "Saved Diagnostics data into Databse with rowId - " + rowId);
    }

    /**
     * Only logs the event; a null location is printed as "none".
     */
    public static synchronized void printDiagnostics(Context context, String eventType, Location location) {
        appLogging.log(ApplicationUtils.class, Level.INFO, "Diagnostics event - " + eventType + " :: location - "
                + (location != null ? location.getLatitude() + ", " + location.getLongitude() : "none"));
    }

    /**
     * Uses a 12-hour clock with milliseconds and an AM/PM marker, in the default time zone and
     * locale.
     */
    public static String getDateInUnderstandableFormat(long timeInMillis) {
        DateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS a");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        String currentTime = dfDate.format(cal.getTime());
        return currentTime;
    }

    /**
     * Compares a yyyy-MM-dd date with today and returns 1 when equal, 2 when the date is later,
     * and 3 when it is earlier. Today is formatted and then reparsed with the same pattern, so
     * both sides are midnight of their day. Example: tomorrow's date gives 2. Null or unparsable
     * input reaches the log line and also returns 3.
     */
    public static int compareDates(String date) {
        try {
            if (date != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date configDate = sdf.parse(date);
                SimpleDateFormat toDayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String toDay = toDayDate.format(new Date());
                Date currentDate = sdf.parse(toDay);
                if (configDate.compareTo(currentDate) == 0) {
                    return 1;
                } else if (configDate.compareTo(currentDate) > 0) {
                    return 2;
                } else if (configDate.compareTo(currentDate) < 0) {
                    return 3;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        appLogging.log(ApplicationUtils.class, Level.INFO, "onTrackingEvent Date value is - " + date);
        return 3;
    }
    /**
     * Starts GeofenceService without checking whether it is already running. On a running service,
     * startService delivers another start command rather than creating a second instance.
     */
    public static synchronized void checkAndStartGeofenceService(Context context) {
        AppLogging.getInstance().log(ApplicationUtils.class, Level.INFO, "Starting Service - GeofenceService");
        Intent geofenceIntent = new Intent(context, GeofenceService.class);
        context.startService(geofenceIntent);
    }

    /**
     * Above API 28 uses the app-specific external files directory with a trailing separator added;
     * otherwise it returns the constant log path.
     */
    public static String getLogDir(Context context) {
        if (Build.VERSION.SDK_INT > 28)
            return context.getExternalFilesDir(null) + File.separator;
        else
            return ApplicationConstants.LOGS_DIR_PATH;
    }

}
