package com.syrelio.cordova_plugin_geolocation.database.response_code;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * response_code has no unique constraint, so the same code can be stored twice, and canDelete
 * reads only the first row found. delete_request is declared boolean, but SQLite stores it as an
 * integer, which is why it is tested with > 0.
 */
public class ResponseCodeTable {
    // Database table name
    public static final String TABLE_NAME = "response_code";
    public static final String COLUMN_ID = "_id";
    public final static String COLUMN_RESPONSE_CODE = "response_code";
    public final static String COLUMN_DELETE_REQUEST = "delete_request";

    private static AppLogging appLogging = AppLogging.getInstance();

    // Database creation SQL statement
    private static final String CREATE_TABLE = "create table "
            + TABLE_NAME + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_RESPONSE_CODE
            + " text, " + COLUMN_DELETE_REQUEST + " boolean "
            + ")";

    /**
     * Creates the database table.
     *
     * @param db the database in which the table have to be created
     */
    public static void onCreate(SQLiteDatabase db) {
        appLogging.log(ResponseCodeTable.class, Level.INFO, "Creating Response Code Table - " + CREATE_TABLE);

        db.execSQL(CREATE_TABLE);
    }

    /**
     * On upgrading the database; this table has no changes to apply.
     *
     * @param db         the database in which table have to be updated
     * @param oldVersion old version in which table exist
     * @param newVersion version to which table is updated
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
    }
}
