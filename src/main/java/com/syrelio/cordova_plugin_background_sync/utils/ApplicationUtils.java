package com.syrelio.cordova_plugin_background_sync.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Static helpers for connectivity checks, alarm scheduling, running-service lookup and timestamp
 * formatting.
 */
public class ApplicationUtils {

    /**
     * Check if the internet connection is available or not
     *
     * @param context The context which calls the method
     * @return boolean information whether internet connection is available or not
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which counts as offline. A
        // network that exists but is not yet connected also counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * schedule Android Alarm to start {@link android.app.Service} on given time
     *
     * @param context     The context which calls the method
     * @param serviceName The class reference of service which is to be run
     * @param timeInMilis The wall clock time in milliseconds at which service is to be scheduled
     */
    public synchronized static void scheduleServiceAlarm(Context context, Class serviceName, long timeInMilis) {
        Intent alarmIntent = new Intent(context, serviceName);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one alarm per service class. A later call
        // for the same class replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
        // RTC_WAKEUP takes wall-clock time and wakes the device. From API 23 this call also fires
        // while the device is idle in Doze. From API 19 plain set() may be deferred, so setExact
        // is used. Below 19, set() is already exact.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMilis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMilis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilis, pendingIntent);
        }
    }

    /**
     * schedule Android Alarm to start {@link android.content.BroadcastReceiver} on given time
     *
     * @param context          The context which calls the method
     * @param broadcastReceiver The class reference of broadcast receiver which is to be run
     * @param timeInMilis      The wall clock time in milliseconds at which receiver is to be scheduled
     */
    public synchronized static void scheduleReceiverAlarm(Context context, Class broadcastReceiver, long timeInMilis) {
        Intent alarmIntent = new Intent(context, broadcastReceiver);
        // Same rule as the service alarm: one pending alarm per receiver class, and a later call
        // replaces it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMilis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMilis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilis, pendingIntent);
        }
    }

    /**
     * schedule Android Alarm to start {@link android.content.BroadcastReceiver} on given time
     *
     * @param context          The context which calls the method
     * @param broadcastReceiver The class reference of broadcast receiver which is to be run
     * @param timeInMilis      The wall clock time in milliseconds at which receiver is to be scheduled
     */
    public synchronized static void scheduleRefreshTokenAlarm(Context context, Class broadcastReceiver, long timeInMilis) {
        // This builds the same PendingIntent as scheduleReceiverAlarm for a given class. Calling
        // both with one receiver keeps only the alarm that was set last.
        Intent alarmIntent = new Intent(context, broadcastReceiver);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMilis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMilis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilis, pendingIntent);
        }
    }

    /**
     * Tells the currently running status of any service
     *
     * @param context     The context which calls the method
     * @param serviceName The class reference of service to be checked for
     * @return boolean information whether service is running or not
     */
    public synchronized static boolean isServiceRunning(Context context, Class serviceName) {
        // Any missing input returns false instead of throwing.
        if (context == null || context.getPackageName() == null || serviceName == null || serviceName.getName() == null)
            return false;
        ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports, with no cap.
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList = m.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfoList) {
            // A match needs both the class name and this app's package name, so a same-named class
            // in another package does not count.
            if (runningServiceInfo != null && runningServiceInfo.service != null && runningServiceInfo.service.getClassName() != null &&
                    runningServiceInfo.service.getClassName().equals(serviceName.getName())
                    && runningServiceInfo.service.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns time in human format given the time in milliseconds
     *
     * @param timeInLong The time in milliseconds
     * @return String time in human format
     */
    public static String getDateInUnderstandableFormat(long timeInLong) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. hh is
        // the 12-hour clock and a is the AM/PM marker, both using the default locale and time
        // zone. For example, 0 in a UTC zone gives "01/01/1970 12:00:00.000 AM".
        DateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS a");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInLong);
        return dfDate.format(calendar.getTime());
    }

}
