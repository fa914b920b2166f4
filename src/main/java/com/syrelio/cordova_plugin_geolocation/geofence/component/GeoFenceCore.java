/*
 * Static distance tests between a fence centre and a location, using the centre's Location
 * accuracy as the fence radius in meters. isPointInsideGeoFence returns a GeoFenceEvents code and
 * considers only the centre distance. The two boolean helpers also account for the fix's own
 * accuracy circle, so a fix can be neither surely inside nor surely outside. main runs a manual
 * check with fixed coordinates.
 */
package com.syrelio.cordova_plugin_geolocation.geofence.component;

import android.location.Location;

import com.syrelio.cordova_plugin_geolocation.geofence.constants.Constants;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class GeoFenceCore {

    public GeoFenceCore() {

    }

    /**
     * Returns LOCATION_NOT_RECEIVED if either point is null. Otherwise it returns INSIDE_GEOFENCE
     * when distanceTo (meters) is at most the fence radius, inclusive: radius 500 with distance
     * 500 is inside, and 500.1 is outside. The fix's own accuracy and place play no part in the
     * result; place is only logged.
     */
    public static int isPointInsideGeoFence(Location staticPoint, Location locationPoint,String place) {
        if (staticPoint == null || locationPoint == null) {
            AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "Required data to calculate Geofence not provided");
            return Constants.GeoFenceEvents.LOCATION_NOT_RECEIVED;
        }
        AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "Geofence Point - " + staticPoint);
        AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "User Location - " + locationPoint);

        double distanceBetweenPoints = staticPoint.distanceTo(locationPoint);
        AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "Distance between two points - " + distanceBetweenPoints);

        if (place != null) {
            AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "Name - " + place);
        } else
            AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "place - null");

        if(distanceBetweenPoints <= staticPoint.getAccuracy()){
            AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "Point is inside Geofence");
            return Constants.GeoFenceEvents.INSIDE_GEOFENCE;
        }
        else{
            AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "Point is outside geofence");
            return Constants.GeoFenceEvents.OUTSIDE_GEOFENCE;
        }
    }

    /**
     * True only when the fix's whole accuracy circle fits strictly within the fence. With radius
     * 500 and distance 250, accuracy 200 gives 450 < 500 (true), but accuracy 300 gives 550
     * (false). Either point being null yields false.
     */
    public static boolean isLocationInsideGeoFence(Location staticPoint, Location locationPoint) {
        boolean locationInsideFence = false;
        if (staticPoint != null && locationPoint != null) {
            double distanceBetweenPoints = staticPoint.distanceTo(locationPoint);
            if ((distanceBetweenPoints + locationPoint.getAccuracy()) < (staticPoint.getAccuracy())) {
                locationInsideFence = true;
            }
        }
        return locationInsideFence;
    }

    /**
     * True only when the fix's accuracy circle lies wholly beyond the radius. With radius 500 and
     * distance 800, accuracy 200 gives 500 < 600 (true), but accuracy 400 gives 500 < 400 (false).
     * Null inputs yield false.
     */
    public static boolean isLocationOutsideGeoFence(Location staticPoint, Location locationPoint) {
        boolean locationOutsideFence = false;
        if (staticPoint != null && locationPoint != null) {
            double distanceBetweenPoints = staticPoint.distanceTo(locationPoint);
            if (staticPoint.getAccuracy() < (distanceBetweenPoints - locationPoint.getAccuracy())) {
                locationOutsideFence = true;
            }
        }
        return locationOutsideFence;
    }
    /*
     * Manual test for GeoFence core functionality
     */

    public static void main(String args[]) {
        System.out.println("This is GeoFenceCore Unit Testing");

        // Fence centre with a 500 m radius; the test fix's 200 m accuracy is set but does not
        // affect isPointInsideGeoFence.
        Location staticLocation = new Location("");
        staticLocation.setLatitude(21.084140);
        staticLocation.setLongitude(79.084573);
        staticLocation.setAccuracy(500);

        Location locationDyn = new Location("");
        locationDyn.setLatitude(21.085671);
        locationDyn.setLongitude(79.082260);
        locationDyn.setAccuracy(200);

        int response = GeoFenceCore.isPointInsideGeoFence(staticLocation, locationDyn, null);

        // Both inputs are non-null, so LOCATION_NOT_RECEIVED cannot be returned here and has no
        // case.
        switch (response) {
            case Constants.GeoFenceEvents.INSIDE_GEOFENCE:
                System.out.println("Point is inside the GeoFence Area");
                break;

            case Constants.GeoFenceEvents.OUTSIDE_GEOFENCE:
                System.out.println("Point is Completely Outside the GeoFence Area");
                break;

            case Constants.GeoFenceEvents.BOUNDARY_CONDITION:
                System.out.println("Point lies in Boundary Condition");
                break;
        }
    }
}
