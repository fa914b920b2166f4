/*
 * Looks up and maintains response code rows that say, through a delete_request flag, whether a
 * request may be deleted for a given response code. Rows are matched either by request type or by
 * a request queue row id, and each lookup reads the flag of the first matching row. Writes are
 * bulk inserts and deletes on the content provider's response code URI. Every method checks for a
 * null context first and then returns false or -1 instead of querying.
 */
package com.syrelio.cordova_plugin_background_sync.database.response_code;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syrelio.cordova_plugin_background_sync.database.AppContentProvider;

public class ResponseCodeDatabaseOperation {
    private Context context;

    public ResponseCodeDatabaseOperation(Context context) {
        this.context = context;
    }

    /**
     * Matches on request type and response code. With no sort order, when several rows match, the
     * provider's row order decides which one counts. Any flag above 0 counts as true, so a stored
     * 1 gives true, and 0 or no matching row gives false. A null requestType returns false without
     * querying.
     */
    public boolean canDelete(String requestType, String responseCode) {
        boolean canDelete = false;
        if (context != null && requestType != null) {
            Cursor cursor = context.getContentResolver().query(AppContentProvider.RESPONSE_CODE_URI, new String[]{ResponseCodeTable.COLUMN_DELETE_REQUEST},
                    ResponseCodeTable.COLUMN_REQUEST_TYPE + "=? and " + ResponseCodeTable.COLUMN_RESPONSE_CODE + "=?",
                    new String[]{requestType, responseCode},
                    null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            canDelete = cursor.getInt(cursor.getColumnIndex(ResponseCodeTable.COLUMN_DELETE_REQUEST)) > 0;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return canDelete;
    }

    /**
     * Same lookup keyed by a queue row id instead of a request type. Ids of 0 or less return false
     * without querying, since autoincrement ids start at 1.
     */
    public boolean canDelete(int requestQueueId, String responseCode) {
        boolean canDelete = false;
        if (context != null && requestQueueId > 0) {
            Cursor cursor = context.getContentResolver().query(AppContentProvider.RESPONSE_CODE_URI, new String[]{ResponseCodeTable.COLUMN_DELETE_REQUEST},
                    ResponseCodeTable.REQUEST_QUEUE_ID + "=? and " + ResponseCodeTable.COLUMN_RESPONSE_CODE + "=?",
                    new String[]{String.valueOf(requestQueueId), responseCode},
                    null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            canDelete = cursor.getInt(cursor.getColumnIndex(ResponseCodeTable.COLUMN_DELETE_REQUEST)) > 0;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return canDelete;
    }

    /**
     * Removes the rows tied to one queue row and returns how many went, or -1 for a missing
     * context or an id of 0 or less.
     */
    public int delete(int requestQueueId) {
        return context != null && requestQueueId > 0 ? context.getContentResolver().delete(AppContentProvider.RESPONSE_CODE_URI,
                ResponseCodeTable.REQUEST_QUEUE_ID + "=?",
                new String[]{String.valueOf(requestQueueId)}) : -1;
    }

    /**
     * deleteAllData true empties the table; false deletes only the configured rules, the rows with
     * no request_queue_id. Returns the deleted count, or -1 when there is no context.
     */
    public int clearData(boolean deleteAllData) {
        int deleted = -1;
        if (context != null) {
            if (deleteAllData) {
                deleted = context.getContentResolver().delete(AppContentProvider.RESPONSE_CODE_URI,
                        null, null);
            } else {
                deleted = context.getContentResolver().delete(AppContentProvider.RESPONSE_CODE_URI,
                        ResponseCodeTable.REQUEST_QUEUE_ID + " is null", null);
            }
        }
        return deleted;
    }

    /**
     * Returns the number of rows the provider inserted, or -1 with no context.
     */
    public int insertValues(ContentValues[] values) {
        return (context != null) ? context.getContentResolver().bulkInsert(AppContentProvider.RESPONSE_CODE_URI, values) : -1;
    }
}
