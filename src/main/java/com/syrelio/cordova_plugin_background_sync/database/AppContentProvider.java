/*
 * Exposes four tables of a SQLCipher-encrypted database through one content authority: settings,
 * request_queue, response_code and authorization. uriMatcher turns each URI into an int code, and
 * each operation switches on that code to pick the table name. query, insert, delete, update and
 * bulkInsert open the database through DatabaseHelper with the same key, and the write paths
 * notify observers of the URI. Only whole-table URIs are registered, with no per-row id paths, so
 * callers pick rows through selection and selectionArgs. onCreate must run before anything else
 * because it loads SQLCipher's native libraries and creates the helper.
 */
package com.syrelio.cordova_plugin_background_sync.database;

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

	/**
	 * Must equal the authority declared for this provider in the app manifest, or the resolver
	 * cannot route these URIs here.
	 */
	private static final String AUTHORITY = "com.syrelio.background_sync_plugin.lg_content_provider.AppContentProvider";

	private static final String BASE_PATH_SETTINGS = "settings";
	private static final String BASE_PATH_REQUEST_QUEUE = "request_queue";
	private static final String BASE_PATH_RESPONSE_CODE = "response_code";
	private static final String BASE_PATH_AUTHORIZATION = "authorization";

	public static final Uri SETTINGS_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_SETTINGS);
	public static final Uri REQUEST_QUEUE_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_REQUEST_QUEUE);
	public static final Uri RESPONSE_CODE_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_RESPONSE_CODE);
	public static final Uri Authorization_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_AUTHORIZATION);

	private static final String EXCEPTION_UNKNOWN_URI = "Unknown Uri";
	private static final String EXCEPTION_UNKNOWN_URI_TYPE = "Unknown Uri Type";
	private static final String EXCEPTION_UNKNOWN_COLUMN = "Unknown Column";
	
	/**
	 * The root URI and any unregistered path, including a table URI with an appended id, match as
	 * NO_MATCH (-1) and reach the default cases.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * These codes drive every switch in this class and in checkColumns. Adding a table means
	 * adding a code, a matcher entry and a case in each switch.
	 */
	private static final int SETTINGS = 1;
	private static final int REQUEST_QUEUE = 2;
	private static final int RESPONSE_CODE = 3;
	private static final int AUTHORIZATION = 4;

	static {
		
		uriMatcher.addURI(AUTHORITY, BASE_PATH_SETTINGS, SETTINGS);
		uriMatcher.addURI(AUTHORITY, BASE_PATH_REQUEST_QUEUE, REQUEST_QUEUE);
		uriMatcher.addURI(AUTHORITY, BASE_PATH_RESPONSE_CODE, RESPONSE_CODE);
		uriMatcher.addURI(AUTHORITY, BASE_PATH_AUTHORIZATION, AUTHORIZATION);
	}

	/**
	 * Created in onCreate. sqliteDatabase is fetched again from the helper at the start of every
	 * operation rather than opened once and reused.
	 */
	private DatabaseHelper databaseHelper = null;

	private SQLiteDatabase sqliteDatabase = null;

	@Override
	public boolean onCreate() {

		// Native libraries must be loaded before any SQLCipher database is opened. The file itself
		// is only opened later, on the first operation.
		SQLiteDatabase.loadLibs(getContext());
		
		databaseHelper = new DatabaseHelper(getContext());

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws IllegalArgumentException {

		SQLiteQueryBuilder sqliteQueryBuilder = new SQLiteQueryBuilder();

		int uriType = uriMatcher.match(uri);

		// The projection is checked before the database is opened, so an unknown URI or column
		// fails without touching the file.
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

		case AUTHORIZATION:
			checkColumns(uriType, projection);
			sqliteQueryBuilder.setTables("authorization");
			break;
			
		default:
			throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
		}

		// The first open with the key creates the file or migrates it, running DatabaseHelper's
		// onCreate or onUpgrade.
		sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

		// No group-by or having clause is used. A null projection returns every column.
		Cursor cursor = sqliteQueryBuilder.query(sqliteDatabase, projection, selection, selectionArgs, null, null, sortOrder);

		// Ties the cursor to this URI, so a later notifyChange on the same URI from insert,
		// update, delete or bulkInsert reaches observers of this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	/**
	 * Allow-list of columns per table. On AUTHORIZATION, {"_id","token"} passes, while
	 * {"_id","value"} throws "Unknown Column". Duplicates collapse in the set, so {"_id","_id"}
	 * passes. A null projection skips the check entirely.
	 */
	private void checkColumns(int uriType, String[] projection) throws IllegalArgumentException {
		
		String[] available;
		
		switch (uriType) {
		
		case SETTINGS:
			
			available = new String[] { "_id", "setting", "value" };
			break;
			
		case REQUEST_QUEUE:
			
			available = new String[] { 	"_id", "entity_id", "request_type", "request_object",
										"request_time", "request_url", "request_headers", "authorization" };
			break;
			
		case RESPONSE_CODE:
			
			available = new String[] { 	"_id", "request_type", "response_code",
										"delete_request", "request_queue_id" };
			break;
			
		case AUTHORIZATION:
			
			available = new String[] { 	"_id", "username", "token" };
			break;
			
		default:
			throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI_TYPE);
		}		

		if (projection != null) {
			
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));

			if (!availableColumns.containsAll(requestedColumns)) {
				
				throw new IllegalArgumentException(EXCEPTION_UNKNOWN_COLUMN);
			}
		}
	}

	@Override
	public String getType(Uri uri) {

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) throws IllegalArgumentException {

		int uriType = uriMatcher.match(uri);
		Uri resultUri = null;
		long id;
		
		sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

		switch (uriType) {
		
		case SETTINGS:
			
			// insert returns -1 on failure, which leaves resultUri null. An id of 7 gives the URI
			// with "/7" appended.
			id = sqliteDatabase.insert("settings", null, contentValues);

			if (id != -1) {
				
				resultUri = ContentUris.withAppendedId(uri, id);
			}

			break;

		case REQUEST_QUEUE:
		
			id = sqliteDatabase.insert("request_queue", null, contentValues);

			if (id != -1) {
				
				resultUri = ContentUris.withAppendedId(uri, id);
			}

			break;

		case RESPONSE_CODE:
			
			id = sqliteDatabase.insert("response_code", null, contentValues);

			if (id != -1) {
				
				resultUri = ContentUris.withAppendedId(uri, id);
			}

			break;

		case AUTHORIZATION:
			
			id = sqliteDatabase.insert("authorization", null, contentValues);

			if (id != -1) {
				
				resultUri = ContentUris.withAppendedId(uri, id);
			}

			break;
		default:
			throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
		}

		// Observers are notified even when the insert failed and null is returned.
		getContext().getContentResolver().notifyChange(uri, null);

		return resultUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) throws IllegalArgumentException {

		int uriType = uriMatcher.match(uri);

		sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

		int noOfRowsDeleted = 0;
		
		switch (uriType) {
		case SETTINGS:
			
			// A null selection removes every row of the table. The return value is the count of
			// deleted rows.
			noOfRowsDeleted = sqliteDatabase.delete("settings", selection, selectionArgs);
			break;

		case REQUEST_QUEUE:
			
			noOfRowsDeleted = sqliteDatabase.delete("request_queue", selection, selectionArgs);
			break;

		case RESPONSE_CODE:
			
			noOfRowsDeleted = sqliteDatabase.delete("response_code", selection, selectionArgs);
			break;

		case AUTHORIZATION:
			
			noOfRowsDeleted = sqliteDatabase.delete("authorization", selection, selectionArgs);
			break;
			
		default:
			throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return noOfRowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) throws IllegalArgumentException {

		int uriType = uriMatcher.match(uri);

		sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

		int noOfRowsUpdated = 0;
		
		switch (uriType) {
		case SETTINGS:
			
			// With a null selection, every row of the table gets the new values.
			noOfRowsUpdated = sqliteDatabase.update("settings", contentValues, selection, selectionArgs);
			break;

		case REQUEST_QUEUE:
			
			noOfRowsUpdated = sqliteDatabase.update("request_queue", contentValues, selection, selectionArgs);
			break;
			
		case RESPONSE_CODE:
			
			noOfRowsUpdated = sqliteDatabase.update("response_code", contentValues, selection, selectionArgs);
			break;
			
		case AUTHORIZATION:
		
			noOfRowsUpdated = sqliteDatabase.update("authorization", contentValues, selection, selectionArgs);
		
			break;
		default:
			throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return noOfRowsUpdated;
	}

	/**
	 * Opens the database, then delegates to the private helper with the matched table name.
	 * Notification happens inside the helper, and only on success.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] contentValues) throws IllegalArgumentException, SQLException {

		int uriType = uriMatcher.match(uri);

		sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

		int noOfRowsInserted = 0;
		
		switch (uriType) {

		case SETTINGS:
		
			noOfRowsInserted = bulkInsert(uri, "settings", contentValues, sqliteDatabase);
			break;

		case REQUEST_QUEUE:
		
			noOfRowsInserted = bulkInsert(uri, "request_queue", contentValues, sqliteDatabase);
			break;
			
		case RESPONSE_CODE:
			
			noOfRowsInserted = bulkInsert(uri, "response_code", contentValues, sqliteDatabase);
			break;
			
		case AUTHORIZATION:
		
			noOfRowsInserted = bulkInsert(uri, "authorization", contentValues, sqliteDatabase);
		
			break;

		default:
			throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI_TYPE);
		}

		return noOfRowsInserted;
	}

	/**
	 * All-or-nothing. If any single insert returns -1, an SQLException is thrown,
	 * setTransactionSuccessful is skipped, and endTransaction in finally rolls back every row
	 * added so far. No notification is sent in that case. On success, the count returned is the
	 * input length: three values return 3, and an empty array commits nothing, returns 0 and still
	 * notifies.
	 */
	private int bulkInsert(Uri uri, String tableName, ContentValues[] contentValues, SQLiteDatabase sqliteDatabase) throws SQLException {

		if (sqliteDatabase == null) {
			
			throw new NullPointerException("SQLiteDatabase is required");
		}
		
		if (tableName == null) {
			
			throw new NullPointerException("Table name is required");
		}

		sqliteDatabase.beginTransaction();
		
		try {
			
			for (ContentValues contentValue : contentValues) {
				
				if (sqliteDatabase.insert(tableName, null, contentValue) < 0) {
					
					throw new SQLException("Failed to insert data in " + uri);
				}
			}
			
			sqliteDatabase.setTransactionSuccessful();
			
			getContext().getContentResolver().notifyChange(uri, null);
			
		} finally {
			
			sqliteDatabase.endTransaction();
		}
		
		return contentValues.length;
	}
}
