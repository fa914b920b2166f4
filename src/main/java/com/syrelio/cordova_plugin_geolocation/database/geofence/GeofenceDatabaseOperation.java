package com.syrelio.cordova_plugin_geolocation.database.geofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.syrelio.cordova_plugin_geolocation.database.AppContentProvider;
import com.syrelio.cordova_plugin_geolocation.geofence.Geofences;
import com.syrelio.cordova_plugin_geolocation.model.Geofence;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;

/** Defining operations done on Geofence Table **/
public class GeofenceDatabaseOperation {

    private Context context;

    /**
     *
     * @param toggleContext is the context for the current application lifecycle
     */
    public GeofenceDatabaseOperation(final Context toggleContext) {
        context = toggleContext;
    }

    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * @return List of Geofences
     *
     * This method is used to get list of geofences from the table.
     * */

    public synchronized ArrayList<Geofence> getGeofences() {
        // The string is passed as the sort order, so rows come back ordered by their JSON text
        // with at most 100 rows. getRowId therefore only ever searches these rows.
        String limitQuery = "geofence_object limit 100";
        ArrayList<Geofence> geofenceArrayList;
        Cursor cursor = context.getContentResolver().query(AppContentProvider.GEOFENCE_URI, null, null, null, limitQuery);
        if (cursor != null) {
            try {
                geofenceArrayList = new ArrayList<Geofence>();
                if (cursor.moveToFirst()) {
                    do {
                        Geofence geofence = new Geofence();
                        geofence.setDbRowId(cursor.getInt(cursor.getColumnIndex(GeofenceTable.COLUMN_ID)));
                        geofence.setRequest(cursor.getString(cursor
                                .getColumnIndex(GeofenceTable.COLUMN_GEOFENCE_OBJECT)));
                        geofenceArrayList.add(geofence);
                    }
                    while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } else {
            // A missing cursor gives null, not an empty list. An empty table still gives an empty
            // list.
            geofenceArrayList = null;
        }
        return geofenceArrayList;
    }

    /**
     *
     * @return the number of deleted rows from the table
     *
     * This method is used to delete all the rows present in the table.
     * */
    public synchronized int deleteGeoFences() {
        // Passing "1" as the where clause matches every row and makes the delete return the count
        // removed.
        return context.getContentResolver().delete(AppContentProvider.GEOFENCE_URI, String.valueOf(1), null);
    }


    /**
     *
     * @param value : geofence json string which is to be added in the Geofence Table
     * @return the row Id of the newly Added row
     *
     * This method is used to insert the new Geofence into the exsiting table
     * */
    public synchronized int insertRequest(final String value) {
        ContentValues cv = new ContentValues();
        cv.put(GeofenceTable.COLUMN_GEOFENCE_OBJECT, value);
        Uri uri = context.getContentResolver().insert(AppContentProvider.GEOFENCE_URI, cv);
        // Stays -1 when the insert yields no URI. Otherwise the last path segment is read as the
        // new row id, and a non-numeric segment throws NumberFormatException.
        int i = -1;
        if (uri != null && uri.getLastPathSegment() != null) {
            i = Integer.parseInt(uri.getLastPathSegment());
        }
        return i;
    }

    /**
     * This method is used to udpate an exisitng geofence
     * @param value : geofence json serialized String which is to be updated
     *
     * @return -1
     *
     * */

    public synchronized int updateRequest(final String value) {
        int dbRowId = -1;
        // A row is matched by the uid inside its JSON, not by a column, so the stored rows are
        // scanned to find its id.
        Geofences geofence = new Gson().fromJson(value, Geofences.class);
        String uid = geofence.getUid();
        if(uid!=null){
            dbRowId = getRowId(uid);
            // Autoincrement ids start at 1, so any positive id means a matching row was found.
            if(dbRowId > 0){
                ContentValues values = new ContentValues();
                values.put(GeofenceTable.COLUMN_GEOFENCE_OBJECT, value);
                String whereClause = GeofenceTable.COLUMN_ID + "=?";
                String[] whereArgs = new String[]{String.valueOf(dbRowId)};
                context.getContentResolver().update(AppContentProvider.GEOFENCE_URI, values, whereClause, whereArgs);
            }
        }
        // Always -1 whether or not a row changed, so the result says nothing about the update.
        return -1;
    }

    /**
     * This method is used to delete an exisitng geofence
     * @param value : geofence json serialized String which is to be deleted
     *
     * @return number of rows affected
     *
     * */

    public synchronized int deleteRequest(final String value) {
        int dbRowId = -1;
        Geofences geofence = new Gson().fromJson(value, Geofences.class);
        String uid = geofence.getUid();
        if(uid!=null){
            dbRowId = getRowId(uid);
            if(dbRowId > 0){
                String whereClause = GeofenceTable.COLUMN_ID + "=?";
                String[] whereArgs = new String[]{String.valueOf(dbRowId)};
                return context.getContentResolver().delete(AppContentProvider.GEOFENCE_URI, whereClause, whereArgs);
            }
        }
        // -1 when the uid is null or no stored row carries it. Otherwise this is the delete count.
        return -1;
    }


    /**
     * This method is used to get the row Id for the geofence having uid passed as parameter
     * @param uid : uid of the geofence
     *
     * @return dbRowId
     *
     * */
    public synchronized int getRowId(String uid){
        ArrayList<Geofence> routesForGeofencing = getGeofences();
        int dbRowId = -1;
        // The first row whose uid matches wins, so with duplicate uids only the earliest in sort
        // order is ever found.
        for(int i =0 ;i<routesForGeofencing.size(); i++){
            String jsonObj = routesForGeofencing.get(i).getRequest();
            dbRowId = routesForGeofencing.get(i).getDbRowId();
            Geofences geofence = new Gson().fromJson(jsonObj, Geofences.class);
            String tempUid = geofence.getUid();
            if(tempUid.equals(uid)){
                return dbRowId;
            }
        }
        return -1;
    }

}
