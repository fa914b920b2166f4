/*
 * Holds the authorization table's name, column names and create statement for an SQLCipher
 * database. The other token code builds its selections and content values from these constants.
 */
package com.syrelio.cordova_plugin_background_sync.database.token;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class AuthorizationTable {
    public static final String TABLE_NAME = "authorization";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_TOKEN = "token";
    private static AppLogging appLogging = AppLogging.getInstance();

    /**
     * Username carries no unique constraint, so repeated inserts for one user add rows instead of
     * replacing them.
     */
    private static final String CREATE_TABLE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_USERNAME + " text, "
            + COLUMN_TOKEN + " text)";

    public static void onCreate(SQLiteDatabase database) {
        appLogging.log(AuthorizationTable.class, Level.INFO,"Creating Authorization Table - " + CREATE_TABLE);
        database.execSQL(CREATE_TABLE);
    }

    /**
     * Empty body: a version change leaves this table's schema and data as they are.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){

    }
}
