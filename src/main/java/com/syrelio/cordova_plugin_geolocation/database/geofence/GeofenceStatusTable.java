package com.syrelio.cordova_plugin_geolocation.database.geofence;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * Defining columns for Geofence Status table along with a method for the creation for the table.
 **/
public class GeofenceStatusTable {

    public static final String TABLE_NAME = "geofence_status";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_GEOFENCE_OBJECT = "geofence_object";
    public static final String COLUMN_REQUEST_TIME = "request_time";
    public static final String COLUMN_FENCE_ID = "fence_id";
    public static final String COLUMN_STATUS = "geofence_status";
    public static final String COLUMN_EVENT_TYPE = "event_type";
    public static final String COLUMN_GEOFENCE_LATITUDE = "geofence_latitude";
    public static final String COLUMN_GEOFENCE_LONGITUDE = "geofence_longitude";
    public static final String COLUMN_GEOFENCE_ACCURACY = "geofence_accuracy";

    private static AppLogging appLogging = AppLogging.getInstance();

    /**
     * fence_id has no unique constraint. "long" gets NUMERIC affinity and "double" gets REAL
     * affinity in SQLite. Autoincrement ids are never reused after deletes.
     */
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_GEOFENCE_OBJECT + " text, " + COLUMN_FENCE_ID + " text, " + COLUMN_REQUEST_TIME + " long, "
            + COLUMN_STATUS + " text, " + COLUMN_GEOFENCE_LATITUDE + " double, " + COLUMN_GEOFENCE_LONGITUDE + " double, "
            + COLUMN_GEOFENCE_ACCURACY + " double, " + COLUMN_EVENT_TYPE + " text " + ")";

    /**
     * @param database Database on which table is to be created
     * <p/>
     * This method is used to create the GeofenceStatus Table in the database
     */
    public static void onCreate(SQLiteDatabase database) {
        appLogging.log(GeofenceStatusTable.class, Level.INFO,
                "Creating Geofence Status Table - " + CREATE_TABLE);
        // There is no "if not exists", so this throws when the table is already present and must
        // only run on a fresh database.
        database.execSQL(CREATE_TABLE);
    }

    /**
     * Does nothing, so a version change keeps this table and its rows exactly as they were.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
    }
}
