/*
 * Reads, inserts and deletes rows of the request queue table through the app content provider's
 * request queue URI, turning cursor rows into RequestQueue objects. The two read methods pick rows
 * by whether request_url is set, order them by request_time and cap how many come back. Both hand
 * their cursor to populateRequestQueue, which closes it. Inserts return the new row id taken from
 * the URI the provider returns, and deleteRequest removes one row by that id. All methods are
 * synchronized on the instance, so calls through one object run one at a time.
 */
package com.syrelio.cordova_plugin_background_sync.database.request_queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.cordova_plugin_background_sync.database.AppContentProvider;
import com.syrelio.cordova_plugin_background_sync.model.RequestQueue;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;

import org.apache.log4j.Level;

public class RequestQueueDatabaseOperation {
    private Context context;
    private AppLogging appLogging = AppLogging.getInstance();

    public RequestQueueDatabaseOperation(Context context) {
        this.context = context;
    }

    /**
     * hasUrl false selects rows with no request_url, such as those written by the three-argument
     * insertRequest; true selects rows that have one. Returns null, not an empty list, when
     * nothing matches.
     */
    public synchronized ArrayList<RequestQueue> getRequests(int limit, boolean hasUrl) {
        appLogging.log(RequestQueueDatabaseOperation.class, Level.INFO, "Queue limit - " + String.valueOf(limit));
        String selection = RequestQueueTable.COLUMN_REQUEST_URL + " is null ";
        if (hasUrl) {
            selection = RequestQueueTable.COLUMN_REQUEST_URL + " is not null ";
        }

        // The LIMIT clause rides on the sort order string: a limit of 10 makes it request_time
        // limit 10, which sorts by time ascending and keeps the ten oldest rows. A limit of 0
        // matches no rows and so yields null.
        Cursor cursor = context.getContentResolver().query(AppContentProvider.REQUEST_QUEUE_URI, null
                , selection
                , null
                , RequestQueueTable.COLUMN_REQUEST_TIME + " limit " + limit);
        return populateRequestQueue(cursor);
    }

    /**
     * Runs the same query as getRequests and also returns null when nothing matches.
     */
    public synchronized ArrayList<RequestQueue> getPendingRequests(int limit, boolean hasUrl) {
        appLogging.log(RequestQueueDatabaseOperation.class, Level.INFO, "Queue limit - " + String.valueOf(limit));
        String selection = RequestQueueTable.COLUMN_REQUEST_URL + " is null ";
        if (hasUrl) {
            selection = RequestQueueTable.COLUMN_REQUEST_URL + " is not null ";
        }

        Cursor cursor = context.getContentResolver().query(AppContentProvider.REQUEST_QUEUE_URI, null
                , selection
                , null
                , RequestQueueTable.COLUMN_REQUEST_TIME + " limit " + limit);
        return populateRequestQueue(cursor);
    }


    /**
     * Copies each row into a RequestQueue, finding each column by name, and closes the cursor in
     * the finally block even if a read throws. A null cursor, or one with no rows, yields null.
     */
    private synchronized ArrayList<RequestQueue> populateRequestQueue(Cursor cursor) {
        ArrayList<RequestQueue> requestQueues = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        requestQueues = new ArrayList<>();
                        do {
                            RequestQueue requestQueue = new RequestQueue();
                            requestQueue.setDbRowId(cursor.getInt(cursor.getColumnIndex(RequestQueueTable.COLUMN_ID)));
                            requestQueue.setEntityID(cursor.getString(cursor.getColumnIndex(RequestQueueTable.COLUMN_ENTITY_ID)));
                            requestQueue.setRequestType(cursor.getString(cursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_TYPE)));
                            requestQueue.setRequest(cursor.getString(cursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_OBJECT)));
                            requestQueue.setRequestTime(cursor.getLong(cursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_TIME)));
                            requestQueue.setRequestUrl(cursor.getString(cursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_URL)));
                            requestQueue.setRequestHeaders(cursor.getString(cursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_HEADERS)));
                            requestQueue.setAuthorization(cursor.getString(cursor.getColumnIndex(RequestQueueTable.COLUMN_AUTHORIZATION)));
                            requestQueues.add(requestQueue);
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return requestQueues;
    }

    public synchronized int deleteRequest(int dbRowId) {
        String selection = RequestQueueTable.COLUMN_ID + "=?";
        // The id goes in as a string selection argument; the result is the number of rows deleted,
        // 0 when no row has that id.
        String[] selectionArgs = {dbRowId + ""};
        return context.getContentResolver().delete(AppContentProvider.REQUEST_QUEUE_URI, selection, selectionArgs);
    }

    /**
     * Leaves URL, headers, authorization and entity id unset, so the row is read back only by the
     * hasUrl false queries; currTimestamp fixes its place in the time order.
     */
    public synchronized int insertRequest(String request, String currentRequestType, long currTimestamp) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(RequestQueueTable.COLUMN_REQUEST_OBJECT, request);
        contentValues.put(RequestQueueTable.COLUMN_REQUEST_TYPE, currentRequestType);
        contentValues.put(RequestQueueTable.COLUMN_REQUEST_TIME, currTimestamp);
        Uri uri = context.getContentResolver().insert(AppContentProvider.REQUEST_QUEUE_URI, contentValues);
        // The new row id is the URI's last path segment, so a URI ending in /7 gives 7; a null URI
        // gives -1.
        return (uri != null && uri.getLastPathSegment() != null) ? Integer.parseInt(uri.getLastPathSegment()) : -1;

    }

    /**
     * Sets no request type. A non-null requestUrl puts the row in the hasUrl true queries, while a
     * null one puts it with the hasUrl false rows.
     */
    public synchronized int insertRequest(String entityID, String request, long currTimestamp, String requestUrl, String requestHeaders, String authorization) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(RequestQueueTable.COLUMN_ENTITY_ID, entityID);
        contentValues.put(RequestQueueTable.COLUMN_REQUEST_OBJECT, request);
        contentValues.put(RequestQueueTable.COLUMN_REQUEST_TIME, currTimestamp);
        contentValues.put(RequestQueueTable.COLUMN_REQUEST_URL, requestUrl);
        contentValues.put(RequestQueueTable.COLUMN_REQUEST_HEADERS, requestHeaders);
        contentValues.put(RequestQueueTable.COLUMN_AUTHORIZATION, authorization);
        Uri uri = context.getContentResolver().insert(AppContentProvider.REQUEST_QUEUE_URI, contentValues);
        return (uri != null && uri.getLastPathSegment() != null) ? Integer.parseInt(uri.getLastPathSegment()) : -1;

    }
}
