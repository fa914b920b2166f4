/*
 * Holds the request_queue table's name and column names, which the queue operation class uses in
 * its selections, and creates or upgrades the table in an SQLCipher database. onCreate builds the
 * full current schema in one statement, including every column the upgrade path adds, so a new
 * database needs no upgrade steps. onUpgrade adds the later columns one ALTER TABLE at a time,
 * starting from the schema version of the stored table.
 */
package com.syrelio.cordova_plugin_background_sync.database.request_queue;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class RequestQueueTable {
    public static final String TABLE_NAME = "request_queue";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ENTITY_ID = "entity_id";
    public static final String COLUMN_REQUEST_OBJECT = "request_object";
    public static final String COLUMN_REQUEST_TYPE = "request_type";
    public static final String COLUMN_REQUEST_TIME = "request_time";
    public static final String COLUMN_REQUEST_URL = "request_url";
    public static final String COLUMN_REQUEST_HEADERS = "request_headers";
    public static final String COLUMN_AUTHORIZATION = "authorization";

    /**
     * long is not one of SQLite's named types, so request_time gets numeric affinity; timestamps
     * stored as integers still sort by value.
     */
    private static final String CREATE_TABLE =
            "create table " + TABLE_NAME + "("
                    + COLUMN_ID + " integer primary key autoincrement, "
                    + COLUMN_ENTITY_ID + " text, "
                    + COLUMN_REQUEST_OBJECT + " text, "
                    + COLUMN_REQUEST_TYPE + " text, "
                    + COLUMN_REQUEST_TIME + " long, "
                    + COLUMN_REQUEST_URL + " text, "
                    + COLUMN_REQUEST_HEADERS + " text, "
                    + COLUMN_AUTHORIZATION + " text"
                    + ")";
    private static AppLogging appLogging = AppLogging.getInstance();

    /**
     * There is no if not exists, so this must run only on a database that lacks the table, or
     * execSQL fails.
     */
    public static void onCreate(SQLiteDatabase database) {
        appLogging.log(RequestQueueTable.class, Level.INFO, "Creating Request Queue Table - " + CREATE_TABLE);
        database.execSQL(CREATE_TABLE);
    }

    /**
     * oldVersion chooses the starting case: the table has every column up to that version. Each
     * ALTER TABLE fails if the column already exists, so a case must only run against a table that
     * lacks that column.
     */
    public static void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Cases fall through so every column added after the given version is added too
        switch (oldVersion) {
            // Example: oldVersion 2 skips the URL step and adds request_headers, authorization and
            // entity_id in that order. oldVersion 4 adds only entity_id, and any value outside 1
            // to 4 changes nothing.
            case 1:
                addColumnRequestUrl(sqLiteDatabase);
            case 2:
                addColumnRequestHeaders(sqLiteDatabase);
            case 3:
                addColumnAuthorization(sqLiteDatabase);
            case 4:
                addColumnEntityID(sqLiteDatabase);
                break;
        }
    }

    /**
     * Each helper adds one text column; rows that already exist get null in it.
     */
    private static void addColumnRequestHeaders(SQLiteDatabase sqLiteDatabase) {
        String queryStringAddColumn = "Alter table " + TABLE_NAME + " add column " + COLUMN_REQUEST_HEADERS + " text";
        sqLiteDatabase.execSQL(queryStringAddColumn);
    }

    private static void addColumnRequestUrl(SQLiteDatabase sqLiteDatabase) {
        String queryStringAddColumn = "Alter table " + TABLE_NAME + " add column " + COLUMN_REQUEST_URL + " text";
        sqLiteDatabase.execSQL(queryStringAddColumn);
    }

    private static void addColumnAuthorization(SQLiteDatabase sqLiteDatabase) {
        String queryStringAddColumn = "Alter table " + TABLE_NAME + " add column " + COLUMN_AUTHORIZATION + " text";
        sqLiteDatabase.execSQL(queryStringAddColumn);
    }

    private static void addColumnEntityID(SQLiteDatabase sqLiteDatabase) {
        String queryStringAddColumn = "Alter table " + TABLE_NAME + " add column " + COLUMN_ENTITY_ID + " text";
        sqLiteDatabase.execSQL(queryStringAddColumn);
    }
}
