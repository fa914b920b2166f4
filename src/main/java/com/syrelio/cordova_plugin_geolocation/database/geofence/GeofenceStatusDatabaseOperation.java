package com.syrelio.cordova_plugin_geolocation.database.geofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.cordova_plugin_geolocation.database.AppContentProvider;
import com.syrelio.cordova_plugin_geolocation.geofence.model.GeofenceStatus;
import com.syrelio.logging.AppLogging;

import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Defining operations done on Geofence Status Table
 **/
public class GeofenceStatusDatabaseOperation {

    /**
     * Every method but populateGeofenceQueue is synchronized on this instance, so calls are
     * serialized only through the same object.
     */
    private Context context;

    /**
     * @param context is the context for the current application lifecycle
     */
    public GeofenceStatusDatabaseOperation(final Context context) {
        this.context = context;
    }

    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * @param geofenceObject           is the geofence object which is to be added in the table
     * @param fenceId
     * @param requestTime
     * @param status
     * @param type
     * @param geofence_latitude
     * @param geofence_longitude
     * @param geofence_accuracy
     * @return the row Id of the newly Added row
     * <p/>
     * This method is used to insert the new Geofence into the exsiting  geofence status table
     */
    public synchronized int insertRequest(final String geofenceObject, String fenceId,
                                          long requestTime, String status, String type, double geofence_latitude, double geofence_longitude, double geofence_accuracy) {
        // fence_id is not unique in the table, so inserting the same fence id twice leaves two
        // rows.
        ContentValues cv = new ContentValues();
        cv.put(GeofenceStatusTable.COLUMN_GEOFENCE_OBJECT, geofenceObject);
        cv.put(GeofenceStatusTable.COLUMN_FENCE_ID, fenceId);
        cv.put(GeofenceStatusTable.COLUMN_REQUEST_TIME, requestTime);
        cv.put(GeofenceStatusTable.COLUMN_STATUS, status);
        cv.put(GeofenceStatusTable.COLUMN_EVENT_TYPE, type);
        cv.put(GeofenceStatusTable.COLUMN_GEOFENCE_LATITUDE, geofence_latitude);
        cv.put(GeofenceStatusTable.COLUMN_GEOFENCE_LONGITUDE, geofence_longitude);
        cv.put(GeofenceStatusTable.COLUMN_GEOFENCE_ACCURACY, geofence_accuracy);
        Uri uri = context.getContentResolver().insert(AppContentProvider.GEOFENCE_STATUS_URI, cv);
        int i = -1;
        if (uri != null && uri.getLastPathSegment() != null) {
            i = Integer.parseInt(uri.getLastPathSegment());
        }
        return i;
    }

    /**
     * This method is used to udpate an exisitng geofence status
     *
     * @param geofenceObject           : geofence json serialized String which is to be updated
     * @param fenceId
     * @param requestTime
     * @param status
     * @param type
     * @param geofence_latitude
     * @param geofence_longitude
     * @param geofence_accuracy
     * @return number of rows affected
     */
    public synchronized int updateGeofenceStatus(final String geofenceObject, final String fenceId,
                                                 final long requestTime, final String status, final String type, final double geofence_latitude,
                                                 final double geofence_longitude, final double geofence_accuracy) {
        ContentValues values = new ContentValues();
        values.put(GeofenceStatusTable.COLUMN_GEOFENCE_OBJECT, geofenceObject);
        values.put(GeofenceStatusTable.COLUMN_FENCE_ID, fenceId);
        values.put(GeofenceStatusTable.COLUMN_REQUEST_TIME, requestTime);
        values.put(GeofenceStatusTable.COLUMN_STATUS, status);
        values.put(GeofenceStatusTable.COLUMN_EVENT_TYPE, type);
        values.put(GeofenceStatusTable.COLUMN_GEOFENCE_LATITUDE, geofence_latitude);
        values.put(GeofenceStatusTable.COLUMN_GEOFENCE_LONGITUDE, geofence_longitude);
        values.put(GeofenceStatusTable.COLUMN_GEOFENCE_ACCURACY, geofence_accuracy);
        // Every row with this fence id is overwritten. The count is 0 when none exists.
        String whereClause = GeofenceStatusTable.COLUMN_FENCE_ID + "=?";
        String[] whereArgs = new String[]{fenceId};
        int noOfUpdatedRows = context.getContentResolver().update(AppContentProvider.GEOFENCE_STATUS_URI, values, whereClause, whereArgs);
        AppLogging.getInstance().log(GeofenceStatusDatabaseOperation.class, Level.INFO, "No. of rows updated - " + noOfUpdatedRows);
        return noOfUpdatedRows;
    }

    /**
     * @param fenceId : uid of the geofence object
     * @return GeofenceStatus object
     * <p/>
     * This method fetches a GeofenceStatus object from the GeofenceStatus table on the basis of the fence id.
     * *
     */
    public synchronized GeofenceStatus getRequests(String fenceId) {
        Vector<GeofenceStatus> geofence = null;
        String whereClause = GeofenceStatusTable.COLUMN_FENCE_ID + "=?";
        String[] whereArgs = new String[]{fenceId};
        // Sorted by request_time ascending, so the entry returned below is the oldest one for this
        // fence.
        Cursor cursor = context.getContentResolver().query(AppContentProvider.GEOFENCE_STATUS_URI, null, whereClause, whereArgs, GeofenceStatusTable.COLUMN_REQUEST_TIME);
        AppLogging.getInstance().log(GeofenceStatusDatabaseOperation.class, Level.INFO, "GeofenceStatus - " + cursor.getCount());
        geofence = populateGeofenceQueue(cursor);
        // Null when no row has this fence id. Otherwise only the first row is returned and any
        // others are ignored.
        return (geofence != null && geofence.size() > 0) ? geofence.get(0) : null;
    }


    /**
     * @param fenceId : fence id for which the geofence status is to be deleted
     * @return number of delete rows
     * <p/>
     * This method deletes the geofence status from the geofence status table on the basis of the fence id.
     * *
     */
    public synchronized int deleteRequest(final String fenceId) {
        String whereClause = GeofenceStatusTable.COLUMN_FENCE_ID + "=?";
        String[] whereArgs = new String[]{fenceId};
        // Removes every row with this fence id and returns how many went.
        return context.getContentResolver().delete(AppContentProvider.GEOFENCE_STATUS_URI, whereClause, whereArgs);
    }

    /**
     * @return number of deleted rows
     * <p/>
     * This method is used to delete all the record from the GeofenceStatus table.
     * *
     */
    public synchronized int deleteAllRequests() {
        // "1" matches all rows so that the delete reports how many were removed.
        return context.getContentResolver().delete(AppContentProvider.GEOFENCE_STATUS_URI, String.valueOf(1), null);
    }


    /**
     * @param cursor : Cursor object from which the GeofenceStatus objects are created and saved to a Vector.
     * @return Vector of GeofenceStatus objects, or null if the cursor is null or empty
     * <p/>
     * This generic method fetches GeofenceStatus objects from geofence status table and returns a Vector of GeofenceStatus objects.
     * This method gets a cursor object as a parameter and creates a GeofenceStatus object out of the data obtained from the cursor.
     * The GeofenceStatus objects are saved in a Vector and returned to the called method.
     **/
    public Vector<GeofenceStatus> populateGeofenceQueue(Cursor cursor) {
        Vector<GeofenceStatus> geofenceArrayList = null;
        if (cursor != null) {
            try {
                // Checking the count first makes moveToFirst below certain to land on a row.
                if (cursor.getCount() > 0) {
                    geofenceArrayList = new Vector<GeofenceStatus>();
                    cursor.moveToFirst();
                    do {
                        GeofenceStatus geofence = new GeofenceStatus();
                        geofence.setId(cursor.getInt(cursor.getColumnIndex(GeofenceStatusTable.COLUMN_ID)));
                        geofence.setGeofenceObject(cursor.getString(cursor.getColumnIndex(GeofenceStatusTable.COLUMN_GEOFENCE_OBJECT)));
                        geofence.setFenceId(cursor.getString(cursor.getColumnIndex(GeofenceStatusTable.COLUMN_FENCE_ID)));
                        geofence.setRequestTime(cursor.getLong(cursor.getColumnIndex(GeofenceStatusTable.COLUMN_REQUEST_TIME)));
                        geofence.setGeofenceStatus(cursor.getString(cursor.getColumnIndex(GeofenceStatusTable.COLUMN_STATUS)));
                        geofence.setEventType(cursor.getString(cursor.getColumnIndex(GeofenceStatusTable.COLUMN_EVENT_TYPE)));
                        geofence.setLatitude(cursor.getDouble(cursor.getColumnIndex(GeofenceStatusTable.COLUMN_GEOFENCE_LATITUDE)));
                        geofence.setLongitude(cursor.getDouble(cursor.getColumnIndex(GeofenceStatusTable.COLUMN_GEOFENCE_LONGITUDE)));
                        geofence.setAccuracy(cursor.getDouble(cursor.getColumnIndex(GeofenceStatusTable.COLUMN_GEOFENCE_ACCURACY)));
                        geofenceArrayList.add(geofence);
                    }
                    while (cursor.moveToNext());
                }
            } finally {
                // Runs even when a column read throws, so the cursor is always released.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Null, not an empty Vector, for a null or empty cursor.
        return geofenceArrayList;
    }

    /**
     * @param fenceId fence id of the entry
     * @param status geofence status the entry must currently have
     * @return number of updated rows
     * <p/>
     * This method is used to update the geofence status for an existing entry on the geofence status table.
     * *
     */
    public synchronized int updateGeofenceStatus(String fenceId, final long requestTime, final String status, final String eventType, final double geofenceLatitude, final double geofenceLongitude, final double geofenceAccuracy) {
        // The stored geofence object and fence id are left untouched by this overload.
        ContentValues values = new ContentValues();
        values.put(GeofenceStatusTable.COLUMN_REQUEST_TIME, requestTime);
        values.put(GeofenceStatusTable.COLUMN_STATUS, status);
        values.put(GeofenceStatusTable.COLUMN_EVENT_TYPE, eventType);
        values.put(GeofenceStatusTable.COLUMN_GEOFENCE_LATITUDE, geofenceLatitude);
        values.put(GeofenceStatusTable.COLUMN_GEOFENCE_LONGITUDE, geofenceLongitude);
        values.put(GeofenceStatusTable.COLUMN_GEOFENCE_ACCURACY, geofenceAccuracy);
        // status is both the new value and a filter, so only rows already in that status change. A
        // row whose status differs stays as is, and the count is 0.
        String whereClause = GeofenceStatusTable.COLUMN_FENCE_ID + "=?" + " and " + GeofenceStatusTable.COLUMN_STATUS + "=?";
        String[] whereArgs = new String[]{fenceId, status};
        int noOfUpdatedRows = context.getContentResolver().update(AppContentProvider.GEOFENCE_STATUS_URI, values, whereClause, whereArgs);
        AppLogging.getInstance().log(GeofenceStatusDatabaseOperation.class, Level.INFO, "No. of rows updated - " + noOfUpdatedRows);
        return noOfUpdatedRows;
    }

}
