package com.syrelio.cordova_plugin_geolocation.database.tracking_schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syrelio.cordova_plugin_geolocation.database.AppContentProvider;
import com.syrelio.cordova_plugin_geolocation.model.TrackingSchedule;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;

/**
 * This class provides methods to interact with the tracking schedule table of
 * the database.
 */
public class TrackingScheduleDatabaseOperation {

	/**
	 * Object to store the application context and use it to access its database
	 * from time to time.
	 */
	private Context context;

	/**
	 * Object for AppLogging class to enable logging. AppLogging class is a
	 * custom class for application specific logging.
	 */
	private AppLogging appLogging = AppLogging.getInstance();

	/**
	 * The Constructor of TrackingScheduleDatabaseOperation class which should
	 * be invoked with the application context as parameter.
	 * 
	 * @param context
	 *            The application context which will be stored and used to
	 *            access the database.
	 */
	public TrackingScheduleDatabaseOperation(Context context) {
		// A null context is tolerated only by insertValues and clearData; the query methods
		// dereference it.
		this.context = context;
	}

	/**
	 * Fetches the tracking schedule stored in the tracking schedule table of
	 * the database.
	 * 
	 * @return Array of tracking schedules or null if there are none.
	 */
	public synchronized ArrayList<TrackingSchedule> getAllTrackingSchedules() {
		// synchronized orders calls to this method only on the same instance.
		Cursor cursor = context.getContentResolver().query(
				AppContentProvider.TRACKING_SCHEDULE_URI, null, null, null,
				null);
		return populateTrackingSchedules(cursor);
	}

	/**
	 * Fetches the tracking schedule for a particular day.
	 * 
	 * @param day
	 *            The day for which we need the tracking schedule.
	 * @return TrackingSchedule object or null if there are none.
	 */
	public TrackingSchedule getTrackingSchedule(int day) {

		String selection = TrackingScheduleTable.COLUMN_DAY + "=?";
		// The day is matched by its decimal string; no range check is made here.
		String[] selectionArgs = new String[] { String.valueOf(day) };

		Cursor cursor = context.getContentResolver().query(
				AppContentProvider.TRACKING_SCHEDULE_URI, null, selection,
				selectionArgs, null);

		ArrayList<TrackingSchedule> schedules = populateTrackingSchedules(cursor);

		TrackingSchedule schedule = null;
		if (schedules != null) {
			if (schedules.size() > 0) {
				// With several rows for one day, the first row from the provider is used, and no
				// sort order is requested.
				schedule = schedules.get(0);
			}
		}

		return schedule;
	}

	/***
	 * Traverses db to extract trackingSchedules and populates trackingSchedules
	 * array
	 * 
	 * @param cursor
	 *            Cursor over tracking schedule rows; it is closed here.
	 * @return trackingSchedules Array or null
	 */
	public ArrayList<TrackingSchedule> populateTrackingSchedules(Cursor cursor) {
		// No rows or a null cursor give null rather than an empty list, so callers must
		// null-check.
		ArrayList<TrackingSchedule> trackingSchedules = null;

		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					trackingSchedules = new ArrayList<TrackingSchedule>();
					// If moveToFirst fails despite a positive count, the result falls back to
					// null.
					if (cursor.moveToFirst()) {
						do {
							TrackingSchedule schedule = new TrackingSchedule();
							// Columns are looked up by name, so their order in the table does not
							// matter.
							schedule.setDay(cursor.getInt(cursor
									.getColumnIndex(TrackingScheduleTable.COLUMN_DAY)));
							schedule.setStartTimeHour(cursor
									.getInt(cursor
											.getColumnIndex(TrackingScheduleTable.COLUMN_START_TIME_HOUR)));
							schedule.setStartTimeMinute(cursor
									.getInt(cursor
											.getColumnIndex(TrackingScheduleTable.COLUMN_START_TIME_MINUTE)));
							schedule.setEndTimeHour(cursor
									.getInt(cursor
											.getColumnIndex(TrackingScheduleTable.COLUMN_END_TIME_HOUR)));
							schedule.setEndTimeMinute(cursor
									.getInt(cursor
											.getColumnIndex(TrackingScheduleTable.COLUMN_END_TIME_MINUTE)));

							trackingSchedules.add(schedule);
						} while (cursor.moveToNext());
					} else {
						trackingSchedules = null;
					}
				}
			} finally {
				// The cursor is always closed here; callers must not use it after passing it in.
				cursor.close();
			}
		}

		return trackingSchedules;
	}

	/**
	 * Inserts values in the tracking schedule table in the database.
	 * 
	 * @param values
	 *            ContentValues array with each array element representing a row
	 *            which has column names matching the tracking schedule table
	 *            column names
	 * @return int number of rows inserted, or -1 if there is no context
	 */
	public int insertValues(ContentValues values[]) {
		// -1 separates a missing context from a bulk insert that stored zero rows.
		int counter = -1;
		if (context != null) {
			counter = context.getContentResolver().bulkInsert(
					AppContentProvider.TRACKING_SCHEDULE_URI, values);
		}
		return counter;
	}

	/**
	 * Clears data in tracking schedule table from database.
	 * 
	 * @return int number of rows deleted, or -1 if there is no context
	 */
	public int clearData() {
		// -1 separates a missing context from a delete that removed zero rows.
		int counter = -1;
		if (context != null) {
			counter = context.getContentResolver().delete(
					AppContentProvider.TRACKING_SCHEDULE_URI, null, null);
		}
		return counter;
	}
}
