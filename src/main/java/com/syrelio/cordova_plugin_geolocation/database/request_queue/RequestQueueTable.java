package com.syrelio.cordova_plugin_geolocation.database.request_queue;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * Requests are keyed by _id, which deleteRequest matches on. Autoincrement stops SQLite from
 * reusing ids after deletes, so a stale id cannot match a newer request.
 */
public class RequestQueueTable {
    // Database table name
    public static final String TABLE_NAME = "request_queue";
    public final static String COLUMN_REQUEST_OBJECT = "request_object";
    public final static String COLUMN_REQUEST_TIME = "request_time";
    public final static String COLUMN_SYNC_STATUS = "sync_status";
    public final static String COLUMN_REQUEST_TYPE = "request_type";
    public static final String COLUMN_ID = "_id";

    private static AppLogging appLogging = AppLogging.getInstance();

    // Database creation SQL statement
    private static final String CREATE_TABLE = "create table "
            + TABLE_NAME + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_REQUEST_OBJECT
            + " text, " + COLUMN_REQUEST_TIME + " long, "
            + COLUMN_SYNC_STATUS + " integer,"
            + COLUMN_REQUEST_TYPE + " text "
            + ")";

    /**
     * Creates the database table.
     *
     * @param db the database in which the table have to be created
     */
    public static void onCreate(SQLiteDatabase db) {
        appLogging.log(RequestQueueTable.class, Level.INFO, "Creating Request Queue Table - "
                + CREATE_TABLE);

        db.execSQL(CREATE_TABLE);
    }

    /**
     * On upgrading the database, changes are applied to table
     *
     * @param db         the database in which table have to be updated
     * @param oldVersion old version in which table exist
     * @param newVersion version to which table is updated
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        // Databases created before version 2 lack the request_type column, while newer ones
        // already get it from CREATE_TABLE, and SQLite rejects adding it twice. Requests already
        // queued get NULL for request_type.
        if (oldVersion < 2) {
            addColumnRequestType(db);
        }
    }

    private static void addColumnRequestType(SQLiteDatabase db) {
        db.execSQL("Alter table request_queue add column request_type text");
    }
}
