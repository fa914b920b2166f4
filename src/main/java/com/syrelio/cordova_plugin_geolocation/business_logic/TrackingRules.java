package com.syrelio.cordova_plugin_geolocation.business_logic;

import android.content.Context;

import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.database.tracking_schedule.TrackingScheduleDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.model.TrackingSchedule;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.cordova_plugin_geolocation.utils.DateTimeUtility;
import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingRules {

	protected AppLogging appLogging = AppLogging.getInstance();

	// Context
	protected Context context;
	// Settings shared preferences
	protected SettingsSharedPreferences settingsSharedPreferences;

	// Location Tracking Rules
	public final static int RULE_LOCATION_TRACKING_BY_TIME = 1;
	public final static int RULE_LOCATION_TRACKING_CUSTOM = 2;
	public final static int RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM = 3;

	private static final int TOTAL_DAYS_IN_WEEK = 7;

	/**
	 * Prefixes joined with day numbers 1 to 7 to name the per-day alarms, for example "start_2".
	 */
	public static final String START_ALARM_IDENTIFIER = "start_";
	public static final String END_ALARM_IDENTIFIER = "end_";

	public static final String OFFLINE_MODE_DISABLED = "D";
	public static final String OFFLINE_MODE_SHUT_DOWN = "P";
	public static final String OFFLINE_MODE_FORCE_STOP = "F";
	public static final String OFFLINE_MODE_LOW_BATTERY = "L";
	public static final String OFFLINE_MODE_SCHEDULE_STOP = "S";
	public static final String OFFLINE_MODE_EXPLICIT_STOP = "ES";

	// Battery check times
	public final static long SERVICE_RESTART_SCHEDULE_AFTER_FORCE_STOP = 60 * 1000;
	public final static long SERVICE_RESTART_SCHEDULE_AFTER_LOW_BATTERY = 10 * 60 * 1000;
	/**
	 * Delay after the start trigger before the running check is scheduled, 2 minutes.
	 */
	public final static long SERVICE_RESTART_CHECK_SCHEDULE = 2 * 60 * 1000;

	// Battery status
	public final static int BATTERY_LEVEL_NOT_AVAILABLE = -1;
	/**
	 * Default percentages: tracking stops at or below 10, and the tracking interval changes at or
	 * below 30.
	 */
	public final static int BATTERY_LEVEL_LOW = 10;
	public final static int BATTERY_LEVEL_MEDIUM = 30;
	public final static int BATTERY_CHARGING_STATUS_NOT_AVAILABLE = -1;
	
	public final static boolean IS_GEOFENCE_ACTIVE_DEFAULT = false;
	/**
	 * In minutes, used when the geofence JSON has no usable "thresholdTime".
	 */
	private final static int DEFAULT_GEOFENCE_THRESHOLD_TIME = 20;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public TrackingRules(Context context) throws NullPointerException {

		// After construction both context and settingsSharedPreferences are set, so this
		// constructor never leaves them null.
		if (context == null) {
			throw new NullPointerException("Context required.");
		} else {
			this.context = context;
		}

		this.settingsSharedPreferences = new SettingsSharedPreferences(this.context);
	}
	
	public int getTrackingRule(){
		int ruleType = RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM;
		if(settingsSharedPreferences != null){
			// A missing "trackingRule" defaults to 3 (by time and custom). continueTracking uses
			// the same default.
			ruleType = this.settingsSharedPreferences.getInt("trackingRule", RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM);
		}
		return ruleType;
	}

	/**
	 * decision of geofensing
	 * 
	 */
	public boolean continueGeofencing() {
		boolean returnTrue = false;
		if (this.settingsSharedPreferences != null) {
			String geofence = settingsSharedPreferences.getString("geofence", null);
			if (geofence != null) {
				try {
					// A missing key, a missing "isActive" field or malformed JSON all yield false.
					// Errors are logged and not rethrown.
					JSONObject jsonObj = new JSONObject(geofence);
					if (jsonObj.has("isActive")) {
						returnTrue = jsonObj.getBoolean("isActive");
						appLogging.log(TrackingRules.class, Level.INFO, "isGeofenceActive : " + returnTrue);
					}
				} catch (JSONException e) {
					appLogging.log(TrackingRules.class, e);
				}
			}
		}
		return returnTrue;
	}
	
	/**
	 * returns geofence thresholdTime in minutes
	 * 
	 */
	public int getGeofenceThresholdTime() {
		int thresholdTime = DEFAULT_GEOFENCE_THRESHOLD_TIME;
		if (settingsSharedPreferences != null) {
			String geofence = settingsSharedPreferences.getString("geofence", null);
			if (geofence != null) {
				try {
					JSONObject jsonObj = new JSONObject(geofence);
					if (jsonObj.has("thresholdTime")) {
						// If "thresholdTime" is not an integer, getInt throws before assignment
						// and the 20 minute default is kept.
						thresholdTime = jsonObj.getInt("thresholdTime");
						appLogging.log(TrackingRules.class, Level.INFO, "Geofence thresholdTime : " + thresholdTime);
					}
				} catch (JSONException e) {
					appLogging.log(TrackingRules.class, e);
				}
			}
		}
		return thresholdTime;
	}

	/**
	 * Decision to continue tracking service on the basis of rules
	 * 
	 * @return true - Continue with tracking service, false - Stop tracking
	 *         service
	 */
	public boolean continueTracking() {
		// Only the "by time" tracking rule is evaluated, all others return
		// default - false.
		if (this.settingsSharedPreferences != null
				&& this.settingsSharedPreferences.getInt("trackingRule", RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM) == RULE_LOCATION_TRACKING_BY_TIME) {
			String eventTime = this.settingsSharedPreferences.getString("eventTime", null);
			int value = ApplicationUtils.compareDates(eventTime);
			int locationTrackType = checkForLocationTrackType();

			appLogging.log(TrackingRules.class, Level.DEBUG, "continueTracking() => Location Track Type - " + locationTrackType);

			// Type 3 tries the punch-in path first and falls back to today's office hours. A
			// compareDates result of 3 blocks only the punch-in path. Non-working days need no
			// separate check here, because checkForOfficeTimings returns false when today has no
			// schedule.
			if (locationTrackType == 3) {
				
				if (!isExplicitStop()) { // if explicit stop is not true
					if(checkForPunchInPunchOutEvent() && value !=3) {
						appLogging.log(TrackingRules.class, Level.DEBUG, "continueTracking() => checkForPunchInPunchOutEvent - true, value - " + value + " and locationTrackType - " + locationTrackType);
						return checkAndContinue();
					} else if(checkForOfficeTimings()) {
						appLogging.log(TrackingRules.class, Level.DEBUG, "continueTracking() => checkForOfficeTimings() - true, value not check - " + value + " and locationTrackType - " + locationTrackType);
						return checkAndContinue();
					}
				} else { //explicit_stop = true 
					appLogging.log(TrackingRules.class, Level.DEBUG, "continueTracking() => Explicit Stop - True");
				}
			} else if (locationTrackType == 2) {
				
				if (!isExplicitStop() && checkForPunchInPunchOutEvent() && value != 3) {
					appLogging.log(TrackingRules.class, Level.DEBUG, "continueTracking() => isExplicitStop() - false, value not 3 " + value + " and locationTrackType - " + locationTrackType);
					return checkAndContinue();
				} 
			} else {
				if (checkForOfficeTimings() && !isNonWorkingDay() && !isExplicitStop()) {
					appLogging.log(TrackingRules.class, Level.DEBUG, "continueTracking() => locationTrackType - " + locationTrackType);
					return checkAndContinue();
				}
			}
		}
		appLogging.log(TrackingRules.class, Level.DEBUG, "continueTracking() => return default - false");
		// Default option is to stop tracking service
		return false;
	}

	/**
	 * check if explicit stop is activated or not for the user. If active, stop
	 * the tracking service.
	 * 
	 * @return true - default false
	 */
	public boolean isExplicitStop() {
		boolean returnTrue = false;
		if (this.settingsSharedPreferences != null) {
			returnTrue = this.settingsSharedPreferences.getBoolean("is_explicit_stop", false);
		}
		return returnTrue;
	}

	/**
	 * Reschedule restarting of location tracking service on low battery
	 * condition
	 */
	public void reschedule() {
		// A valid battery restarts after 60 s, and a low battery after 10 minutes. The running
		// check fires 2 minutes after that trigger, for example T+600000 for the start and
		// T+720000 for the check on low battery.
		long triggerTime = System.currentTimeMillis() + 60 * 1000;
		if (!isBatteryStatusValid()) {
			triggerTime = System.currentTimeMillis() + getTrackingRestartTimeAfterLowBatteryStop();
		}
		appLogging.log(TrackingRules.class, Level.INFO, "Rescheduling tracking service - " + triggerTime);
		TrackingUtils.scheduleTrackingStartReceiverAlarm(this.context, triggerTime);
		TrackingUtils.scheduleTrackingServiceRunningCheckReceiverAlarm(this.context, (SERVICE_RESTART_CHECK_SCHEDULE + triggerTime));
	}

	/**
	 * Method to check for battery status of a device to check whether the
	 * tracking service should continue or not.
	 * 
	 * @return true - Don't stop tracking, false - stop tracking
	 */
	public boolean isBatteryStatusValid() {
		if (this.settingsSharedPreferences != null) {
			int batteryPercentToStopTracking = this.settingsSharedPreferences.getInt("batteryLevelToStopLocationTracking",
					BATTERY_LEVEL_LOW);

			/**
			 * Integer that represents the current battery level as percentage.
			 * Get battery details from shared preferences
			 */
			int batteryPercentage = getBatteryLevel();

			appLogging.log(TrackingRules.class, Level.INFO,
					"Is battery level valid - " + batteryPercentage + " " + "batteryPercentToStopTracking - " + batteryPercentToStopTracking);

			// If battery level at or below the stop threshold, stop tracking
			if (batteryPercentage <= batteryPercentToStopTracking && batteryPercentage != BATTERY_LEVEL_NOT_AVAILABLE) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Check battery level against below parameters to set tracking interval
	 * 
	 * batteryLevelToChangeTrackingInterval batteryPercentToStopTracking
	 * 
	 * @return
	 */
	public boolean canSetLowBatteryTrackingInterval() {
		int batteryPercentage = getBatteryLevel();
		return canSetLowBatteryTrackingInterval(batteryPercentage);
	}

	/**
	 * Check battery level against below parameters to set tracking interval
	 * 
	 * batteryLevelToChangeTrackingInterval batteryPercentToStopTracking
	 * 
	 * @return
	 */
	public boolean canSetLowBatteryTrackingInterval(int batteryPercentage) {
		appLogging.log(TrackingRules.class, Level.INFO,
				"Can set low battery tracking interval for battery level - " + batteryPercentage);
		if (this.settingsSharedPreferences != null) {
			int batteryPercentToChangeTrackingInterval = this.settingsSharedPreferences
					.getInt("batteryLevelToIncreaseTrackingFrequency", BATTERY_LEVEL_MEDIUM);
			int batteryPercentToStopTracking = this.settingsSharedPreferences.getInt("batteryLevelToStopLocationTracking",
					BATTERY_LEVEL_LOW);
			appLogging.log(TrackingRules.class, Level.INFO, "Can set low battery tracking interval with batteryPercentToChangeTrackingInterval - "
					+ batteryPercentToChangeTrackingInterval + " and batteryPercentToStopTracking - " + batteryPercentToStopTracking);
			// True only inside the range (stop, change]. With defaults 10 and 30, levels 11 to 30
			// return true, while 10, 31 and -1 return false. If the stored change level is not
			// above the stop level, this never returns true.
			if (batteryPercentage != BATTERY_LEVEL_NOT_AVAILABLE && batteryPercentage > batteryPercentToStopTracking
					&& batteryPercentage <= batteryPercentToChangeTrackingInterval) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Check devices calendar day to see if today is non working day
	 * 
	 * @return true - No tracking schedule available for today, returns true
	 */
	public boolean isNonWorkingDay() {
		TrackingScheduleDatabaseOperation trackingScheduleDatabaseOperation = new TrackingScheduleDatabaseOperation(this.context);
		// Calendar day of week is 1-7 (Sunday-Saturday)
		TrackingSchedule trackingScheduleRecord = trackingScheduleDatabaseOperation.getTrackingSchedule(Calendar.getInstance()
				.get(Calendar.DAY_OF_WEEK));
		// Return true (non working day), if no tracking schedules available
		// for today
		return trackingScheduleRecord == null;
	}

	/**
	 * Value read from "locationTrackType", which selects the branch in continueTracking.
	 */
	public int checkForLocationTrackType() {
		// Type 1 is also used for any stored value other than 2 or 3 in continueTracking.
		int locationTrackType = ApplicationConstants.DEFAULT_LOCATION_TRACK_TYPE;
		if (settingsSharedPreferences != null) {
			locationTrackType = settingsSharedPreferences.getInt("locationTrackType", locationTrackType);
		} else {
			appLogging.log(TrackingRules.class, Level.DEBUG, "checkForLocationTrackType() => settingsSharedPreferences is null, Default Location Track Type - " + locationTrackType);
		}
		return locationTrackType;
	}

	public boolean checkForPunchInPunchOutEvent(){
		boolean eventStatus = false;
		// Event 10 - punched in, 40 - punched out (default)
		if (settingsSharedPreferences != null) {
			int event = settingsSharedPreferences.getInt("event", ApplicationConstants.DEFAULT_PUNCH_IN_PUNCH_OUT_EVENT);
			// Only 10 counts as punched in. 40 and any unknown value leave the status false.
			if(event == 10 ){
				appLogging.log(TrackingRules.class, Level.INFO, "User is punched In : " + event);
				eventStatus = true;
			} else if(event == 40) {
				appLogging.log(TrackingRules.class, Level.INFO, "User is punched Out : " + event);
			}
		}else {
			appLogging.log(TrackingRules.class, Level.DEBUG, "checkForPunchInPunchOutEvent() => return event status - " + eventStatus);
		}
		return eventStatus;
	}
	
	/**
	 * checking for office timings of today's tracking schedule
	 * 
	 * @return true - current time between office timings, false - current time
	 *         not between office timings, stop tracking service
	 */
	public boolean checkForOfficeTimings() {
		boolean isContinueWithService = false;
		TrackingScheduleDatabaseOperation trackingScheduleDatabaseOperation = new TrackingScheduleDatabaseOperation(this.context);

		// Calendar day of week is 1-7 (Sunday-Saturday)
		TrackingSchedule trackingScheduleRecord = trackingScheduleDatabaseOperation.getTrackingSchedule(Calendar.getInstance()
				.get(Calendar.DAY_OF_WEEK));

		if (trackingScheduleRecord != null) {
			try {
				long startTime = DateTimeUtility.getTimeInMillis(trackingScheduleRecord.getStartTimeHour() + ":"
						+ trackingScheduleRecord.getStartTimeMinute());
				long endTime = DateTimeUtility.getTimeInMillis(trackingScheduleRecord.getEndTimeHour() + ":"
						+ trackingScheduleRecord.getEndTimeMinute());
				// Get the current time in milliseconds and add 5 secs buffer
				long currentTime = System.currentTimeMillis() + 5 * 1000;

				// Current time above start time and less than end time
				appLogging.log(TrackingRules.class, Level.INFO, "checkForOfficeTimings() => Current Time : " + ApplicationUtils.getDateInUnderstandableFormat(currentTime) + "::Start Time:" + ApplicationUtils.getDateInUnderstandableFormat(startTime) + "::End Time:"
						+ ApplicationUtils.getDateInUnderstandableFormat(endTime));
				// Both bounds are strict, and a schedule whose end is not after its start never
				// matches. With the 5 second buffer, a check made 3 s before the start counts as
				// inside, and one made 3 s before the end counts as outside.
				if (currentTime > startTime && currentTime < endTime) {
					// continue with the tracking service
					isContinueWithService = true;
					appLogging.log(TrackingRules.class, Level.INFO, "checkForOfficeTimings() => current time between start and end time continue the service : return true");
				} else {
					// stop the tracking service
					appLogging.log(TrackingRules.class, Level.INFO, "checkForOfficeTimings() => current time not between start and end time stopping the service : return false");
					isContinueWithService = false;
				}

			} catch (NumberFormatException e) {
				appLogging.log(TrackingRules.class, e);
			}
		} else {
			appLogging.log(TrackingRules.class, Level.DEBUG, "checkForOfficeTimings() => no tracking schedule, return default - false");
		}
		appLogging.log(TrackingRules.class, Level.DEBUG, "checkForOfficeTimings() => return - " + isContinueWithService);
		return isContinueWithService;
	}
	
	/**
	 * if current time is past the end time
	 */
	public boolean isNowOfficeEndTime() {
		TrackingScheduleDatabaseOperation trackingScheduleDatabaseOperation = new TrackingScheduleDatabaseOperation(this.context);

		TrackingSchedule trackingScheduleRecord = trackingScheduleDatabaseOperation.getTrackingSchedule(Calendar.getInstance()
				.get(Calendar.DAY_OF_WEEK));

		if (trackingScheduleRecord != null) {
				// No NumberFormatException handling here, so a parse failure propagates to the
				// caller.
				long endTime = DateTimeUtility.getTimeInMillis(trackingScheduleRecord.getEndTimeHour() + ":" + trackingScheduleRecord.getEndTimeMinute());

				// Unlike checkForOfficeTimings, there is no 5 second buffer here, and reaching the
				// exact end time already counts.
				if (endTime <= System.currentTimeMillis()) {
					return true;
				}
		}
		return false;
	}

	/**
	 * Get the time after which location tracking service is to be restarted
	 * after stopping due to battery going below threshold.
	 * 
	 * @return Time in milliseconds
	 */
	public long getTrackingRestartTimeAfterLowBatteryStop() {
		// Fixed at 10 minutes and not read from settings.
		long triggerTime = SERVICE_RESTART_SCHEDULE_AFTER_LOW_BATTERY;
		appLogging.log(TrackingRules.class, Level.INFO, "Tracking restart time after low battery stop return value - " + triggerTime);
		return triggerTime;
	}

	/**
	 * Get the medium battery level under which tracking interval has to be
	 * changed to save battery
	 * 
	 * @return
	 */
	public int getMediumBatteryLevelToChangeTrackingInterval() {
		int batteryPercentage = BATTERY_LEVEL_MEDIUM;

		if (this.settingsSharedPreferences != null) {
			batteryPercentage = this.settingsSharedPreferences.getInt("batteryLevelToIncreaseTrackingFrequency",
					BATTERY_LEVEL_MEDIUM);
		}
		appLogging.log(TrackingRules.class, Level.INFO, "Medium battery level return value - " + batteryPercentage);
		return batteryPercentage;
	}

	/**
	 * Get the battery level of the device
	 * 
	 * @return Battery level 0-100 or BATTERY_LEVEL_NOT_AVAILABLE if battery
	 *         level not available
	 */
	public int getBatteryLevel() {
		// Reads the last stored level from settings, not from the device at call time.
		int batteryPercentage = BATTERY_LEVEL_NOT_AVAILABLE;

		if (this.settingsSharedPreferences != null) {
			batteryPercentage = this.settingsSharedPreferences.getInt("battery_level", BATTERY_LEVEL_NOT_AVAILABLE);
		}
		appLogging.log(TrackingRules.class, Level.INFO, "Battery level return value - " + batteryPercentage);
		return batteryPercentage;
	}

	/**
	 * Action to be taken on device restart. Schedule tracking start alarm
	 * receiver
	 */
	public void trackingActionAfterDeviceRestart() {
		// Schedule alarm to start tracking service
		// Scheduling action with current time + 100 millis
		long triggerTime = System.currentTimeMillis() + 100;
		appLogging.log(TrackingRules.class, Level.INFO, "Restart time after device boot - " + ApplicationUtils.getDateInUnderstandableFormat(triggerTime));
		TrackingUtils.scheduleTrackingStartReceiverAlarm(this.context, triggerTime);
		TrackingUtils.scheduleTrackingServiceRunningCheckReceiverAlarm(this.context, (SERVICE_RESTART_CHECK_SCHEDULE + triggerTime));
	}

	/**
	 * 
	 * Schedule start and stop alarms to automatically start/stop tracking
	 * service using AlarmManager Service
	 * 
	 * Schedule alarm for only those days where schedule exists
	 */
	public void scheduleAlarms() {
		// Get tracking schedule list from local db
		TrackingScheduleDatabaseOperation trackingScheduleDatabaseOperation = new TrackingScheduleDatabaseOperation(this.context);

		ArrayList<TrackingSchedule> trackingSchedules = trackingScheduleDatabaseOperation.getAllTrackingSchedules();

		// Iterate through the available schedules, calculate the start and end
		// times of each and schedule the jobs
		if (trackingSchedules != null) {

			// Get current day of the week

			Calendar calendarCurrent = Calendar.getInstance();

			int currentDayOfTheWeek = calendarCurrent.get(Calendar.DAY_OF_WEEK);
			
			long currentTime = calendarCurrent.getTimeInMillis();
			
			appLogging.log(TrackingRules.class, Level.INFO, "Current day - " + currentDayOfTheWeek);

			for (TrackingSchedule trackingSchedule : trackingSchedules) {
				
					// Day and timings of the schedule
					int day = trackingSchedule.getDay();
					int startTimeHour = trackingSchedule.getStartTimeHour();
					int startTimeMinute = trackingSchedule.getStartTimeMinute();

					int endTimeHour = trackingSchedule.getEndTimeHour();
					int endTimeMinute = trackingSchedule.getEndTimeMinute();

					// From 1 -> Sunday to 7 -> Saturday
					Calendar calendarStartAlarm = Calendar.getInstance();
					// Seconds and milliseconds are zeroed so the alarms fire exactly on the
					// scheduled minute.
					calendarStartAlarm.set(Calendar.SECOND, 0);
					calendarStartAlarm.set(Calendar.MILLISECOND, 0);
					// Calendar.set on DAY_OF_WEEK picks that day within the calendar's current
					// week, so the result can be earlier than today. That is why the week shift
					// below is needed.
					calendarStartAlarm.set(Calendar.DAY_OF_WEEK, day);
					calendarStartAlarm.set(Calendar.HOUR_OF_DAY, startTimeHour);
					calendarStartAlarm.set(Calendar.MINUTE, startTimeMinute);

					Calendar calendarEndAlarm = Calendar.getInstance();
					calendarEndAlarm.set(Calendar.SECOND, 0);
					calendarEndAlarm.set(Calendar.MILLISECOND, 0);
					calendarEndAlarm.set(Calendar.DAY_OF_WEEK, day);
					calendarEndAlarm.set(Calendar.HOUR_OF_DAY, endTimeHour);
					calendarEndAlarm.set(Calendar.MINUTE, endTimeMinute);
					

					// Absolute alarm times in milliseconds
					long startTimeAlarm = calendarStartAlarm.getTimeInMillis();
					long endTimeAlarm = calendarEndAlarm.getTimeInMillis();
					
					// Schedule already over for this week, move it to next week
					if (endTimeAlarm < currentTime) {
						// Adding to DAY_OF_WEEK moves the date forward by 7 whole days.
						calendarStartAlarm.add(Calendar.DAY_OF_WEEK, 7);
						calendarEndAlarm.add(Calendar.DAY_OF_WEEK, 7);
						startTimeAlarm = calendarStartAlarm.getTimeInMillis();
						endTimeAlarm = calendarEndAlarm.getTimeInMillis();
					}

					// Alarm names depend only on the day, 1 to 7. cancelScheduledAlarms rebuilds
					// the same names, so both must use the same prefixes and day range.
					String startAlarmIdentifier = START_ALARM_IDENTIFIER + day;
					String endAlarmIdentifier = END_ALARM_IDENTIFIER + day;
					
					appLogging.log(TrackingRules.class, Level.INFO, "Scheduling alarms with - StartTimeAlarm : " + ApplicationUtils.getDateInUnderstandableFormat(startTimeAlarm) + " :: EndTimeAlarm : " + ApplicationUtils.getDateInUnderstandableFormat(endTimeAlarm) + " :: StartAlarmIdentifier : " + startAlarmIdentifier + " :: EndAlarmIdentifier : "
							+ endAlarmIdentifier);

					// Schedule start alarm
					TrackingUtils.scheduleTrackingStartReceiverAlarm(this.context, startTimeAlarm, startAlarmIdentifier);

					// Schedule stop alarm
					TrackingUtils.scheduleTrackingStopReceiverAlarm(this.context, endTimeAlarm, endAlarmIdentifier);
				
			}
		}
	}

	/**
	 * To cancel previously scheduled alarms
	 */
	public void cancelScheduledAlarms() {
		// Start from 1 -> Sunday to 7 -> Saturday
		for (int day = 1; day <= TOTAL_DAYS_IN_WEEK; day++) {
			// Loops over days 1 to 7 whether or not a schedule exists for that day.
			String startAlarmIdentifier = START_ALARM_IDENTIFIER + day;
			String endAlarmIdentifier = END_ALARM_IDENTIFIER + day;
			appLogging.log(TrackingRules.class, Level.INFO, "Cancelling alarms with - StartAlarmIdentifier : " + startAlarmIdentifier + " :: EndAlarmIdentifier : " + endAlarmIdentifier);

			TrackingUtils.cancelTrackingStartReceiverAlarm(this.context, startAlarmIdentifier);
			TrackingUtils.cancelTrackingStopReceiverAlarm(this.context, endAlarmIdentifier);
		}
	}
	
	public boolean checkAndContinue(){
		boolean isContinueTracking = false;
		// On low battery this both stops tracking and arms a restart 10 minutes later. Callers
		// only see false, not the reschedule.
		if (isBatteryStatusValid()) {
			isContinueTracking = true;
		} else { // If battery level below threshold
			// Reschedule the service to start later
			reschedule();
		}
		return isContinueTracking;
	}

}
