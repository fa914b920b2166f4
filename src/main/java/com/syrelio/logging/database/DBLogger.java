/*
 * Writes device events as rows of a SQLite table, log_table, kept in the same directory as the
 * log4j log file. Each public method builds the shared columns (battery level and time) with
 * getCommonContentValues, adds its own columns, and passes the row to insertIntoTable. That method
 * opens the database for every call, creating the file and table on first use, then closes it
 * again. The database path is computed once when the class loads, so AppLogging.setLogContext and
 * setLogDirName must be called before this class is first touched.
 */
package com.syrelio.logging.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.util.Log;

import com.syrelio.logging.AppLogging;

import java.io.File;
import java.util.Date;

public class DBLogger {

    private static final String TAG = "DBLogger";

    private static String dbFilePath = null;

    static {
        try {
            // If the context is not set yet, getLogFileDirPath throws, the trace is printed and
            // dbFilePath stays null, because this block runs only once per class load.
            dbFilePath = AppLogging.getLogFileDirPath() + AppLogging.getLogDirName() + File.separator + "log.db";
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static synchronized void logBatteryLevel(Context context) {

        ContentValues cv = getCommonContentValues(context);

        insertIntoTable(cv);
    }

    public static synchronized void logLocationRequest(Context context, String usedProviders) {

        ContentValues cv = getCommonContentValues(context);
        cv.put("loc_request", usedProviders);

        insertIntoTable(cv);
    }

    public static synchronized void logNetworkRequest(Context context, String requestType) {

        ContentValues cv = getCommonContentValues(context);
        cv.put("net_request", requestType);

        insertIntoTable(cv);
    }

    /**
     * Each argument that is null leaves its column out of the row, so that nullable column stores
     * NULL instead of an empty string.
     */
    public static synchronized void logEvent(Context context, String event, String networkRequestType, String locationRequestType, String locationResult) {

        ContentValues cv = getCommonContentValues(context);

        if(event != null) {
            cv.put("event", event);
        }

        if(networkRequestType != null) {
            cv.put("net_request", networkRequestType);
        }

        if(locationRequestType != null) {
            cv.put("loc_request", locationRequestType);
        }

        if(locationResult != null) {
            cv.put("loc_result", locationResult);
        }

        insertIntoTable(cv);
    }

    private static ContentValues getCommonContentValues(Context context) {

        ContentValues cv = new ContentValues();

        cv.put("bat_level", getBatteryLevel(context));

        // One timestamp feeds both time (epoch milliseconds) and its readable form in text_time,
        // so the two columns of a row describe the same instant.
        long time = System.currentTimeMillis();
        cv.put("time", time);
        String timeText = String.valueOf(new Date(time));
        cv.put("text_time", timeText);

        return cv;
    }

    private static void insertIntoTable(ContentValues contentValues){

        if(contentValues != null) {

            SQLiteDatabase db = getWritableDatabase();

            if (db != null) {
                db.insert("log_table", null, contentValues);
                // The database is closed after every insert, so each log call pays for a fresh
                // open.
                db.close();
            } else {
                Log.e(TAG, "unable to insert log in log database");
            }
        }
    }

    private static SQLiteDatabase getWritableDatabase() {

        SQLiteDatabase db = null;

        try{
            // OPEN_READWRITE has no create flag, so a missing file makes this throw and sends
            // control to the create step below.
            db = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READWRITE);
        }catch(Exception e){
            e.printStackTrace();
            Log.e(TAG, "Error in opening database - " + e.getMessage());

            // Opening fails when the database does not exist yet, so create it
            try{
                db = createDatabaseAndTable();
            }catch(Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "Error in opening database - " + ex.getMessage());
            }
        }

        return db;
    }

    private static SQLiteDatabase createDatabaseAndTable(){

        SQLiteDatabase db;
        // openOrCreateDatabase makes only the file; the execSQL below adds the table. If the file
        // already held log_table, create table throws and getWritableDatabase returns null.
        db = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);

        String createStatement = "create table log_table(" +
                            "_id integer primary key autoincrement, " +
                            "bat_level integer not null, " +
                            "time integer not null, " +
                            "text_time text not null, " +
                            "event text, " +
                            "loc_request text, " +
                            "loc_result text, " +
                            "net_request text" +
                            ")";

        db.execSQL(createStatement);

        return db;
    }

    private static int getBatteryLevel(Context context){
        int batteryLevel = -1;
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver subscribes to nothing; it only returns the last sticky
        // battery intent.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, batteryLevelFilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The level is scaled to a percentage, for example level 45 with scale 50 gives 4500 / 50
        // = 90. A missing extra leaves -1.
        if(level >= 0 && scale > 0){
            batteryLevel = (level * 100) / scale;
        }

        return batteryLevel;
    }
}
