/*
 * Defines the response_code table, whose rows pair a request type or a request_queue_id with a
 * response code and a delete_request flag, and creates or upgrades it in an SQLCipher database.
 * onCreate already includes request_queue_id, so only tables from version 1 need the upgrade.
 */
package com.syrelio.cordova_plugin_background_sync.database.response_code;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class ResponseCodeTable {
    public static final String TABLE_NAME = "response_code";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_REQUEST_TYPE = "request_type";
    public static final String COLUMN_RESPONSE_CODE = "response_code";
    public static final String COLUMN_DELETE_REQUEST = "delete_request";
    public static final String REQUEST_QUEUE_ID = "request_queue_id";

    /**
     * delete_request is declared boolean, which SQLite stores with numeric affinity, so the
     * operation class reads it with getInt and treats values above 0 as true.
     */
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_REQUEST_TYPE + " text, " + COLUMN_RESPONSE_CODE + " text, " + COLUMN_DELETE_REQUEST + " boolean, " + REQUEST_QUEUE_ID + " integer " + ")";

    private static AppLogging appLogging = AppLogging.getInstance();

    public static void onCreate(SQLiteDatabase database) {
        appLogging.log(ResponseCodeTable.class, Level.INFO, "Creating Response Code Table - " + CREATE_TABLE);
        database.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Tables created before version 2 lack the request id column.
        switch (oldVersion) {
            // Any other oldVersion leaves the table unchanged. Rows that already exist get a null
            // request_queue_id, which clearData treats as a configured rule.
            case 1:
                addColumnRequestId(sqLiteDatabase);
                break;
        }
    }

    private static void addColumnRequestId(SQLiteDatabase sqLiteDatabase) {
        String queryStringAddColumn = "Alter table " + TABLE_NAME + " add column " + REQUEST_QUEUE_ID + " integer";
        sqLiteDatabase.execSQL(queryStringAddColumn);
    }
}
