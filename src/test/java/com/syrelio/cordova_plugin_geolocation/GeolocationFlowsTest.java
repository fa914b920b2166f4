/*
 * Runs the geolocation plugin end to end through a Host with location and phone-state permission,
 * plus a Server that records what it receives. configure sends GeolocationTest.config's settings,
 * and startTracking starts tracking and runs its alarms and services. track moves the clock and
 * feeds one GPS fix, and upload delivers the RequestSyncReceiver alarm, then waits for the server
 * and the queue. The later tests drive single parts directly: the sync network service's error
 * path, a push that removes a fence, the broadcast receivers, battery handling and the dwell
 * threshold.
 */
package com.syrelio.cordova_plugin_geolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;

import com.alberia.teamtracker.host.Host;
import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.database.geofence.GeofenceDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.network.NetworkError;
import com.syrelio.cordova_plugin_geolocation.network_service.RequestQueueListener;
import com.syrelio.cordova_plugin_geolocation.network_service.RequestSyncNetworkService;
import com.syrelio.cordova_plugin_geolocation.service.TrackingService;
import com.syrelio.cordova_plugin_geolocation.utils.DateTimeUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class GeolocationFlowsTest {
    /**
     * Output lines from the host; the tests check that a step's output contains them.
     */
    private static final String TRACKING = "com.syrelio.cordova_plugin_geolocation.service.TrackingService";
    private static final String SYNC_RECEIVER = "alarm fired com.syrelio.cordova_plugin_geolocation.receiver.RequestSyncReceiver";

    private Host host;
    private Server server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new Server(0, "demo:secret");
        base = "http://127.0.0.1:" + server.port();
        host = new Host();
        host.run("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION READ_PHONE_STATE");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void configure(String extra) throws Exception {
        // Callers pass either an empty string or text that begins with a comma and adds keys to
        // the configuration.
        host.run("exec Geolocation configure " + GeolocationTest.config(base, extra));
    }

    private void startTracking() throws Exception {
        host.run("exec Geolocation startTracking []");
        // Alarms and services run after the start step, so whatever it scheduled has run before
        // the first fix is fed.
        host.run("alarms");
        host.run("services");
    }

    /** Lets the clock run to TrackingService's next request, feeds the fix, and runs what it starts. */
    private void track(long afterMs, String latLon) throws Exception {
        host.run("clock " + afterMs);
        host.run("fix gps " + latLon + " 8");
        host.run("services");
        host.run("clock 10");
        host.run("services");
    }

    /** Delivers the upload alarm and lets the requests finish. */
    private void upload(String... kinds) throws Exception {
        // The 1000 ms step makes the sync alarm due; the loop waits at most 100 rounds of 50 ms
        // for every named kind to reach the server and for the queue to empty, then returns
        // without asserting either.
        host.run("clock 1000");
        assertTrue(host.run("alarms").contains(SYNC_RECEIVER));
        host.run("services");
        for (int i = 0; i < 100 && !(server.received.keySet().containsAll(List.of(kinds))
                && new RequestQueueDatabaseOperation(host.app).getRequests(100, false) == null); i++) {
            host.run("wait 50");
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void trackedFixesReachTheServerAndLeaveTheQueue() throws Exception {
        configure("");
        startTracking();
        // Two fixes 65000 ms apart give two stored locations; 12.9720 is compared as the double
        // 12.972.
        track(5000, "12.9716 77.5946");
        track(65000, "12.9720 77.5950");
        upload("locations");

        List<Object> locations = server.received.get("locations");
        assertEquals(2, locations.size());
        assertTrue(locations.stream().anyMatch(l -> ((Map<String, Map<String, Object>>) l).get("coords").get("latitude").equals(12.972)));
        assertNull(new RequestQueueDatabaseOperation(host.app).getRequests(100, false));
        // The header is "Basic " followed by Base64, so dropping six characters and decoding gives
        // the configured account.
        String authorization = ((Map<String, String>) server.received.get("locationHeaders").get(0)).get("Authorization");
        assertEquals("demo:secret", new String(Base64.decode(authorization.substring(6), Base64.DEFAULT)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void geofenceAlertsReachTheServerAfterA401AndATokenRefresh() throws Exception {
        // The fence's only point equals the first fix and its radius is 200, so the first two
        // fixes are inside; the last two are about 0.0036 degrees further north, roughly 400 m, so
        // they are outside.
        configure(",\"extras\":{\"region\":\"south\"},\"geofence\":{\"url\":\"" + base + "/geofence-alerts\",\"isActive\":true,\"thresholdTime\":0}");
        host.run("exec Geolocation saveGeofenceList [{\"geofenceList\":[{\"uid\":\"f1\",\"name\":\"Office\",\"address\":\"MG Road\","
                + "\"type\":1,\"radius\":200,\"alertType\":3,\"coordinates\":[{\"x\":\"12.9716\",\"y\":\"77.5946\"}]}]}]");
        // The saved token is "stale", so the first alert upload meets a 401, the refresh at
        // base/token runs once, and the new authorization replaces the stale one.
        host.run("exec Geolocation saveAuthenticationDetails [{\"request\":{\"authorization\":{\"token\":\"stale\"},"
                + "\"headers\":{\"X-App\":\"demo\"},\"data\":{\"username\":\"demo\",\"password\":\"secret\",\"imeiNumber\":\"1\","
                + "\"permissionInfo\":{\"gps\":true}},\"url\":\"" + base + "/token\"}}]");
        startTracking();
        // Each side's second fix, a minute on, sends that side's alert.
        track(5000, "12.9716 77.5946");
        track(65000, "12.9717 77.5947");
        track(60000, "12.9752 77.5946");
        track(60000, "12.9753 77.5947");
        upload("token", "alerts");

        List<Object> alerts = server.received.get("alerts");
        assertEquals(2, alerts.size());
        // One alert has event 1 and the other has event 2, and the server returns numbers as
        // doubles.
        assertTrue(alerts.stream().anyMatch(a -> ((Map<String, Object>) a).get("event").equals(1.0)));
        assertTrue(alerts.stream().anyMatch(a -> ((Map<String, Object>) a).get("event").equals(2.0)));
        assertEquals(1, server.received.get("token").size());
        assertFalse(new SettingsSharedPreferences(host.app).getString("authorization", "").contains("stale"));
    }

    @Test
    public void a401WithoutAuthorizationOrAFailedRefreshEndsTheSyncAsAnError() throws Exception {
        List<String> ended = new CopyOnWriteArrayList<>();
        RequestQueueListener listener = new RequestQueueListener() {
            public void syncError(NetworkError networkError) { ended.add("syncError " + networkError.getCode()); }
            public void syncError() { ended.add("syncError"); }
            public void syncDone() { ended.add("syncDone"); }
            public void emptyQueue() { ended.add("emptyQueue"); }
        };
        // The service is driven directly through communicationError, without a queue, and the
        // listener records how each sync ends.
        RequestSyncNetworkService sync = new RequestSyncNetworkService(host.app, listener);
        // No authentication details are saved yet, so the 401 ends the sync at once with syncError
        // 401.
        sync.communicationError(new NetworkError(401, "token missing"));
        assertEquals(List.of("syncError 401"), ended);

        // The refresh itself is refused: wrong password.
        host.run("exec Geolocation saveAuthenticationDetails [{\"request\":{\"authorization\":{\"token\":\"stale\"},"
                + "\"headers\":{\"X-App\":\"demo\"},\"data\":{\"username\":\"demo\",\"password\":\"wrong\",\"imeiNumber\":\"1\","
                + "\"permissionInfo\":{\"gps\":true}},\"url\":\"" + base + "/token\"}}]");
        // This time a refresh is tried and refused; it finishes asynchronously, so the loop waits
        // up to 100 rounds of 50 ms for the second syncError.
        sync.communicationError(new NetworkError(401, "token missing"));
        for (int i = 0; i < 100 && ended.size() < 2; i++) {
            host.run("wait 50");
        }
        assertEquals(List.of("syncError 401", "syncError 401"), ended);
    }

    @Test
    public void pushRemovesAFence() throws Exception {
        host.run("exec Geolocation saveGeofenceList [{\"geofenceList\":[{\"uid\":\"f1\",\"type\":1,\"radius\":200,\"coordinates\":[{\"x\":\"1\",\"y\":\"1\"}]},"
                + "{\"uid\":\"f2\",\"type\":1,\"radius\":100,\"coordinates\":[{\"x\":\"2\",\"y\":\"2\"}]}]}]");
        // alertType=12 with a geofenceRequest naming f2 deletes that fence; getRowId gives -1 for
        // a uid that is no longer stored.
        host.run("broadcast com.google.android.c2dm.intent.RECEIVE alertType=12 geofenceRequest={\"uid\":\"f2\"}");
        host.run("services");
        GeofenceDatabaseOperation fences = new GeofenceDatabaseOperation(host.app);
        assertEquals(1, fences.getGeofences().size());
        assertEquals(-1, fences.getRowId("f2"));
    }

    @Test
    public void bootAndNetworkStartTheUploadAndProvidersOpenLocationSettings() throws Exception {
        host.run("broadcast android.intent.action.BOOT_COMPLETED");
        // After boot, and again after a connectivity change, a minute on the clock makes the sync
        // alarm fire.
        host.run("clock 60000");
        assertTrue(host.run("alarms").contains(SYNC_RECEIVER));
        host.run("broadcast android.net.conn.CONNECTIVITY_CHANGE");
        host.run("clock 60000");
        assertTrue(host.run("alarms").contains(SYNC_RECEIVER));
        // Tracking is due all day and Robolectric's location mode is not high accuracy.
        configure("");
        assertTrue(host.run("broadcast android.location.PROVIDERS_CHANGED").contains("activity started " + Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        // The same change's second broadcast is skipped; the next change is checked again.
        host.run("broadcast android.location.PROVIDERS_CHANGED");
        assertTrue(host.run("broadcast android.location.PROVIDERS_CHANGED").contains("activity started " + Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Test
    public void lowBatteryAppliesTheLowBatteryFrequencyAndTooLowStopsTrackingAndItsWakeLock() throws Exception {
        configure(",\"trackingFrequencyForLowBattery\":120000,\"batteryLevelToIncreaseTrackingFrequency\":30,"
                + "\"batteryLevelToStopLocationTracking\":10");
        startTracking();
        // Taken right after the start; the second start command must not replace it, so this same
        // lock is checked at the end.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // A second start command, as the running-check alarm gives, keeps the one lock.
        host.app.startService(new Intent(host.app, TrackingService.class));
        host.run("services");
        // Level 25 of scale 100 is below 30, so the low-battery frequency applies; the later level
        // 5 is below 10, which stops TrackingService and must release every wake lock.
        host.run("broadcast android.intent.action.BATTERY_CHANGED level:int=25 scale:int=100");
        assertEquals(25, new SettingsSharedPreferences(host.app).getInt("battery_level", -1));
        assertTrue(new TrackingRules(host.app).canSetLowBatteryTrackingInterval());

        host.run("broadcast android.intent.action.BATTERY_CHANGED level:int=5 scale:int=100");
        assertTrue(host.run("services").contains("service stopped " + TRACKING));
        assertFalse(wakeLock.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void dwellCountsTheWholeElapsedTime() {
        long start = 1_700_000_000_000L;
        // 65 minutes lies past the hour: the whole span, 65, exceeds 20, while the part past the
        // hour, 5, would not; exactly 20 minutes is not greater than 20.
        assertTrue(DateTimeUtility.isGraterThanThreshold(20, start, start + 65 * 60 * 1000));
        assertFalse(DateTimeUtility.isGraterThanThreshold(20, start, start + 20 * 60 * 1000));
    }
}
