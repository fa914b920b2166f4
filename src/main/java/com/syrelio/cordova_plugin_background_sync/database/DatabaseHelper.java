/*
 * Opens and versions the SQLCipher database used by AppContentProvider, handing schema creation
 * and migration to four per-table classes. Creation and upgrade call the tables in the same fixed
 * order: settings, request_queue, response_code, authorization. A hook sets the key-derivation
 * iteration count every time the file is opened.
 */
package com.syrelio.cordova_plugin_background_sync.database;

import android.content.Context;

import com.syrelio.cordova_plugin_background_sync.database.request_queue.RequestQueueTable;
import com.syrelio.cordova_plugin_background_sync.database.response_code.ResponseCodeTable;
import com.syrelio.cordova_plugin_background_sync.database.settings.SettingsTable;
import com.syrelio.cordova_plugin_background_sync.database.token.AuthorizationTable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	// database information
	public static final String DATABASE_NAME = "lg_background_sync.db";

	/**
	 * Raising this number makes the next open call onUpgrade with the old and new versions, and
	 * each table class decides how to migrate.
	 */
	public static final int DATABASE_VERSION = 5;

	/**
	 * AppContentProvider passes this key on every getWritableDatabase call. A file created under
	 * one key cannot be opened under a different one.
	 */
	public final static String ENCRYPTION_PASSWORD = "password";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, sqLiteDatabaseHook);
	}

	/**
	 * Public and static, so every helper instance and every open uses the same hook.
	 */
	public static SQLiteDatabaseHook sqLiteDatabaseHook = new SQLiteDatabaseHook() {

		public void preKey(SQLiteDatabase database) {
			
		}

		// postKey runs after the key is applied but before any data is read, so kdf_iter takes
		// effect for key derivation. It must match the value used when the file was created, or
		// the existing file cannot be decrypted.
		public void postKey(SQLiteDatabase database) {
			
			database.execSQL("PRAGMA kdf_iter = 4000;");
		}
	};

	@Override
	public void onCreate(SQLiteDatabase database) {

		SettingsTable.onCreate(database);
		RequestQueueTable.onCreate(database);
		ResponseCodeTable.onCreate(database);
		AuthorizationTable.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

		SettingsTable.onUpgrade(database, oldVersion, newVersion);
		RequestQueueTable.onUpgrade(database, oldVersion, newVersion);
		ResponseCodeTable.onUpgrade(database, oldVersion, newVersion);
		AuthorizationTable.onUpgrade(database, oldVersion, newVersion);
	}
}
