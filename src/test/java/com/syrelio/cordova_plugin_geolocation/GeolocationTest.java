/*
 * Robolectric tests that drive the Geolocation plugin through Host, a text command runner: each
 * host.run line (grant, exec, alarms, services, fix) returns the output lines it produced, and
 * plugin answers appear as "result Geolocation<n> OK|ERROR <payload>". The number n follows the
 * order of exec calls within one Host, counting calls to other plugins and rejected calls too, so
 * each expected string depends on every exec before it. Assertions then read back what the plugin
 * persisted, through SettingsSharedPreferences, GeofenceDatabaseOperation or the log file, or they
 * inspect Robolectric shadows of LocationManager and ConnectivityManager.
 */
package com.syrelio.cordova_plugin_geolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.alberia.teamtracker.host.Host;
import com.syrelio.cordova_plugin_geolocation.database.geofence.GeofenceDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.logging.AppLogging;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeolocationTest {
    /**
     * A tracking schedule JSON array with one object per day, keyed "1" to "7", each open from
     * 00:00 to 23:59.
     */
    static final String ALL_WEEK;

    static {
        StringBuilder days = new StringBuilder();
        for (int day = 1; day <= 7; day++) {
            // The comma goes before every entry but the first, so day 1 yields
            // {"1":{"startTime":"00:00","endTime":"23:59"}} and day 2 starts with ",{"2":...".
            days.append(day > 1 ? "," : "").append("{\"").append(day).append("\":{\"startTime\":\"00:00\",\"endTime\":\"23:59\"}}");
        }
        ALL_WEEK = "[" + days + "]";
    }

    private Host host;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new Host, which is why every test's first exec answers with result
        // number 1.
        host = new Host();
    }

    /** A full valid configuration, with the given keys added or replaced. */
    static String config(String base, String extra) {
        // extra is appended inside the same object after geofence, so it must start with a comma;
        // a key already present, such as trackingFrequency, then appears twice, and the code 32
        // test shows the later value is the one checked. base is scheme, host and port, with no
        // trailing slash.
        return "[{\"url\":\"" + base + "/locations\",\"trackingFrequency\":60000,\"responseCodesAction\":[{\"200\":true}],"
                + "\"headers\":{\"Authorization\":\"Basic demo:secret\"},\"trackingSchedule\":" + ALL_WEEK
                + ",\"geofence\":{\"url\":\"" + base + "/geofence-alerts\"}" + extra + "}]";
    }

    /**
     * Runs one command and returns only its final output line, which for exec is the result line.
     */
    private String last(String step) throws Exception {
        List<String> lines = host.run(step);
        return lines.get(lines.size() - 1);
    }

    private String settings(String key) {
        // Gives null when the plugin stored nothing under key.
        return new SettingsSharedPreferences(host.app).getString(key, null);
    }

    @Test
    public void configureAnswersOkForAFullConfigAndLogsNoCredentials() throws Exception {
        // Storage permission is granted so the log file read at the end of the test can be
        // written.
        host.run("grant READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE");
        // This exec takes result number 1, which is why the configure below answers as
        // Geolocation2.
        host.run("exec Logging logInfo [\"app started\"]");
        assertEquals("result Geolocation2 OK OK", last("exec Geolocation configure " + config("http://127.0.0.1:1", "")));
        assertEquals("http://127.0.0.1:1/locations", settings("url"));
        File log = new File(new File(host.app.getExternalFilesDir(null), AppLogging.DEFAULT_LOG_DIR_NAME), "Logs.log");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains("Received JSON array for configuration"));
        // The Authorization header value from config must not reach the log, even though receiving
        // the configuration is logged.
        assertFalse(text.contains("demo:secret"));
    }

    @Test
    public void configureRejectsWhatTheJobsCannotRunWith() throws Exception {
        // Each call leaves out one required key (url, then trackingFrequency, then
        // responseCodesAction) or sets trackingFrequency one below the 60000 minimum; rejected
        // calls still advance the result number from 1 to 4.
        assertEquals("result Geolocation1 ERROR {\"code\":1,\"message\":\"url missing.\"}",
                last("exec Geolocation configure [{\"trackingFrequency\":60000,\"responseCodesAction\":[{\"200\":true}]}]"));
        assertEquals("result Geolocation2 ERROR {\"code\":8,\"message\":\"trackingFrequency missing.\"}",
                last("exec Geolocation configure [{\"url\":\"http://127.0.0.1:1/l\",\"responseCodesAction\":[{\"200\":true}]}]"));
        assertEquals("result Geolocation3 ERROR {\"code\":32,\"message\":\"trackingFrequency is too low. It should not be less than 60000.\"}",
                last("exec Geolocation configure " + config("http://127.0.0.1:1", ",\"trackingFrequency\":59999")));
        assertEquals("result Geolocation4 ERROR {\"code\":2,\"message\":\"responseCodesAction missing.\"}",
                last("exec Geolocation configure [{\"url\":\"http://127.0.0.1:1/l\",\"trackingFrequency\":60000}]"));
    }

    @Test
    public void aSecondGetLocationCancelsTheFirstAndBothGetTheFix() throws Exception {
        host.run("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
        host.run("exec Geolocation getLocation [{},{\"isFuseFlag\":false,\"timeout\":30000}]");
        host.run("exec Geolocation getLocation [{},{\"isFuseFlag\":false,\"timeout\":30000}]");
        // Feeds one GPS fix and keeps running until both result lines appear; the count below
        // checks that the cancelled first request is answered exactly once, not a second time when
        // the fix arrives.
        List<String> lines = host.runUntil("fix gps 12.9716 77.5946 8", "result Geolocation1 OK", "result Geolocation2 OK");
        assertEquals(lines.toString(), 1, lines.stream().filter(l -> l.startsWith("result Geolocation1 OK")).count());
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // No platform location listener may remain registered once both requests are answered; the
        // message lists any that are left.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().toString(), shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void getLocationAnswersTheFedFixOrCode44WithoutPermission() throws Exception {
        // Without location permission the call fails with code 44 within the same run, before any
        // fix is fed.
        assertTrue(host.run("exec Geolocation getLocation [{},{\"isFuseFlag\":false,\"timeout\":30000}]").contains(
                "result Geolocation1 ERROR {\"code\":44,\"message\":\"Location permission not granted. Please provide location permission and try again.\"}"));
        host.run("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
        host.run("exec Geolocation getLocation [{},{\"isFuseFlag\":false,\"timeout\":30000}]");
        // Stops at the first line starting with "result Geolocation2", OK or ERROR, so the check
        // below decides which one it was.
        List<String> lines = host.runUntil("fix gps 12.9716 77.5946 8", "result Geolocation2");
        // Accuracy 8 prints as an integer and provider is gps; startsWith lets further fields
        // follow.
        assertTrue(lines.toString(), lines.get(lines.size() - 1).startsWith(
                "result Geolocation2 OK {\"coords\":{\"latitude\":12.9716,\"longitude\":77.5946,\"accuracy\":8,\"provider\":\"gps\""));
    }

    @Test
    public void isLocationServiceRunningAfterStartTracking() throws Exception {
        host.run("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
        host.run("exec Geolocation configure " + config("http://127.0.0.1:1", ""));
        // Configuring alone leaves the service stopped, so the first answer is false.
        assertEquals("result Geolocation2 OK {\"isLocationServiceRunning\":false}", last("exec Geolocation isLocationServiceRunning []"));
        assertEquals("result Geolocation3 OK OK", last("exec Geolocation startTracking []"));
        // alarms fires the alarms that are due and services runs the started services, as their
        // output lines in LoggingTest show; only after both is the service reported running.
        host.run("alarms");
        host.run("services");
        assertEquals("result Geolocation4 OK {\"isLocationServiceRunning\":true}", last("exec Geolocation isLocationServiceRunning []"));
    }

    @Test
    public void isIgnoringBatteryOptimizationsAnswers() throws Exception {
        // Robolectric's PowerManager reports the app as not exempt unless a test sets it, so false
        // is expected.
        assertEquals("result Geolocation1 OK {\"isIgnoringBatteryOptimizations\":false}",
                last("exec Geolocation isIgnoringBatteryOptimizations []"));
    }

    @Test
    public void trackingOnEventStoresTheEvent() throws Exception {
        // No result is checked; the effect is the two stored strings, with the numeric event
        // stored as "1".
        host.run("exec Geolocation trackingOnEvent [{\"event\":1,\"requestTime\":\"2026-12-16 09:00:00\"}]");
        assertEquals("1", settings("event"));
        assertEquals("2026-12-16 09:00:00", settings("eventTime"));
    }

    @Test
    public void saveGeofenceListStoresEachFence() throws Exception {
        // Fence f1 has one point and radius 200, f2 three points and radius 0; both are stored in
        // a fresh database, where SQLite row ids start at 1, so f2, stored second, has row id 2.
        host.run("exec Geolocation saveGeofenceList [{\"geofenceList\":["
                + "{\"uid\":\"f1\",\"name\":\"Office\",\"address\":\"MG Road\",\"type\":1,\"radius\":200,\"alertType\":3,\"coordinates\":[{\"x\":\"12.9716\",\"y\":\"77.5946\"}]},"
                + "{\"uid\":\"f2\",\"name\":\"Depot\",\"address\":\"Ring Road\",\"type\":2,\"radius\":0,\"alertType\":3,\"coordinates\":[{\"x\":\"12.90\",\"y\":\"77.50\"},{\"x\":\"12.90\",\"y\":\"77.52\"},{\"x\":\"12.92\",\"y\":\"77.52\"}]}]}]");
        GeofenceDatabaseOperation fences = new GeofenceDatabaseOperation(host.app);
        assertEquals(2, fences.getGeofences().size());
        assertEquals(2, fences.getRowId("f2"));
    }

    @Test
    public void saveAuthenticationDetailsStoresThem() throws Exception {
        String details = "{\"request\":{\"authorization\":{\"token\":\"t0\"},\"headers\":{\"X-App\":\"demo\"},\"url\":\"http://127.0.0.1:1/token\"}}";
        host.run("exec Geolocation saveAuthenticationDetails [" + details + "]");
        // The stored text must equal the JSON as JSONObject prints it, not the raw input string.
        assertEquals(new JSONObject(details).toString(), settings("authorization"));
    }

    @Test
    public void triggerSyncStartsTheUploadOnlyWhenOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline call.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("result Geolocation1 ERROR {\"code\":39,\"message\":\"Internet is not available.\"}", last("exec Geolocation triggerSync []"));
        shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals("result Geolocation2 OK OK", last("exec Geolocation triggerSync []"));
        // Once online, triggerSync answers OK and schedules an alarm for RequestSyncReceiver,
        // which the alarms command fires.
        assertTrue(host.run("alarms").contains("alarm fired com.syrelio.cordova_plugin_geolocation.receiver.RequestSyncReceiver"));
    }
}
