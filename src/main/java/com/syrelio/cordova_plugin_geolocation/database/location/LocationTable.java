/*
 * Defines the schema of the SQLCipher "location" table: public column-name constants for other
 * code, a create statement built from them, and an upgrade path. onCreate runs the full statement
 * for a new database. onUpgrade adds, to databases older than version 2, the eight columns that
 * CREATE_TABLE already includes. The two paths must stay in step: a column added to CREATE_TABLE
 * also needs an ALTER in onUpgrade, guarded by the version that introduced it, or upgraded
 * databases will lack it.
 */
package com.syrelio.cordova_plugin_geolocation.database.location;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class LocationTable {

    /**
     * Shared logger, used here only by onCreate to record the statement it runs.
     */
    private static AppLogging appLogging = AppLogging.getInstance();

    // Database table name
    public static final String TABLE_NAME = "location";

    // Database table column names
    public static final String COLUMN_ID = "_id";
    /**
     * Each constant is the literal column name. The ALTER helpers below repeat these names as
     * plain strings, so renaming a constant here does not change what an upgrade adds.
     */
    public static final String COLUMN_PROVIDER = "provider";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_BATTERY_LEVEL = "battery_level";
    public static final String COLUMN_ACCURACY = "accuracy";
    public static final String COLUMN_SPEED = "speed";
    public static final String COLUMN_IS_REFERENCE_POINT = "is_reference_point";
    public static final String COLUMN_IS_LAST_LOCATION = "is_last_location";
    public static final String COLUMN_REFERENCE_ID = "reference_id";
    public static final String COLUMN_LAST_LOCATION_ID = "last_location_id";
    public static final String COLUMN_LOCATION_ID = "location_id";
    public static final String COLUMN_REFERENCE_DB_ID = "reference_db_id";
    public static final String COLUMN_LAST_LOCATION_DB_ID = "last_location_db_id";
    public static final String COLUMN_DISTANCE_FROM_REFERENCE_POINT = "dist_from_ref_point";
    public static final String COLUMN_DISTANCE_FROM_LAST_LOCATION = "dist_from_last_location";
    public static final String COLUMN_LOCATION_VALIDITY = "location_validity";
    public static final String COLUMN_LOCATION_TYPE = "location_type";
    public static final String COLUMN_BATTERY_CHARGING_STATUS = "battery_charging_status";
    public static final String COLUMN_ODOMETER = "odometer";
    public static final String COLUMN_BEARING = "bearing";
    public static final String COLUMN_ALTITUDE = "altitude";
    public static final String COLUMN_HAS_ACCURACY = "has_accuracy";
    public static final String COLUMN_HAS_SPEED = "has_speed";
    public static final String COLUMN_HAS_BEARING = "has_bearing";
    public static final String COLUMN_HAS_ALTITUDE = "has_altitude";
    public static final String COLUMN_IS_MOCK_LOCATION = "is_mock_location";


    // Database creation SQL statement
    private static final String CREATE_TABLE = "create table "
            + TABLE_NAME + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_PROVIDER
            + " text," + COLUMN_LATITUDE + " double," + COLUMN_LONGITUDE
            + " double," + COLUMN_TIME + " long,"
            + COLUMN_BATTERY_LEVEL + " int,"
            + COLUMN_ACCURACY + " double,"
            + COLUMN_SPEED + " double,"
            + COLUMN_LOCATION_ID + " text,"
            + COLUMN_IS_REFERENCE_POINT + " boolean,"
            + COLUMN_IS_LAST_LOCATION + " boolean,"
            + COLUMN_REFERENCE_ID + " text,"
            + COLUMN_LAST_LOCATION_ID + " text,"
            + COLUMN_REFERENCE_DB_ID + " integer,"
            + COLUMN_LAST_LOCATION_DB_ID + " integer,"
            + COLUMN_DISTANCE_FROM_REFERENCE_POINT + " double,"
            + COLUMN_DISTANCE_FROM_LAST_LOCATION + " double,"
            + COLUMN_LOCATION_VALIDITY + " integer,"
            + COLUMN_LOCATION_TYPE + " integer,"
            + COLUMN_ODOMETER + " double,"
            + COLUMN_BATTERY_CHARGING_STATUS + " integer,"
            + COLUMN_BEARING + " double,"
            + COLUMN_ALTITUDE + " double,"
            + COLUMN_HAS_ACCURACY + " boolean,"
            + COLUMN_HAS_SPEED + " boolean,"
            + COLUMN_HAS_BEARING + " boolean,"
            + COLUMN_HAS_ALTITUDE + " boolean,"
            + COLUMN_IS_MOCK_LOCATION + " boolean"
            + ")";

    /**
     * Creates the database table.
     *
     * @param db the database in which the table have to be created
     */
    public static void onCreate(SQLiteDatabase db) {
        // The whole create statement is logged before it runs, so a failing schema can be read
        // from the log.
        appLogging.log(LocationTable.class, Level.INFO,
                "Creating Schedule Table - " + CREATE_TABLE);
        // The statement is a plain "create table" without "if not exists", so SQLite raises an
        // error if the table is already present.
        db.execSQL(CREATE_TABLE);
    }

    /**
     * On upgrading the database, changes are applied to table
     *
     * @param db         the database in which table have to be updated
     * @param oldVersion old version in which table exist
     * @param newVersion version to which table is updated
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        // The version is compared as a range, not an exact match: upgrading from 1 to 2, or from 1
        // to 5, runs all eight ALTERs, while upgrading from 2 to 3 runs none. SQLite appends each
        // added column at the end of the table. These calls follow the order of the last eight
        // columns of CREATE_TABLE, so a table that had the earlier columns ends up in the same
        // column order as a fresh one.
        if (oldVersion < 2) {
            addColumnBatteryChargingStatus(db);
            addColumnBearing(db);
            addColumnAltitude(db);
            addColumnHasAccuracy(db);
            addColumnHasSpeed(db);
            addColumnHasBearing(db);
            addColumnHasAltitude(db);
            addColumnIsMockLocation(db);
        }
    }

    /**
     * Each helper adds one column with its own ALTER. Existing rows get NULL in the new column.
     * SQLite rejects the ALTER if the column already exists, which is why these run only under the
     * version guard.
     */
    private static void addColumnIsMockLocation(SQLiteDatabase db) {
        db.execSQL("Alter table location add column is_mock_location boolean");
    }

    private static void addColumnHasAltitude(SQLiteDatabase db) {
        db.execSQL("Alter table location add column has_altitude boolean");
    }

    private static void addColumnHasBearing(SQLiteDatabase db) {
        db.execSQL("Alter table location add column has_bearing boolean");
    }

    private static void addColumnHasSpeed(SQLiteDatabase db) {
        db.execSQL("Alter table location add column has_speed boolean");
    }

    private static void addColumnHasAccuracy(SQLiteDatabase db) {
        db.execSQL("Alter table location add column has_accuracy boolean");
    }

    private static void addColumnAltitude(SQLiteDatabase db) {
        db.execSQL("Alter table location add column altitude double");
    }

    private static void addColumnBearing(SQLiteDatabase db) {
        db.execSQL("Alter table location add column bearing double");
    }

    private static void addColumnBatteryChargingStatus(SQLiteDatabase db) {
        // Stored as integer, matching the type given to this column in CREATE_TABLE.
        db.execSQL("Alter table location add column battery_charging_status integer");
    }
}
