/*
 * Reads, writes and deletes per-user token rows in the authorization table, always through the
 * app's content provider at Authorization_URI rather than the database directly. Rows are matched
 * by the username column, which has no uniqueness rule, so one username can own several rows.
 * Reads take the oldest such row, while updates and deletes touch every match.
 */
package com.syrelio.cordova_plugin_background_sync.database.token;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.cordova_plugin_background_sync.database.AppContentProvider;
import com.syrelio.logging.AppLogging;

public class AuthorizationDatabaseOperation {

    private Context context;
    private AppLogging appLogging = AppLogging.getInstance();

    public AuthorizationDatabaseOperation(Context context){
        this.context = context;
    }

    /**
     * Returns null when the cursor is null, when no row matches, or when the stored token is blank
     * or only whitespace. With duplicate usernames, sorting by _id ascending makes the earliest
     * inserted row win; for example, rows 3 and 9 for "ann" give row 3's token.
     */
    public String getToken(String username) throws NullPointerException {
        Cursor cursor = null;
        String selection = AuthorizationTable.COLUMN_USERNAME + "=?";
        String[] selectionArg = {username};
        String sortOrder = AuthorizationTable.COLUMN_ID + " ASC";
        String token = null;

        cursor = this.context.getContentResolver().query(AppContentProvider.Authorization_URI, null, selection, selectionArg, sortOrder);

        if (cursor != null){
            try{
                if (cursor.getCount() > 0){
                    cursor.moveToFirst();
                    token = cursor.getString(cursor.getColumnIndex(AuthorizationTable.COLUMN_TOKEN));
                    if(token != null && token.trim().equals("")) {
                        token = null;
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if reading the column throws.
                cursor.close();
            }
        }

        return token;
    }

    /**
     * Uses the Context passed in, not the one given to the constructor, and updates every row for
     * the username. It returns 0 when no row exists, in which case nothing is written and a
     * separate insertToken call is needed.
     */
    public int updateToken(Context context, String username, String token) throws NullPointerException {
        int noOfRowsUpdated = 0;
        String selection = AuthorizationTable.COLUMN_USERNAME + "=?";
        String[] selectionArg = {username};

        ContentValues contentValues = new ContentValues();
        contentValues.put(AuthorizationTable.COLUMN_TOKEN,token);
        noOfRowsUpdated = context.getContentResolver().update(AppContentProvider.Authorization_URI, contentValues,
                selection, selectionArg);

        return noOfRowsUpdated;
    }

    /**
     * Always adds a new row, even if the username already exists. The row id is parsed from the
     * last segment of the returned URI (".../12" gives 12), and -1 is returned when the provider
     * gives no URI.
     */
    public int insertToken(Context context, String username, String token){
        int rowId = -1;

        ContentValues contentValues = new ContentValues();
        contentValues.put(AuthorizationTable.COLUMN_USERNAME, username);
        contentValues.put(AuthorizationTable.COLUMN_TOKEN, token);
        Uri uri = context.getContentResolver().insert(AppContentProvider.Authorization_URI, contentValues);
        if(uri != null && uri.getLastPathSegment() != null)
            rowId = Integer.parseInt(uri.getLastPathSegment());
        return rowId;

    }

    public synchronized int deleteToken(String username){
        String selection = AuthorizationTable.COLUMN_USERNAME + "=?";
        String[] selectionArg = {username};
        return context.getContentResolver().delete(AppContentProvider.Authorization_URI, selection, selectionArg);
    }

    /**
     * A null selection deletes every row in the table.
     */
    public synchronized void clearTable(){
        context.getContentResolver().delete(AppContentProvider.Authorization_URI, null, null);
    }
}
