/*
 * Keeps one shared accessor over the location table behind AppContentProvider.LOCATION_URI,
 * turning GeoLocation objects into ContentValues rows and cursor rows back into GeoLocation
 * objects. Two flag columns, is_last_location and is_reference_point, mark the current last fix
 * and reference point, and each lookup takes the newest flagged row by time.
 * performRequiredActions is the main path: it inserts a fix that has no row id, links it to
 * same-date last and reference rows, moves the last-location flag, builds the odometer and may
 * promote the fix to a reference point. Other methods query by time window and location_validity
 * value, update or delete by _id, and reset the flags. Its synchronized methods share one instance
 * lock, so they run one at a time.
 */
package com.syrelio.cordova_plugin_geolocation.database.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.cordova_plugin_geolocation.database.AppContentProvider;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.utils.DateTimeUtility;
import com.syrelio.cordova_plugin_geolocation.utils.GeoUtils;
import com.syrelio.logging.AppLogging;

import java.util.Vector;

import org.apache.log4j.Level;

public class LocationDatabaseOperation {

    /**
     * Created lazily by getInstance and kept for the life of the process, so every caller shares
     * the same lock.
     */
    private static LocationDatabaseOperation locationDatabaseOperation;

    /**
     * A fix is only considered for promotion to reference point when it is at least this far from
     * the current reference.
     */
    public static final double REFERENCE_POINT_DISTANCE_THRESHOLD = 300;

    /**
     * Between REFERENCE_POINT_DISTANCE_THRESHOLD and REFERENCE_POINT_DISTANCE_MAX_THRESHOLD, a fix
     * is promoted only when its accuracy value is below this.
     */
    public static final double REFERENCE_POINT_ACCURACY_DISCARD_THRESHOLD = 500;

    /**
     * At or beyond this distance from the reference, a fix that passes the speed check is promoted
     * whatever its accuracy.
     */
    public static final double REFERENCE_POINT_DISTANCE_MAX_THRESHOLD = 2000;

    /**
     * Used by isDistanceValid as the largest jump from the last location allowed per elapsed
     * minute.
     */
    public static final double DISTANCE_THRESHOLD_PER_MINUTE = 1500;

    private LocationDatabaseOperation() {
    }

    /**
     * The static synchronized block makes the null check and creation atomic, so two threads can't
     * each build an instance.
     */
    public static synchronized LocationDatabaseOperation getInstance() {
        if (locationDatabaseOperation == null) {
            locationDatabaseOperation = new LocationDatabaseOperation();
        }
        return locationDatabaseOperation;
    }

    /**
     * Runs the full reference query and discards the row; the result counts any flagged row,
     * whatever its date.
     */
    public synchronized boolean isReferenceLocationPresent(Context context) {
        GeoLocation referencePoint = getReferenceLocation(context);
        return referencePoint != null;
    }

    public synchronized boolean isLastLocationPresent(Context context) {
        GeoLocation lastGeoLocation = getLastLocation(context);
        return lastGeoLocation != null;
    }

    /**
     * Several rows may carry the flag, so sorting by time descending and taking the first row
     * yields the newest one.
     */
    public synchronized GeoLocation getLastLocation(Context context) {
        String where = "is_last_location=?";
        String[] selectionArgs = new String[]{"1"};
        String sortOrder = "time desc";
        Cursor cursor = context.getContentResolver().query(AppContentProvider.LOCATION_URI, null, where, selectionArgs, sortOrder);
        AppLogging.getInstance().log(LocationDatabaseOperation.class, Level.INFO, "getLastLocation()- " + cursor.getCount());
        Vector<GeoLocation> locations = populateLocations(cursor);
        // populateLocations returns null rather than an empty Vector when nothing matches, so both
        // cases map to null here.
        return (locations != null && locations.size() > 0) ? locations.get(0) : null;
    }

    /**
     * Reference rows are never unflagged by swapReferencePoint, so the newest flagged row by time
     * is the one in effect.
     */
    public synchronized GeoLocation getReferenceLocation(Context context) {
        String where = "is_reference_point=?";
        String[] selectionArgs = new String[]{"1"};
        String sortOrder = "time desc";
        Cursor cursor = context.getContentResolver().query(AppContentProvider.LOCATION_URI, null, where, selectionArgs, sortOrder);
        AppLogging.getInstance().log(LocationDatabaseOperation.class, Level.INFO, "getReferenceLocation()- " + cursor.getCount());
        Vector<GeoLocation> referenceLocation = populateLocations(cursor);
        return (referenceLocation != null && referenceLocation.size() > 0) ? referenceLocation.get(0) : null;
    }


    /**
     * Maps every cursor row to a GeoLocation by looking up each column by name, so a renamed
     * column in the provider breaks this mapping. The cursor is always closed here, so callers
     * must not use it afterwards. Returns null for a null or empty cursor, never an empty Vector.
     */
    public Vector<GeoLocation> populateLocations(Cursor cursor) {
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    Vector<GeoLocation> geoLocationVector = new Vector<>();
                    // Positions on the first row before the do-while, which reads a row and then
                    // advances until moveToNext reports no more rows.
                    cursor.moveToFirst();
                    do {
                        GeoLocation geoLocation = new GeoLocation(cursor.getString(cursor.getColumnIndex("provider")));
                        geoLocation.setDbRowId(cursor.getInt(cursor.getColumnIndex("_id")));
                        geoLocation.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                        geoLocation.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                        geoLocation.setBatteryLevel(cursor.getInt(cursor.getColumnIndex("battery_level")));
                        geoLocation.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                        geoLocation.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
                        geoLocation.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
                        geoLocation.setLocationId(cursor.getString(cursor.getColumnIndex("location_id")));
                        geoLocation.setLastLocationDbId(cursor.getInt(cursor.getColumnIndex("last_location_db_id")));
                        geoLocation.setLastLocationId(cursor.getString(cursor.getColumnIndex("last_location_id")));
                        // Boolean flags come back as integers; any value above 0 is read as true,
                        // matching how getContentValues writes them.
                        geoLocation.setIsLastLocation(cursor.getInt(cursor.getColumnIndex("is_last_location")) > 0);
                        geoLocation.setDistanceFromLastLocation(cursor.getDouble(cursor.getColumnIndex("dist_from_last_location")));
                        geoLocation.setReferenceDbId(cursor.getInt(cursor.getColumnIndex("reference_db_id")));
                        geoLocation.setReferenceId(cursor.getString(cursor.getColumnIndex("reference_id")));
                        geoLocation.setIsReferencePoint(cursor.getInt(cursor.getColumnIndex("is_reference_point")) > 0);
                        geoLocation.setDistanceFromReferencePoint(cursor.getDouble(cursor.getColumnIndex("dist_from_ref_point")));
                        geoLocation.setLocationValidity(cursor.getInt(cursor.getColumnIndex("location_validity")));
                        geoLocation.setLocationType(cursor.getInt(cursor.getColumnIndex("location_type")));
                        geoLocation.setOdometer(cursor.getDouble(cursor.getColumnIndex("odometer")));
                        geoLocation.setBatteryChargingStatus(cursor.getInt(cursor.getColumnIndex("battery_charging_status")));
                        geoLocation.setBearing(cursor.getFloat(cursor.getColumnIndex("bearing")));
                        geoLocation.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
                        geoLocation.setHasAccuracy(cursor.getInt(cursor.getColumnIndex("has_accuracy")) > 0);
                        geoLocation.setHasSpeed(cursor.getInt(cursor.getColumnIndex("has_speed")) > 0);
                        geoLocation.setHasBearing(cursor.getInt(cursor.getColumnIndex("has_bearing"))>0);
                        geoLocation.setHasAltitude(cursor.getInt(cursor.getColumnIndex("has_altitude"))>0);
                        geoLocation.setIsFromMockProvider(cursor.getInt(cursor.getColumnIndex("is_mock_location"))>0);
                        AppLogging.getInstance().log(LocationDatabaseOperation.class, Level.INFO, "Localized GeoLocation - " + geoLocation);
                        geoLocationVector.add(geoLocation);
                    }
                    while (cursor.moveToNext());
                    return geoLocationVector;
                }
            }
            finally {
                // Runs even when the loop returns early or a column read throws, so the cursor is
                // released on every path after the null check.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Writes the row only if it is still flagged as the last location; if the flag was cleared
     * meanwhile, zero rows change and nothing is reported back.
     */
    public synchronized void updateLastLocation(Context context, GeoLocation geolocation) {
        if (geolocation != null) {
            ContentValues contentValues = getContentValues(geolocation);
            String where = "_id=? and is_last_location=?";
            String[] whereArgs = new String[]{String.valueOf(geolocation.getDbRowId()), "1"};
            int rowsAffected = context.getContentResolver().update(AppContentProvider.LOCATION_URI, contentValues, where, whereArgs);
            AppLogging.getInstance().log(LocationDatabaseOperation.class, Level.INFO, "No. of rows updated - " + rowsAffected);
        }
    }

    /**
     * Column names mirror those read in populateLocations, so a new field must be added in both
     * places. _id is left out, so updates never change a row's id and inserts get a fresh one from
     * the provider. Returns null only for a null input.
     */
    private ContentValues getContentValues(GeoLocation geolocation) {
        ContentValues contentValues = null;
        if (geolocation != null) {
            contentValues = new ContentValues();
            contentValues.put("provider", geolocation.getProvider());
            contentValues.put("accuracy", geolocation.getAccuracy());
            contentValues.put("speed", geolocation.getSpeed());
            contentValues.put("time", geolocation.getTime());
            contentValues.put("latitude", geolocation.getLatitude());
            contentValues.put("longitude", geolocation.getLongitude());
            contentValues.put("battery_level", geolocation.getBatteryLevel());
            contentValues.put("location_id", geolocation.getLocationId());
            contentValues.put("last_location_db_id", geolocation.getLastLocationDbId());
            contentValues.put("reference_db_id", geolocation.getReferenceDbId());
            contentValues.put("last_location_id", geolocation.getLastLocationId());
            contentValues.put("reference_id", geolocation.getReferenceId());
            contentValues.put("is_last_location", geolocation.isLastLocation());
            contentValues.put("is_reference_point", geolocation.isReferencePoint());
            contentValues.put("dist_from_last_location", geolocation.getDistanceFromLastLocation());
            contentValues.put("dist_from_ref_point", geolocation.getDistanceFromReferencePoint());
            contentValues.put("location_validity", geolocation.getLocationValidity());
            contentValues.put("location_type", geolocation.getLocationType());
            contentValues.put("odometer", geolocation.getOdometer());
            contentValues.put("battery_charging_status", geolocation.getBatteryChargingStatus());
            contentValues.put("bearing", geolocation.getBearing());
            contentValues.put("altitude", geolocation.getAltitude());
            contentValues.put("has_accuracy", geolocation.hasAccuracy());
            contentValues.put("has_speed", geolocation.hasSpeed());
            contentValues.put("has_bearing", geolocation.hasBearing());
            contentValues.put("has_altitude", geolocation.hasAltitude());
            contentValues.put("is_mock_location",geolocation.isFromMockProvider());
        }
        return contentValues;
    }

    /**
     * Returns -1 for a null input, otherwise the provider's count, which is 0 when the row is no
     * longer flagged as reference.
     */
    public synchronized int updateReferencePoint(Context context, GeoLocation geolocation) {
        int rowsModified = -1;
        if (geolocation != null) {
            ContentValues contentValues = getContentValues(geolocation);
            String where = "_id=? and is_reference_point=?";
            String[] whereArgs = new String[]{String.valueOf(geolocation.getDbRowId()), "1"};
            rowsModified = context.getContentResolver().update(AppContentProvider.LOCATION_URI, contentValues, where, whereArgs);
            AppLogging.getInstance().log(LocationDatabaseOperation.class, Level.INFO, "No. of rows updated - " + rowsModified);
        }
        return rowsModified;
    }

    /**
     * Overwrites every mapped column of the row matching the fix's _id. If the fix has row id -1
     * from a failed insert, no row matches and 0 comes back.
     */
    public synchronized int updateLocation(Context context, GeoLocation geolocation) {
        int rowsModified = -1;
        if (geolocation != null) {
            ContentValues contentValues = getContentValues(geolocation);
            String where = "_id=?";
            String[] whereArgs = new String[]{String.valueOf(geolocation.getDbRowId())};
            rowsModified = context.getContentResolver().update(AppContentProvider.LOCATION_URI, contentValues, where, whereArgs);
            AppLogging.getInstance().log(LocationDatabaseOperation.class, Level.INFO, "No. of rows updated - " + rowsModified);
        }
        return rowsModified;
    }

    /**
     * Unflags every row at once and returns how many were changed, so after this getLastLocation
     * returns null until a row is flagged again.
     */
    public synchronized int clearLastLocationColumns(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_last_location", "0");
        String where = "is_last_location=?";
        String[] whereArgs = new String[]{"1"};
        return context.getContentResolver().update(AppContentProvider.LOCATION_URI, contentValues, where, whereArgs);
    }

    /**
     * Same reset as clearLastLocationColumns for the reference flag.
     */
    public synchronized int clearReferencePointColumns(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_reference_point", "0");
        String where = "is_reference_point=?";
        String[] whereArgs = new String[]{"1"};
        return context.getContentResolver().update(AppContentProvider.LOCATION_URI, contentValues, where, whereArgs);
    }

    /**
     * Expects the provider to return a URI whose last segment is the numeric row id of the
     * inserted row; returns -1 when the input is null or no URI or segment comes back.
     */
    public synchronized int addLocation(Context context, GeoLocation geolocation) {
        if (geolocation != null) {
            ContentValues contentValues = getContentValues(geolocation);
            Uri resultUri = context.getContentResolver().insert(AppContentProvider.LOCATION_URI, contentValues);
            if (resultUri != null && resultUri.getLastPathSegment() != null) {
                return Integer.parseInt(resultUri.getLastPathSegment());
            }
        }
        return  -1;
    }

    public synchronized int deleteLocation(Context context, GeoLocation geolocation) {
        int rowsDeleted = -1;
        if (geolocation != null) {
            String where = "_id=?";
            String[] whereArgs = new String[]{String.valueOf(geolocation.getDbRowId())};
            rowsDeleted = context.getContentResolver().delete(AppContentProvider.LOCATION_URI, where, whereArgs);
        }
        return rowsDeleted;
    }

    /**
     * Only negative ids are skipped; 0 and up are passed to the provider.
     */
    public synchronized int deleteLocation(Context context, int dbRowId) {
        int rowsDeleted = -1;
        if (dbRowId > -1) {
            String where = "_id=?";
            String[] whereArgs = new String[]{String.valueOf(dbRowId)};
            rowsDeleted = context.getContentResolver().delete(AppContentProvider.LOCATION_URI, where, whereArgs);
        }
        return rowsDeleted;
    }


    public synchronized GeoLocation performRequiredActions(Context context, GeoLocation geolocation) {
        if (geolocation != null) {
            double distFromReferencePoint = 0;
            double distFromLastLocation = 0;
            // Fixes without a stored row (id below 1) are inserted first, so every later
            // updateLocation call targets this row.
            if (geolocation.getDbRowId() < 1) {
                int locationId = addLocation(context, geolocation);
                geolocation.setDbRowId(locationId);
            }
            // Read after the insert, so both lookups already see the new row in the table.
            GeoLocation referenceLocation = getReferenceLocation(context);
            GeoLocation lastLocation = getLastLocation(context);
            long currentTime = System.currentTimeMillis();
            if (referenceLocation != null) {
                // A reference or last location whose time is not on the same date as now, as
                // judged by DateTimeUtility.isDateSame, is ignored for the rest of this call.
                if (!DateTimeUtility.isDateSame(referenceLocation.getTime(), currentTime)) {
                    referenceLocation = null;
                }
            }
            if (lastLocation != null) {
                if (!DateTimeUtility.isDateSame(lastLocation.getTime(), currentTime)) {
                    lastLocation = null;
                }
            }
            // With no usable reference, this fix becomes the reference at distance 0;
            // distFromReferencePoint stays 0, so the promotion block below cannot run in this
            // call.
            if (referenceLocation == null) {
                geolocation.setIsReferencePoint(true);
                geolocation.setDistanceFromReferencePoint(distFromReferencePoint);
                updateLocation(context, geolocation);
            } else {
                distFromReferencePoint = Math.abs(GeoUtils.getDistanceBetweenLatLonPair(referenceLocation.getLatitude(), referenceLocation.getLongitude(), geolocation.getLatitude(), geolocation.getLongitude()));
                geolocation.setReferenceDbId(referenceLocation.getDbRowId());
                // The link stores the reference's time as a string alongside its row id, so either
                // can be used to find it.
                geolocation.setReferenceId(String.valueOf(referenceLocation.getTime()));
                geolocation.setDistanceFromReferencePoint(distFromReferencePoint);
                updateLocation(context, geolocation);
            }
            if (lastLocation == null) {
                geolocation.setIsLastLocation(true);
                geolocation.setDistanceFromLastLocation(distFromLastLocation);
                // The first fix of a date, or with no last location, restarts the odometer at 0.
                geolocation.setOdometer(0d);
                updateLocation(context, geolocation);
            } else {
                distFromLastLocation = Math.abs(GeoUtils.getDistanceBetweenLatLonPair(lastLocation.getLatitude(), lastLocation.getLongitude(), geolocation.getLatitude(), geolocation.getLongitude()));
                geolocation.setLastLocationDbId(lastLocation.getDbRowId());
                geolocation.setLastLocationId(String.valueOf(lastLocation.getTime()));
                geolocation.setDistanceFromLastLocation(distFromLastLocation);
                // The old last location is unflagged before the new fix is flagged, so at most
                // these two rows trade the flag. Each updateLocation writes the whole row again,
                // and the final write carries the odometer.
                lastLocation.setIsLastLocation(false);
                updateLocation(context, lastLocation);
                geolocation.setIsLastLocation(true);
                updateLocation(context, geolocation);
                // Adds the step from the previous last location to that row's odometer. Example:
                // previous odometer 4200 and a 350 step give 4550.
                double odometer = lastLocation.getOdometer() + Math.abs(geolocation.distanceTo(lastLocation));
                geolocation.setOdometer(odometer);
                updateLocation(context, geolocation);

            }
            boolean isDistanceValid;
            // Rows whose location_validity is 2 are never promoted. Example: reference 800 away,
            // last location 1000 away one minute earlier (allowance 1500), accuracy 120: 800 >=
            // 300, the jump is allowed, 800 < 2000 and 120 < 500, so the fix becomes a reference
            // point.
            if (geolocation.getLocationValidity() != 2) {
                if (distFromReferencePoint >= REFERENCE_POINT_DISTANCE_THRESHOLD) {
                    // Without a same-date last location there is no elapsed time to check against,
                    // so no promotion happens.
                    if (lastLocation != null) {
                        isDistanceValid = isDistanceValid(distFromLastLocation, getDifferenceInTime(lastLocation.getTime(), geolocation.getTime()));
                        if (isDistanceValid) {
                            if (distFromReferencePoint >= REFERENCE_POINT_DISTANCE_MAX_THRESHOLD) {
                                swapReferencePoint(context, geolocation);
                            } else {
                                if (geolocation.getAccuracy() < REFERENCE_POINT_ACCURACY_DISCARD_THRESHOLD)
                                    swapReferencePoint(context, geolocation);
                            }
                        }
                    }
                }
            }
        }
        return geolocation;
    }

    /**
     * Sets the flag on the new row only; the previous reference keeps its flag, and
     * getReferenceLocation picks the newer row by time.
     */
    private void swapReferencePoint(Context context, GeoLocation geolocation) {
        if (geolocation != null) {
            geolocation.setIsReferencePoint(true);
            updateLocation(context, geolocation);
        }
    }

    // Allows DISTANCE_THRESHOLD_PER_MINUTE metres for each whole elapsed minute.
    private boolean isDistanceValid(double newPointDistanceFromLastLocation, long diffTime) {
        boolean isWithinDistance = false;
        // Integer division keeps only whole minutes. Example: 150000 ms becomes 2, allowing 3000;
        // 59000 ms becomes 0, so only a distance of exactly 0 passes.
        diffTime /= 60000;
        if (newPointDistanceFromLastLocation <= (diffTime * DISTANCE_THRESHOLD_PER_MINUTE)) {
            isWithinDistance = true;
        }
        return isWithinDistance;
    }

    /**
     * Absolute value makes the argument order irrelevant: (1000, 4000) and (4000, 1000) both give
     * 3000.
     */
    public long getDifferenceInTime(long time1, long time2) {
        long diffInTime = time1 - time2;
        return Math.abs(diffInTime);
    }

    /**
     * Returns the rows newer than now minus timeInterval, newest first; with timeInterval 3600000
     * that is the last hour. The flag leaves out rows whose location_validity is 2. Returns null
     * when nothing matches.
     */
    public synchronized Vector<GeoLocation> getOldLocations(Context context, long timeInterval, boolean excludeFlushedLocations) {
        Vector<GeoLocation> oldLocations = null;
        String orderBy = "time desc";
        String where = null;
        String[] whereArgs = null;

        if (excludeFlushedLocations) {
            where = "time>? AND location_validity !=?";
            whereArgs = new String[]{String.valueOf(System.currentTimeMillis() - timeInterval), String.valueOf(2)};
        } else {
            where = "time>?";
            whereArgs = new String[]{String.valueOf(System.currentTimeMillis() - timeInterval)};
        }


        Cursor cursor = context.getContentResolver().query(AppContentProvider.LOCATION_URI, null, where, whereArgs, orderBy);
        oldLocations = populateLocations(cursor);
        return oldLocations;

    }

    /**
     * Takes the first row of getOldLocations, which is the newest fix in the window.
     */
    public synchronized GeoLocation getOldLocation(Context context, long timeInterval, boolean excludeFlushedLocations) {
        GeoLocation location = null;
        Vector<GeoLocation> oldLocations = getOldLocations(context, timeInterval, excludeFlushedLocations);
        if (oldLocations != null && oldLocations.size() > 0) {
            location = oldLocations.get(0);
        }
        return location;
    }

    public synchronized Vector<GeoLocation> getLatestLocations(Context context, int limit, boolean excludeUnVerifiedLocation) {
        Vector<GeoLocation> locations = null;
        // The limit is appended to the sort clause and becomes a SQL LIMIT; limit 5 gives "time
        // desc limit 5".
        String orderby = "time desc limit " + limit;
        String where = null;
        String whereArgs[] = null;
        // When set, rows with location_validity 2 or 0 are left out; otherwise all rows are
        // candidates.
        if (excludeUnVerifiedLocation) {
            where = "location_validity!=? and location_validity!=?";
            whereArgs = new String[]{String.valueOf(2), String.valueOf(0)};
        }
        Cursor cursor = context.getContentResolver().query(AppContentProvider.LOCATION_URI, null, where, whereArgs, orderby);
        locations = populateLocations(cursor);
        return locations;
    }

    /**
     * Returns up to limit rows with location_validity 2 inside the window ending now, newest
     * first, or null when none.
     */
    public synchronized Vector<GeoLocation> getLatestInvalidLocations(Context context, int limit, long timeInterval) {
        Vector<GeoLocation> locations = null;
        String where = "location_validity=? and time>?";
        String[] whereArgs = new String[]{String.valueOf(2), String.valueOf(System.currentTimeMillis() - timeInterval)};
        String orderby = "time desc limit " + limit;
        Cursor cursor = context.getContentResolver().query(AppContentProvider.LOCATION_URI, null, where, whereArgs, orderby);
        AppLogging.getInstance().log(LocationDatabaseOperation.class, Level.INFO, "getLatestInvalidLocations()- " + cursor.getCount());
        locations = populateLocations(cursor);
        return locations;
    }

    /**
     * Deletes rows at or before the given time unless their location_validity is 0, and returns
     * the provider's count of deleted rows.
     */
    public int deleteValidatedLocations(Context context, long time) {
        String where = "time<=? and location_validity!=?";
        String[] whereArgs = new String[]{String.valueOf(time), String.valueOf(0)};
        int rowsDeleted = context.getContentResolver().delete(AppContentProvider.LOCATION_URI, where, whereArgs);
        return rowsDeleted;
    }

    public GeoLocation getInvalidatedLocation(Context context) {
        String where = "location_validity=?";
        String[] whereArgs = new String[]{String.valueOf(0)};
        // Sorting ascending by time makes this return the oldest row whose location_validity is 0,
        // or null when none exists.
        String orderby = "time";
        Cursor cursor = context.getContentResolver().query(AppContentProvider.LOCATION_URI, null, where, whereArgs, orderby);
        AppLogging.getInstance().log(LocationDatabaseOperation.class, Level.INFO, "getInvalidatedLocation()- " + cursor.getCount());
        Vector<GeoLocation> locations = populateLocations(cursor);
        return (locations != null && locations.size() > 0) ? locations.get(0) : null;
    }

    /**
     * Both bounds are inclusive and rows come in ascending time order. The raw cursor is handed
     * back unread, so the caller must close it, or pass it to populateLocations, which closes it.
     */
    public Cursor selectLocationsValidityChecks(Context context, long from, long till) {
        String where = "time>=? and time<=?";
        String[] whereArgs = new String[]{String.valueOf(from), String.valueOf(till)};
        String orderBy = "time";
        Cursor cursor = context.getContentResolver().query(AppContentProvider.LOCATION_URI, null, where, whereArgs, orderBy);
        return cursor;
    }
}
