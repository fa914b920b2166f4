/*
 * Reads, inserts and deletes request-queue rows through the app's content provider rather than the
 * database itself. getRequests returns queued requests ordered by request time, up to a limit.
 * insertRequest adds one row and returns its row id, and deleteRequest removes a row by that id.
 * All three methods are synchronized on the instance, so calls on one object do not interleave,
 * but separate instances are not serialized against each other.
 */
package com.syrelio.cordova_plugin_geolocation.database.request_queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.cordova_plugin_geolocation.database.AppContentProvider;
import com.syrelio.cordova_plugin_geolocation.model.Request;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;

import org.apache.log4j.Level;

public class RequestQueueDatabaseOperation {

    private AppLogging appLogging = AppLogging.getInstance();
    private Context context;

    public RequestQueueDatabaseOperation(Context context) {
        this.context = context;
    }


    public synchronized ArrayList<Request> getRequests(int limit, boolean isDescending) {

        appLogging.log(RequestQueueDatabaseOperation.class, Level.INFO, "Queue limit - " + limit
                + ":: descending - " + isDescending);

        // The limit travels inside the sortOrder argument. With limit 10 and ascending order the
        // string is "request_time limit 10", which gives the oldest ten rows only if the provider
        // places sortOrder verbatim after ORDER BY.
        String sortOrder = RequestQueueTable.COLUMN_REQUEST_TIME + " limit " + limit;

        if (isDescending) {
            // Descending gives the newest rows first, for example "request_time desc  limit 10".
            // The doubled space does not affect the SQL.
            sortOrder = RequestQueueTable.COLUMN_REQUEST_TIME + " desc " + " limit " + limit;
        }

        Cursor cursor = context.getContentResolver().query(AppContentProvider.REQUEST_QUEUE_URI, null, null, null,
                sortOrder);

        if (cursor != null) {

            try {
                ArrayList<Request> requestQueueArrayList = new ArrayList<>();
                // When the cursor has no rows, control falls through the finally block and the
                // method returns null, not an empty list, so callers must check for null.
                if (cursor.moveToFirst()) {
                    do {
                        Request request = new Request();
                        // The projection is null, so every column is returned and each
                        // getColumnIndex lookup finds its column.
                        request.setDbRowId(cursor.getInt(cursor.getColumnIndex(RequestQueueTable.COLUMN_ID)));
                        request.setRequest(cursor.getString(cursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_OBJECT)));
                        request.setRequestTime(cursor.getLong(cursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_TIME)));
                        request.setSyncStatus(cursor.getInt(cursor.getColumnIndex(RequestQueueTable.COLUMN_SYNC_STATUS)));
                        request.setRequestType(cursor.getString(cursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_TYPE)));
                        requestQueueArrayList.add(request);
                    } while (cursor.moveToNext());
                    return requestQueueArrayList;
                }
            } finally {
                // The cursor is closed on every path, including the early return of the filled
                // list.
                cursor.close();
            }

        }

        // No cursor or an empty queue
        return null;
    }


    public synchronized int deleteRequest(int id) {
        // The id is passed as a string selection argument. The result is the number of rows
        // deleted, 0 when no row has that id.
        return context.getContentResolver().delete(AppContentProvider.REQUEST_QUEUE_URI,
                RequestQueueTable.COLUMN_ID + "=?", new String[]{""+id});
    }

    public synchronized int insertRequest(String request, long requestTime, int syncStatus, String requestType) {
        ContentValues values = new ContentValues();
        values.put(RequestQueueTable.COLUMN_REQUEST_OBJECT, request);
        values.put(RequestQueueTable.COLUMN_REQUEST_TIME, requestTime);
        values.put(RequestQueueTable.COLUMN_SYNC_STATUS, syncStatus);
        values.put(RequestQueueTable.COLUMN_REQUEST_TYPE, requestType);

        Uri uri = context.getContentResolver().insert(AppContentProvider.REQUEST_QUEUE_URI, values);
        // The new row id comes from the last path segment of the returned URI, for example
        // ".../42" gives 42. If there is no URI or segment, the result is -1. A non-numeric
        // segment makes parseInt throw NumberFormatException.
        if (uri != null && uri.getLastPathSegment() != null) {
            return Integer.parseInt(uri.getLastPathSegment());
        }

        return -1;
    }
}
