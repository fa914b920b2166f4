/*
 * Holds the settings table's column names and CREATE statement, and creates that table on a
 * SQLCipher database when it is first built.
 */
package com.syrelio.cordova_plugin_logging.database.settings;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class SettingsTable
{
    private static AppLogging appLogging = AppLogging.getInstance();

    public static final String TABLE_NAME = "settings";

    /*---------------------------------------------------------------------------------------------------------------------------*/
    // Settings table
    /*---------------------------------------------------------------------------------------------------------------------------*/
    public static final String COLUMN_ID = "_id";
    /**
     * The table has no UNIQUE constraint on setting, so several rows per key are possible.
     * SettingsSharedPreferences keeps one row per key by updating whenever the key is present.
     */
    public static final String COLUMN_SETTING = "setting";
    public static final String COLUMN_VALUE = "value";

    private static final String CREATE_TABLE = "create table " + TABLE_NAME
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_SETTING + " text, "
            + COLUMN_VALUE + " text"
            + ")";

    /**
     * The statement has no IF NOT EXISTS, so this must run only when the table is absent, or
     * execSQL throws.
     */
    public static void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        appLogging.log(SettingsTable.class, Level.INFO, "Creating Settings Table - " + CREATE_TABLE);
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {

    }
}
