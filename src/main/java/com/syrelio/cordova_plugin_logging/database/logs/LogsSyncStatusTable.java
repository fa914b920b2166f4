/*
 * Defines the schema of a per-file sync-status table, with its column names, three integer status
 * codes and a CREATE statement, and runs that statement when the SQLCipher database is first
 * created.
 */
package com.syrelio.cordova_plugin_logging.database.logs;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class LogsSyncStatusTable
{
	private static AppLogging appLogging = AppLogging.getInstance();

	public static final String TABLE_NAME = "logs_sync_status";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_FILE_NAME = "file_name";
	public static final String COLUMN_FILE_LENGTH = "creation_time";
	public static final String COLUMN_LAST_MODIFIED_TIME = "last_modified_time";
	public static final String COLUMN_SYNC_STATUS = "sync_status";

	/**
	 * These codes go in the sync_status integer column; 1, 2 and 3 are distinct, so a reader can
	 * tell the three states apart.
	 */
	public static final int STATUS_SYNCING = 1;
	public static final int STATUS_SYNCED = 2;
	public static final int STATUS_NOT_SYNCED = 3;

	/**
	 * Autoincrement on _id keeps ids of deleted rows from being reused. The two "long" columns get
	 * NUMERIC affinity under SQLite's type rules, since "long" is not one of the recognised type
	 * words.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_FILE_NAME + " text, " + COLUMN_FILE_LENGTH + " long, "
			+ COLUMN_LAST_MODIFIED_TIME + " long, " + COLUMN_SYNC_STATUS + " integer)";

	/**
	 * The statement has no IF NOT EXISTS, so it must run only where the table is absent, or
	 * execSQL throws.
	 */
	public static void onCreate(SQLiteDatabase database)
	{
		appLogging.log(LogsSyncStatusTable.class, Level.INFO, "Creating Settings Table - " + CREATE_TABLE);
		database.execSQL(CREATE_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{

	}
}
