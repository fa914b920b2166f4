/*
 * Defines the logs_sync_status table for an SQLCipher database: the column name constants, the
 * integer sync status codes 1 to 3 stored in sync_status, and the CREATE statement that onCreate
 * runs.
 */
package com.syrelio.cordova_plugin_logging.database.app_logs;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class LogsSyncStatusTable {
    public static final String TABLE_NAME = "logs_sync_status";
    //Sync Status
    public static final int STATUS_SYNCING = 1;
    public static final int STATUS_SYNCED = 2;
    public static final int STATUS_NOT_SYNCED = 3;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FILE_NAME = "file_name";
    /**
     * The constant COLUMN_FILE_LENGTH maps to the column named creation_time, so code that uses
     * this constant reads and writes that column.
     */
    public static final String COLUMN_FILE_LENGTH = "creation_time";
    public static final String COLUMN_LAST_MODIFIED_TIME = "last_modified_time";
    public static final String COLUMN_SYNC_STATUS = "sync_status";

    public static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_FILE_NAME + " text, " +
            COLUMN_FILE_LENGTH + " long, " +
            COLUMN_LAST_MODIFIED_TIME + " long, " +
            COLUMN_SYNC_STATUS + " integer)";

    private static AppLogging appLogging = AppLogging.getInstance();

    /**
     * Logs the full DDL at INFO through the shared AppLogging instance, then creates the table.
     * The statement has no IF NOT EXISTS clause, so execSQL fails if a table with this name
     * already exists.
     */
    public static void onCreate(SQLiteDatabase db) {
        appLogging.log(LogsSyncStatusTable.class, Level.INFO, "Creating Settings Table - " + CREATE_TABLE);
        db.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
