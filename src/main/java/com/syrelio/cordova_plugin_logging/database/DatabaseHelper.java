/*
 * Opens the SQLCipher database file and creates or upgrades its two tables by delegating to
 * SettingsTable and LogsSyncStatusTable. A hook passed to the superclass sets the key-derivation
 * iteration count right after the key is applied on each open.
 */
package com.syrelio.cordova_plugin_logging.database;

import android.content.Context;

import com.syrelio.cordova_plugin_logging.database.logs.LogsSyncStatusTable;
import com.syrelio.cordova_plugin_logging.database.settings.SettingsTable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "lg_logging.db";
    public static final String ENCRYPTION_PASSWORD = "password";
    public static final int DATABASE_VERSION = 1;

    public static SQLiteDatabaseHook sqLiteDatabaseHook = new SQLiteDatabaseHook() {
        @Override
        public void preKey(SQLiteDatabase sqLiteDatabase) {
        }

        @Override
        public void postKey(SQLiteDatabase sqLiteDatabase) {
            // postKey runs after the key is set and before data is read, so the count applies to
            // key derivation; a file can only be reopened with the count it was created with.
            sqLiteDatabase.execSQL("PRAGMA kdf_iter = 4000;");
        }
    };

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, sqLiteDatabaseHook);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the file has no schema yet, so both tables are created together.
        SettingsTable.onCreate(sqLiteDatabase);
        LogsSyncStatusTable.onCreate(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        SettingsTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        LogsSyncStatusTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }
}
