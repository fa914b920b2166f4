/*
 * Defines the settings table, rows of setting name and value text with an autoincrement _id, and
 * creates it in an SQLCipher database. The setting column has no unique constraint, so keeping one
 * row per name is left to callers that check before inserting.
 */
package com.syrelio.cordova_plugin_background_sync.database.settings;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class SettingsTable {
    public static final String TABLE_NAME = "settings";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SETTING = "setting";
    public static final String COLUMN_VALUE = "value";

    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_SETTING + " text, " + COLUMN_VALUE + " text" + ")";
    private static AppLogging appLogging = AppLogging.getInstance();

    public static void onCreate(SQLiteDatabase database) {
        appLogging.log(SettingsTable.class, Level.INFO, "Creating Settings Table - " + CREATE_TABLE);
        database.execSQL(CREATE_TABLE);
    }

    /**
     * This table has no schema changes to apply, so upgrades leave it and its rows as they are.
     */
    public static void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
