/*
 * Numeric settings and result codes for the geofence code. Durations are in milliseconds and
 * distances in meters. GeoFenceEvents values are the status codes listeners receive.
 */
package com.syrelio.cordova_plugin_geolocation.geofence.constants;

public class Constants {
    public static class GeoFenceConstants {
        public static final int MAX_GEOFENCE_SAMPLING_COUNT = 4;
        /**
         * 60000 ms; GeoFence uses it as the LocationFetcher timeout.
         */
        public static final long LOCATION_TIME_OUT = 1 * 60 * 1000; // milliseconds
        public static final double GEOFENCE_DEFAULT_CERTAINTY_CIRCLE = 500.0;
        public static final float INSIDE_BOUNDARY_AREA_PERCENT = 0.25f;
        public static final float OUTSIDE_BOUNDARY_AREA_PERCENT = 0.75f;
        public static final long PREFERRED_LOCATION_TIME = 1 * 60 * 1000; // milliseconds
        public static final int MAX_NETWORK_LOCATION_REQUEST_SAMPLING_COUNT = 4;
        /**
         * 1 * 90 * 1000 = 90000 ms, ninety seconds.
         */
        public static final long REQUEST_FOR_LOCATION_TIMEOUT_IN_BOUNDARY_CONDITION = 1 * 90 * 1000; // milliseconds
    }

    public static class GeoFenceType {
        /**
         * Matched against Geofences.getType() in GeofenceValidator, where only CIRCULAR fences are
         * evaluated.
         */
        public static final int CIRCULAR = 1;
        public static final int POLYGONAL = 2;

    }

    public static class GeoFenceEvents {
        /**
         * Numbering skips 2; callers compare against these names rather than assume a contiguous
         * range.
         */
        public static final int INSIDE_GEOFENCE = 0;
        public static final int OUTSIDE_GEOFENCE = 1;
        public static final int BOUNDARY_CONDITION = 3;
        public static final int LOCATION_NOT_RECEIVED = 4;
    }

}
