/*
 * Opens the plugin's SQLCipher database file under a fixed name and schema version, running a key
 * hook each time it is opened. On first creation it hands schema setup to the seven table classes
 * in a fixed order. When a stored version differs from DATABASE_VERSION, it passes the old and new
 * versions to each class so that each migrates its own table.
 */
package com.syrelio.cordova_plugin_geolocation.database;

import android.content.Context;

import com.syrelio.cordova_plugin_geolocation.database.geofence.GeofenceStatusTable;
import com.syrelio.cordova_plugin_geolocation.database.geofence.GeofenceTable;
import com.syrelio.cordova_plugin_geolocation.database.location.LocationTable;
import com.syrelio.cordova_plugin_geolocation.database.request_queue.RequestQueueTable;
import com.syrelio.cordova_plugin_geolocation.database.response_code.ResponseCodeTable;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsTable;
import com.syrelio.cordova_plugin_geolocation.database.tracking_schedule.TrackingScheduleTable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "lg_location.db";
    /**
     * Raising this value makes existing databases go through onUpgrade with their stored version
     * as oldVersion when they are next opened.
     */
    public static final int DATABASE_VERSION = 4;

    /**
     * Every AppContentProvider operation passes this key to getWritableDatabase.
     */
    public static final String ENCRYPTION_PASSWORD = "password";

    /**
     * Shared by every helper instance. Only postKey does anything.
     */
    public static SQLiteDatabaseHook sqLiteDatabaseHook = new SQLiteDatabaseHook() {
        @Override
        public void preKey (SQLiteDatabase sqLiteDatabase) {
            /* do nothing here */
        }

        @Override
        public void postKey (SQLiteDatabase sqLiteDatabase) {
            // Sets SQLCipher's key-derivation iteration count once the key has been applied, so
            // the key is derived with 4000 iterations.
            sqLiteDatabase.execSQL("PRAGMA kdf_iter = 4000;");
        }
    };

    public DatabaseHelper (Context context) {
        super(
                context,
                DATABASE_NAME,
                null,
                DATABASE_VERSION,
                sqLiteDatabaseHook
        );
    }

    @Override
    public void onCreate (SQLiteDatabase sqLiteDatabase) {
        SettingsTable.onCreate(sqLiteDatabase);
        TrackingScheduleTable.onCreate(sqLiteDatabase);
        LocationTable.onCreate(sqLiteDatabase);
        ResponseCodeTable.onCreate(sqLiteDatabase);
        RequestQueueTable.onCreate(sqLiteDatabase);
        GeofenceTable.onCreate(sqLiteDatabase);
        GeofenceStatusTable.onCreate(sqLiteDatabase);
    }

    @Override
    public void onUpgrade (SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each table class receives both versions and decides for itself which migration steps
        // apply.
        SettingsTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        TrackingScheduleTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        LocationTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        ResponseCodeTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        RequestQueueTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        GeofenceTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        GeofenceStatusTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }
}
