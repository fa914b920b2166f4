/*
 * Wraps the generic ApplicationUtils alarm helpers for the tracking service and its start, stop
 * and start-check receivers. Each schedule method first calls the matching cancel method for the
 * same target, and the same identifier where one is given, then schedules the new alarm at the
 * given time. Every method is static synchronized on the class, so a cancel-then-schedule pair
 * cannot interleave with another call into this class. isTrackingServiceRunning is the query
 * callers use to decide whether a start alarm is needed.
 */
package com.syrelio.cordova_plugin_geolocation.utils;

import android.content.Context;

import com.syrelio.cordova_plugin_geolocation.receiver.TrackingStartCheckReceiver;
import com.syrelio.cordova_plugin_geolocation.receiver.TrackingStartReceiver;
import com.syrelio.cordova_plugin_geolocation.receiver.TrackingStopReceiver;
import com.syrelio.cordova_plugin_geolocation.service.TrackingService;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 * Schedules and cancels the alarms for the tracking service and its receivers.
 */
public class TrackingUtils {
  
  public synchronized static boolean isTrackingServiceRunning(Context context)
  {
    // Logs the calling component's class name at DEBUG before asking ApplicationUtils whether
    // TrackingService is running.
    AppLogging.getInstance().log(TrackingUtils.class, Level.DEBUG,"Checking Tracking Service from - "+context.getClass().getSimpleName());
    return ApplicationUtils.isServiceRunning(context, TrackingService.class);
  }
  
  public synchronized static void scheduleTrackingServiceAlarm(Context context, long timeInMillis)
  {
    // Cancelling first clears an earlier alarm for the service before the new time is set, so a
    // repeated call moves the alarm.
    cancelTrackingServiceAlarm(context);
    ApplicationUtils.scheduleServiceAlarm(context, TrackingService.class, timeInMillis);
  }
  
  public synchronized static void scheduleTrackingStartReceiverAlarm(Context context, long timeInMillis)
  {
    cancelTrackingStartReceiverAlarm(context);
    ApplicationUtils.scheduleReceiverAlarm(context, TrackingStartReceiver.class, timeInMillis);
  }
  
  public synchronized static void scheduleTrackingStopReceiverAlarm(Context context, long timeInMillis)
  {
    cancelTrackingStopReceiverAlarm(context);
    ApplicationUtils.scheduleReceiverAlarm(context, TrackingStopReceiver.class, timeInMillis);
  }

  public synchronized static void scheduleTrackingStartReceiverAlarm(Context context, long timeInMillis, String alarmIdentifier)
  {
    // The identifier is passed to both cancel and schedule, so the start alarm registered under
    // that identifier is cleared before it is set again.
    cancelTrackingStartReceiverAlarm(context, alarmIdentifier);
    ApplicationUtils.scheduleReceiverAlarm(context, TrackingStartReceiver.class, timeInMillis, alarmIdentifier);    
  }
  
  public synchronized static void scheduleTrackingStopReceiverAlarm(Context context, long timeInMillis, String alarmIdentifier)
  {
    cancelTrackingStopReceiverAlarm(context, alarmIdentifier);
    ApplicationUtils.scheduleReceiverAlarm(context, TrackingStopReceiver.class, timeInMillis, alarmIdentifier);    
  }
  
  public synchronized static void scheduleTrackingServiceRunningCheckReceiverAlarm(Context context, long timeInMillis)
  {
    // The running-check alarm targets TrackingStartCheckReceiver, apart from the start receiver
    // alarms above.
    cancelTrackingServiceRunningCheckReceiverAlarm(context);
    ApplicationUtils.scheduleReceiverAlarm(context, TrackingStartCheckReceiver.class, timeInMillis);
  }
  
  public synchronized static void cancelTrackingServiceAlarm(Context context)
  {
    ApplicationUtils.cancelServiceAlarm(context, TrackingService.class);
  }

  public synchronized static void cancelTrackingStartReceiverAlarm(Context context)
  {
    ApplicationUtils.cancelReceiverAlarm(context, TrackingStartReceiver.class);
  }
  

  public synchronized static void cancelTrackingStopReceiverAlarm(Context context)
  {
    ApplicationUtils.cancelReceiverAlarm(context, TrackingStopReceiver.class);
  }
  
  /**
   * Pass the same identifier that was used when scheduling; the no-identifier overload above is a
   * separate call into ApplicationUtils.
   */
  public synchronized static void cancelTrackingStartReceiverAlarm(Context context, String alarmIdentifier)
  {
    ApplicationUtils.cancelReceiverAlarm(context, TrackingStartReceiver.class, alarmIdentifier);
  }
  

  public synchronized static void cancelTrackingStopReceiverAlarm(Context context, String alarmIdentifier)
  {
    ApplicationUtils.cancelReceiverAlarm(context, TrackingStopReceiver.class, alarmIdentifier);
  }
  
  public synchronized static void cancelTrackingServiceRunningCheckReceiverAlarm(Context context)
  {
    ApplicationUtils.cancelReceiverAlarm(context, TrackingStartCheckReceiver.class);
  }
  
}
