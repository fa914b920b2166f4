package com.syrelio.cordova_plugin_geolocation.database.geofence;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * Defining columns for Geofence table along with a method for the creation for the table.
 * **/
public class GeofenceTable {

    public static final String TABLE_NAME = "geofence";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_GEOFENCE_OBJECT = "geofence_object";
    private static AppLogging appLogging = AppLogging.getInstance();

    /**
     * The whole geofence is one JSON text column. Its uid has no column or index, so uid lookups
     * scan rows.
     */
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_GEOFENCE_OBJECT + " text " + ")";

    /**
     * @param database Database on which table is to be created
     *
     * This method is used to create the Geofence Table in the database
     *
     * */

    public static void onCreate(SQLiteDatabase database) {
        appLogging.log(GeofenceTable.class, Level.INFO,
                "Creating Geofence Queue Table - " + CREATE_TABLE);
        database.execSQL(CREATE_TABLE);
    }

    /**
     * Does nothing, so the table survives a version change unchanged.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
    }

}
