/*
 * Exposes seven tables of one SQLCipher-encrypted database through a single content authority,
 * mapping each path, such as settings or location, to the table of the same name. Every entry
 * point matches the URI against the static UriMatcher, opens the database through DatabaseHelper
 * with its fixed key, and runs the operation on the chosen table. A URI that does not match raises
 * IllegalArgumentException. query first checks the projection against a per-table column whitelist
 * in checkColumns. Writes notify observers of the URI, and bulkInsert runs its rows in one
 * transaction, so either every row is stored or none is.
 */
package com.syrelio.cordova_plugin_geolocation.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class AppContentProvider extends ContentProvider {

    private static final String AUTHORITY = "com.syrelio.geolocation_plugin.lg_content_provider.AppContentProvider";

    /* URIs */
    public static final Uri SETTINGS_URI = Uri.parse("content://" + AUTHORITY + "/settings");
    public static final Uri REQUEST_QUEUE_URI = Uri.parse("content://" + AUTHORITY + "/request_queue");
    public static final Uri RESPONSE_CODE_URI = Uri.parse("content://" + AUTHORITY + "/response_code");
    public static final Uri TRACKING_SCHEDULE_URI = Uri.parse("content://" + AUTHORITY + "/tracking_schedule");
    public static final Uri LOCATION_URI = Uri.parse("content://" + AUTHORITY + "/location");
    public static final Uri GEOFENCE_URI = Uri.parse("content://" + AUTHORITY + "/geofence");
    public static final Uri GEOFENCE_STATUS_URI = Uri.parse("content://" + AUTHORITY + "/geofence_status");


    /* Base path segments */
    private static final String BASE_PATH_SETTINGS = "settings";
    private static final String BASE_PATH_REQUEST_QUEUE = "request_queue";
    private static final String BASE_PATH_RESPONSE_CODE = "response_code";
    private static final String BASE_PATH_TRACKING_SCHEDULE = "tracking_schedule";
    private static final String BASE_PATH_LOCATION = "location";
    private static final String BASE_PATH_GEOFENCE = "geofence";
    private static final String BASE_PATH_GEOFENCE_STATUS = "geofence_status";

    /* URI types - (Used to check if the URI is known or not) */
    private static final int SETTINGS = 1;
    /**
     * These codes only have to be distinct from each other and from UriMatcher.NO_MATCH (-1),
     * because every switch below uses them to choose the table name.
     */
    private static final int REQUEST_QUEUE = 2;
    private static final int RESPONSE_CODE = 3;
    private static final int TRACKING_SCHEDULE = 4;
    private static final int LOCATION = 5;
    private static final int GEOFENCE = 6;
    private static final int GEOFENCE_STATUS = 7;

    /**
     * Static and built once in the static block, so every provider instance shares the same
     * path-to-code table.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, BASE_PATH_SETTINGS, SETTINGS);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_REQUEST_QUEUE, REQUEST_QUEUE);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_RESPONSE_CODE, RESPONSE_CODE);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_TRACKING_SCHEDULE, TRACKING_SCHEDULE);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_LOCATION, LOCATION);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_GEOFENCE, GEOFENCE);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_GEOFENCE_STATUS, GEOFENCE_STATUS);
    }

    /**
     * Stays null until onCreate runs, so every entry point depends on onCreate having completed
     * first.
     */
    private DatabaseHelper databaseHelper = null;
    /**
     * Overwritten at the start of each query, insert, delete, update and bulkInsert call with the
     * handle from getWritableDatabase, so the field always holds the most recently opened handle.
     */
    private SQLiteDatabase sqliteDatabase = null;

    /* Exception Messages */
    private static final String EXCEPTION_UNKNOWN_URI = "Unknown Uri";
    /**
     * Thrown by checkColumns and by the public bulkInsert for an unmatched code, while query,
     * insert, delete and update report the same case with EXCEPTION_UNKNOWN_URI.
     */
    private static final String EXCEPTION_UNKNOWN_URI_TYPE = "Unknown Uri Type";
    private static final String EXCEPTION_UNKNOWN_COLUMN = "Unknown Column";

    @Override
    public boolean onCreate () {
        // The database is not opened here. Each entry point opens it on demand with the encryption
        // key, and the native libraries must already be loaded by then.
        SQLiteDatabase.loadLibs(getContext()); //must be called before any database action takes place
        databaseHelper = new DatabaseHelper(getContext());
        // Returning true reports that the provider initialised. No table is touched until the
        // first query or write.
        return true;
    }

    @Override
    public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws IllegalArgumentException {
        // Initialize the query builder and set the table
        SQLiteQueryBuilder sqliteQueryBuilder = new SQLiteQueryBuilder();

        // check if the caller has requested a column which does not exists
        int uriType = uriMatcher.match(uri);
        // Validation and table choice happen before the database is opened, so an unknown URI or a
        // bad column fails without any database access.
        switch (uriType) {
            case SETTINGS:
                checkColumns(uriType, projection);
                sqliteQueryBuilder.setTables("settings");
                break;
            case REQUEST_QUEUE:
                checkColumns(uriType, projection);
                sqliteQueryBuilder.setTables("request_queue");
                break;
            case RESPONSE_CODE:
                checkColumns(uriType, projection);
                sqliteQueryBuilder.setTables("response_code");
                break;
            case TRACKING_SCHEDULE:
                checkColumns(uriType, projection);
                sqliteQueryBuilder.setTables("tracking_schedule");
                break;
            case LOCATION:
                checkColumns(uriType, projection);
                sqliteQueryBuilder.setTables("location");
                break;
            case GEOFENCE:
                checkColumns(uriType, projection);
                sqliteQueryBuilder.setTables("geofence");
                break;
            case GEOFENCE_STATUS:
                checkColumns(uriType, projection);
                sqliteQueryBuilder.setTables("geofence_status");
                break;
            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
        }

        // On the first open, the helper creates the schema or upgrades it through
        // DatabaseHelper.onCreate or onUpgrade before the query runs.
        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

        // Execute the query
        Cursor cursor = sqliteQueryBuilder.query(
                sqliteDatabase,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        // Make sure that the potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // The caller owns the returned cursor and must close it. Because of the notification URI
        // set above, the cursor is told about changes when insert, delete, update or bulkInsert
        // calls notifyChange on the same URI.
        return cursor;
    }

    /**
     * Rejects a projection that names any column outside the table's whitelist. A null projection
     * means all columns and is never checked. For example, {"_id", "latitude"} on LOCATION passes,
     * while {"_id", "lat"} throws EXCEPTION_UNKNOWN_COLUMN. These lists must be kept in step with
     * the table schemas when columns are added.
     */
    private void checkColumns(int uriType, String[] projection) throws IllegalArgumentException {
        String[] available;

        switch (uriType) {
            case SETTINGS:
                available = new String[]{"_id", "setting", "value"};
                break;
            case REQUEST_QUEUE:
                available = new String[]{"_id", "request_object", "request_time", "sync_status", "request_type"};
                break;
            case RESPONSE_CODE:
                available = new String[]{"_id", "response_code", "delete_request"};
                break;
            case TRACKING_SCHEDULE:
                available = new String[]{"_id", "day", "start_time_hour", "start_time_minute", "end_time_hour",
                        "end_time_minute"};
                break;
            case LOCATION:
                available = new String[]{"_id", "provider", "latitude", "longitude", "time", "battery_level",
                        "accuracy", "speed", "location_id", "is_reference_point", "is_last_location", "reference_id",
                        "last_location_id", "reference_db_id", "last_location_db_id", "dist_from_ref_point",
                        "dist_from_last_location", "location_validity", "location_type", "odometer",
                        "battery_charging_status", "bearing", "altitude", "has_accuracy", "has_speed", "has_bearing",
                        "has_altitude", "is_mock_location"};
                break;
            case GEOFENCE:
                available = new String[]{"_id", "geofence_object"};
                break;
            case GEOFENCE_STATUS:
                available = new String[]{"_id", "geofence_object", "fence_id", "request_time", "geofence_status",
                        "event_type", "geofence_latitude", "geofence_longitude", "geofence_accuracy"};
                break;
            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI_TYPE);
        }

        // Duplicate names in the projection collapse into the set, so {"day", "day"} on
        // TRACKING_SCHEDULE is accepted like {"day"}.
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));

            // check if the caller has requested a column which does not exists
            if (!availableColumns.containsAll(requestedColumns)) {
                // Only column names are checked. The selection and sortOrder strings pass to the
                // query unvalidated.
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_COLUMN);
            }
        }
    }

    /**
     * No MIME type is reported for any URI, matched or not.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns the table URI with the new row id appended, or null when the insert fails and the
     * database returns -1. The URI is matched here, but the database is opened before the switch
     * rejects an unknown URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) throws IllegalArgumentException {

        // insert the row and get the insert id in case of success or -1 in case of failure
        int uriType = uriMatcher.match(uri);
        long id;
        Uri resultUri = null;

        // Opened before the switch, so an unmatched URI still opens the database before the
        // IllegalArgumentException is thrown.
        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

        switch (uriType) {
            case SETTINGS:
                id = sqliteDatabase.insert("settings", null, values);
                if (id != -1) {
                    resultUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            case REQUEST_QUEUE:
                id = sqliteDatabase.insert("request_queue", null, values);
                if (id != -1) {
                    resultUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            case RESPONSE_CODE:
                id = sqliteDatabase.insert("response_code", null, values);
                if (id != -1) {
                    resultUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            case TRACKING_SCHEDULE:
                id = sqliteDatabase.insert("tracking_schedule", null, values);
                if (id != -1) {
                    resultUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            case LOCATION:
                id = sqliteDatabase.insert("location", null, values);
                if (id != -1) {
                    resultUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            case GEOFENCE:
                id = sqliteDatabase.insert("geofence", null, values);
                if (id != -1) {
                    resultUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            case GEOFENCE_STATUS:
                id = sqliteDatabase.insert("geofence_status", null, values);
                if (id != -1) {
                    resultUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
        }

        // notifies observers of a change
        getContext().getContentResolver().notifyChange(uri, null);
        // notifyChange above runs even when the insert returned -1, so observers are also told
        // when no row was added.
        return resultUri;
    }

    /**
     * Deletes the rows of the matched table that fit selection and selectionArgs, and returns how
     * many went. A null selection removes every row in the table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) throws IllegalArgumentException {

        // returns the number of deleted rows
        int noOfRowsDeleted;
        int uriType = uriMatcher.match(uri);

        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

        switch (uriType) {
            case SETTINGS:
                noOfRowsDeleted = sqliteDatabase.delete("settings", selection, selectionArgs);
                break;
            case REQUEST_QUEUE:
                noOfRowsDeleted = sqliteDatabase.delete("request_queue", selection, selectionArgs);
                break;
            case RESPONSE_CODE:
                noOfRowsDeleted = sqliteDatabase.delete("response_code", selection, selectionArgs);
                break;
            case TRACKING_SCHEDULE:
                noOfRowsDeleted = sqliteDatabase.delete("tracking_schedule", selection, selectionArgs);
                break;
            case LOCATION:
                noOfRowsDeleted = sqliteDatabase.delete("location", selection, selectionArgs);
                break;
            case GEOFENCE:
                noOfRowsDeleted = sqliteDatabase.delete("geofence", selection, selectionArgs);
                break;
            case GEOFENCE_STATUS:
                noOfRowsDeleted = sqliteDatabase.delete("geofence_status", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
        }

        // Notifies observers of a change
        getContext().getContentResolver().notifyChange(uri, null);
        // Observers are notified even when the count is 0.
        return noOfRowsDeleted;
    }

    /**
     * Applies values to the rows of the matched table that fit the selection, and returns the
     * count changed. As with delete, a null selection affects every row in the table.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws IllegalArgumentException {

        int uriType = uriMatcher.match(uri);
        int noOfRowsUpdated;

        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

        switch (uriType) {
            case SETTINGS:
                noOfRowsUpdated = sqliteDatabase.update("settings", values, selection, selectionArgs);
                break;
            case REQUEST_QUEUE:
                noOfRowsUpdated = sqliteDatabase.update("request_queue", values, selection, selectionArgs);
                break;
            case RESPONSE_CODE:
                noOfRowsUpdated = sqliteDatabase.update("response_code", values, selection, selectionArgs);
                break;
            case TRACKING_SCHEDULE:
                noOfRowsUpdated = sqliteDatabase.update("tracking_schedule", values, selection, selectionArgs);
                break;
            case LOCATION:
                noOfRowsUpdated = sqliteDatabase.update("location", values, selection, selectionArgs);
                break;
            case GEOFENCE:
                noOfRowsUpdated = sqliteDatabase.update("geofence", values, selection, selectionArgs);
                break;
            case GEOFENCE_STATUS:
                noOfRowsUpdated = sqliteDatabase.update("geofence_status", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
        }

        // Notifies observers of a change
        getContext().getContentResolver().notifyChange(uri, null);
        // The notification is sent whatever the count, including 0.
        return noOfRowsUpdated;
    }

    /**
     * Dispatches to the private bulkInsert with the matched table name. Notification happens
     * inside that helper and only after every row is stored, so this method adds none of its own.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) throws IllegalArgumentException, SQLException {
        int uriType = uriMatcher.match(uri);

        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);
        int noOfRowsInserted;

        switch (uriType) {
            case SETTINGS:
                noOfRowsInserted = bulkInsert(uri, "settings", values, sqliteDatabase);
                break;
            case REQUEST_QUEUE:
                noOfRowsInserted = bulkInsert(uri, "request_queue", values, sqliteDatabase);
                break;
            case RESPONSE_CODE:
                noOfRowsInserted = bulkInsert(uri, "response_code", values, sqliteDatabase);
                break;
            case TRACKING_SCHEDULE:
                noOfRowsInserted = bulkInsert(uri, "tracking_schedule", values, sqliteDatabase);
                break;
            case LOCATION:
                noOfRowsInserted = bulkInsert(uri, "location", values, sqliteDatabase);
                break;
            case GEOFENCE:
                noOfRowsInserted = bulkInsert(uri, "geofence", values, sqliteDatabase);
                break;
            case GEOFENCE_STATUS:
                noOfRowsInserted = bulkInsert(uri, "geofence_status", values, sqliteDatabase);
                break;
            default:
                // This path reports the type message, unlike the single-row methods, which use
                // EXCEPTION_UNKNOWN_URI.
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI_TYPE);
        }

        return noOfRowsInserted;
    }

    /**
     * Inserts every entry of values inside one transaction. If any insert returns a negative id,
     * the thrown SQLException skips setTransactionSuccessful, so endTransaction rolls back the
     * rows already written. For example, with three rows where the second fails, the first is
     * undone, nothing is returned and no observer is notified. An empty array commits nothing,
     * returns 0 and still notifies.
     */
    private int bulkInsert(Uri uri, String tableName, ContentValues[] values, SQLiteDatabase sqliteDatabase) throws SQLException {

        // Guards the database and table arguments before the transaction starts. A null values
        // array is not guarded and fails in the loop after beginTransaction, where finally still
        // ends the transaction.
        if (sqliteDatabase == null) {
            throw new NullPointerException("SQLiteDatabase is required");
        }
        if (tableName == null) {
            throw new NullPointerException("Table name is required");
        }

        sqliteDatabase.beginTransaction();
        try {
            for (ContentValues value : values) {
                long rowId = sqliteDatabase.insert(tableName, null, value);
                if (rowId < 0) {
                    throw new SQLException("Failed to insert data in " + uri);
                }
            }
            sqliteDatabase.setTransactionSuccessful();
            // Notification is sent before endTransaction commits, while the transaction is still
            // open.
            getContext().getContentResolver().notifyChange(uri, null);
            // values.length equals the number of rows written, because any failed row throws
            // instead of being skipped.
            return values.length;
        } finally {
            // Runs on success and on failure. The transaction commits only if
            // setTransactionSuccessful was reached, and otherwise rolls back.
            sqliteDatabase.endTransaction();
        }
    }
}
