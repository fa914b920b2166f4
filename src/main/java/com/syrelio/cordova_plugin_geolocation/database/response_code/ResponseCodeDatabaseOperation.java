/*
 * Queries and maintains response-code rows through the content provider. canDelete reports whether
 * a given response code is flagged for deletion, insertValues bulk-inserts rows, and clearData
 * deletes every row. With a null context, canDelete returns false and both write methods return
 * -1.
 */
package com.syrelio.cordova_plugin_geolocation.database.response_code;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syrelio.cordova_plugin_geolocation.database.AppContentProvider;

public class ResponseCodeDatabaseOperation {

    private Context context;

    public ResponseCodeDatabaseOperation(Context context) {
        this.context = context;
    }

    public boolean canDelete(String responseCode) {

        if (context != null && responseCode != null) {
            Cursor cursor = context.getContentResolver().query(AppContentProvider.RESPONSE_CODE_URI,
                    new String[]{ResponseCodeTable.COLUMN_DELETE_REQUEST},
                    ResponseCodeTable.COLUMN_RESPONSE_CODE + "=?", new String[]{responseCode}, null);

            if (cursor != null) {
                try {
                    // Only the first matching row is read, so a duplicated code uses whichever row
                    // the provider returns first. A stored flag above 0 means true, and no
                    // matching row means false.
                    if (cursor.moveToFirst()) {
                        return (cursor.getInt(cursor.getColumnIndex(ResponseCodeTable.COLUMN_DELETE_REQUEST)) > 0);
                    }
                } finally {
                    cursor.close();
                }

            }
        }

        return false;
    }

    public int insertValues(ContentValues[] contentValues) {
        // Returning -1 tells a missing context apart from a genuine count of 0 rows.
        return context != null ? context.getContentResolver().bulkInsert(AppContentProvider.RESPONSE_CODE_URI, contentValues) : -1;
    }

    public int clearData() {
        return context != null ? context.getContentResolver().delete(AppContentProvider.RESPONSE_CODE_URI, null, null) : -1;
    }

}
