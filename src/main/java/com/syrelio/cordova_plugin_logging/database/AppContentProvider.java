/*
 * Exposes two SQLCipher-encrypted tables, settings and logs_sync_status, through Android's
 * ContentProvider interface. A static UriMatcher maps each of the two content URIs to a table
 * code. query, insert, update, delete and bulkInsert switch on that code, reject any other URI
 * with IllegalArgumentException, and open the database through DatabaseHelper with its encryption
 * key. The write methods then notify the ContentResolver, so cursors returned by query learn of
 * changes. onCreate must run first: it loads the SQLCipher native libraries and creates the helper
 * that every data method uses.
 */
package com.syrelio.cordova_plugin_logging.database;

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

    // database
    private DatabaseHelper databaseHelper = null;
    /**
     * Each data method reassigns this from getWritableDatabase, so it holds whichever handle the
     * most recent call obtained.
     */
    private SQLiteDatabase sqliteDatabase = null;

    // authority is the symbolic name for the provider class
    private static final String AUTHORITY = "com.syrelio.logging_plugin.lg_content_provider.AppContentProvider";

    // public constants to be used in the URI for table access
    private static final String BASE_PATH_SETTINGS = "settings";
    public static final Uri URI_SETTINGS = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_SETTINGS);

    private static final String BASE_PATH_LOGS_SYNC_STATUS = "logs_sync_status";
    public static final Uri URI_LOGS_SYNC_STATUS = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_LOGS_SYNC_STATUS);

    // used for the UriMatcher
    private static final int SETTINGS = 1;
    /**
     * Codes returned by uriMatcher.match; any URI not registered below yields UriMatcher.NO_MATCH
     * (-1).
     */
    private static final int LOGS_SYNC_STATUS = 2;

    // Exception
    private static final String EXCEPTION_UNKNOWN_URI = "Unknown Uri";
    private static final String EXCEPTION_UNKNOWN_URI_TYPE = "Unknown Uri Type";
    private static final String EXCEPTION_UNKNOWN_COLUMN = "Unknown Column";

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, BASE_PATH_SETTINGS, SETTINGS);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_LOGS_SYNC_STATUS, LOGS_SYNC_STATUS);
    }

    /**
     * It is called on the main thread of your application's process. Hence, avoid lengthy tasks in this method to
     * prevent delays in your app's launch time.
     *
     * @return true if the provider was successfully loaded (don't bother about the status of database creation as it is not related to the provider loading)
     */
    @Override
    public boolean onCreate() {
        // The SQLCipher native libraries must be loaded before any SQLiteDatabase use; doing it
        // once here lets the later methods open the encrypted file.
        SQLiteDatabase.loadLibs(getContext());
        // The helper only stores its settings here; the database itself is opened on the first
        // query or write.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws IllegalArgumentException {

        SQLiteQueryBuilder sqliteQueryBuilder = new SQLiteQueryBuilder();
        int uriType = uriMatcher.match(uri);

        switch (uriType) {
            case SETTINGS:
                // The projection is validated first, so an unknown column fails here with
                // IllegalArgumentException instead of as a SQL error when the query runs.
                checkColumns(uriType, projection);
                sqliteQueryBuilder.setTables("settings");
                break;
            case LOGS_SYNC_STATUS:
                checkColumns(uriType, projection);
                sqliteQueryBuilder.setTables("logs_sync_status");
                break;
            default:
                // Any other URI ends here, including one with a row id appended; selection is the
                // only way to narrow the rows.
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
        }

        // The first call creates or opens the encrypted file, and DatabaseHelper.onCreate builds
        // the tables when the database is new.
        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);
        // groupBy and having are passed as null; selection, selectionArgs and sortOrder reach the
        // SQL unchanged.
        Cursor cursor = sqliteQueryBuilder.query(sqliteDatabase, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on this URI so the notifyChange calls in the write methods reach
        // whoever holds it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Check if the requested columns exists, if the columns exits then leave them else throw an
     * Illegal Argument Exception
     *
     * @param uriType    type of the uri
     * @param projection to be checked if it exists
     */
    private void checkColumns(int uriType, String[] projection) throws IllegalArgumentException {
        String[] available;
        switch (uriType) {

            case SETTINGS:
                available = new String[]{"_id", "setting", "value"};
                break;

            case LOGS_SYNC_STATUS:
                available = new String[]{"_id", "file_name",
                        "creation_time", "last_modified_time", "sync_status"};
                break;

            // add all other cases here
            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI_TYPE);
        }
        // A null projection means all columns and skips the check. For example, {"_id","value"} on
        // settings passes, while {"_id","level"} throws Unknown Column. Duplicate names collapse
        // in the sets, so they pass if the name exists.
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_COLUMN);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // for now we return null
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) throws IllegalArgumentException {
        int uriType = uriMatcher.match(uri);
        long id;
        Uri doneUri = null;
        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

        switch (uriType) {
            case SETTINGS:
                id = sqliteDatabase.insert("settings", null, contentValues);
                // insert returns -1 when no row was written; doneUri then stays null, yet the
                // change notification below still fires.
                if (id != -1) {
                    // On success the new row id is appended; for example, id 7 on URI_SETTINGS
                    // gives .../settings/7.
                    doneUri = ContentUris.withAppendedId(uri, id);
                }
                break;

            case LOGS_SYNC_STATUS:
                id = sqliteDatabase.insert("logs_sync_status", null, contentValues);
                if (id != -1) {
                    doneUri = ContentUris.withAppendedId(uri, id);
                }
                break;

            // add all other cases here
            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return doneUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) throws IllegalArgumentException {
        int uriType = uriMatcher.match(uri);
        int noOfRowsDeleted;
        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

        switch (uriType) {
            case SETTINGS:
                // A null selection deletes every row of the table.
                noOfRowsDeleted = sqliteDatabase.delete("settings", selection, selectionArgs);
                break;

            case LOGS_SYNC_STATUS:
                noOfRowsDeleted = sqliteDatabase.delete("logs_sync_status", selection, selectionArgs);
                break;

            // add all other cases here
            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return noOfRowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) throws IllegalArgumentException {
        int uriType = uriMatcher.match(uri);
        int noOfRowsUpdated;
        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

        switch (uriType) {
            case SETTINGS:
                // A null selection likewise updates every row; the result is the row count SQLite
                // reports as changed.
                noOfRowsUpdated = sqliteDatabase.update("settings", contentValues, selection, selectionArgs);
                break;
            case LOGS_SYNC_STATUS:
                noOfRowsUpdated = sqliteDatabase.update("logs_sync_status", contentValues, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return noOfRowsUpdated;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValues) {
        int uriType = uriMatcher.match(uri);
        int noOfRowsInserted;
        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

        switch (uriType) {
            case SETTINGS:
                noOfRowsInserted = bulkInsert(uri, "settings", contentValues, sqliteDatabase);
                break;
            case LOGS_SYNC_STATUS:
                noOfRowsInserted = bulkInsert(uri, "logs_sync_status", contentValues, sqliteDatabase);
                break;
            default:
                // Unknown URIs get the Unknown Uri Type message here, not the Unknown Uri message
                // the other methods use.
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI_TYPE);
        }
        return noOfRowsInserted;
    }

    /**
     * Inserts the whole array inside one transaction, so every row is stored or none is; uri
     * serves only for the error message and the change notification.
     */
    private int bulkInsert(Uri uri, String tableName, ContentValues[] contentValues, SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null) {
            throw new NullPointerException("SQLiteDatabase is required");
        }

        if (tableName == null) {
            throw new NullPointerException("Table name is required");
        }

        // begin transaction
        long databaseRowId;
        sqLiteDatabase.beginTransaction();
        try {
            for (ContentValues cv : contentValues) {
                databaseRowId = sqLiteDatabase.insert(tableName, null, cv);
                // insert returns -1 on failure. Throwing here skips setTransactionSuccessful, so
                // endTransaction rolls back every row already inserted and the exception reaches
                // the caller. For example, with three values where the second fails, the first is
                // undone and nothing is stored.
                if (databaseRowId < 0) {
                    throw new SQLException("Failed to insert data in " + uri);
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            // The array length equals the inserted count, because any failure would have thrown;
            // an empty array commits nothing, still notifies, and returns 0.
            return contentValues.length;
        } finally {
            // Runs on both paths; without setTransactionSuccessful, ending the transaction rolls
            // it back.
            sqLiteDatabase.endTransaction();
        }
    }
}
