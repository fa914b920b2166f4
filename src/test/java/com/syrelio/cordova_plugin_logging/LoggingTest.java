/*
 * Robolectric tests for the Logging plugin, run through Host commands against a local Server that
 * records each upload in server.received. Each test starts a Server and a new Host with storage
 * permission, and stops the server afterwards. configure points the plugin at that server; logs
 * are read back from Logs.log under the external files directory, and uploads happen by firing the
 * LogsSyncReceiver alarm and running services until LogsSyncService stops. Advancing the clock by
 * 1800000 ms (30 minutes) shows when the next upload has been scheduled.
 */
package com.syrelio.cordova_plugin_logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alberia.teamtracker.host.Host;
import com.syrelio.cordova_plugin_logging.service.LogsSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    /**
     * The alarms output line that shows a logs upload was triggered; tests look for it in the
     * returned lines.
     */
    private static final String RECEIVER = "alarm fired com.syrelio.cordova_plugin_logging.receiver.LogsSyncReceiver";
    private static final String SERVICE = LogsSyncService.class.getName();

    private Host host;
    private Server server;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port; configure reads the one chosen back through
        // server.port().
        server = new Server(0, "demo:secret");
        host = new Host();
        host.run("grant READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        // Runs after every test, also after a failed one.
        server.stop();
    }

    private String configure(String extra) throws Exception {
        // extra is appended inside the object after url, so it must start with a comma.
        List<String> lines = host.run("exec Logging configure [{\"url\":\"http://127.0.0.1:" + server.port()
                + "/logs\"" + extra + "}]");
        return lines.get(lines.size() - 1);
    }

    private String log(String dir) throws Exception {
        return new String(Files.readAllBytes(new File(logDir(dir), "Logs.log").toPath()));
    }

    private File logDir(String dir) {
        return new File(host.app.getExternalFilesDir(null), dir);
    }

    @Test
    public void configureAppliesTheConfiguredValues() throws Exception {
        // logsDirName moves the log into applogs, and level INFO drops the debug line.
        assertEquals("result Logging1 OK OK", configure(",\"logsDirName\":\"applogs\",\"logLevel\":\"INFO\""));
        host.run("exec Logging logDebug [\"a debug line\"]");
        host.run("exec Logging logInfo [\"an info line\"]");
        String log = log("applogs");
        assertTrue(log.contains("an info line"));
        assertFalse(log.contains("a debug line"));
    }

    @Test
    public void configureWithoutUrlAnswersCode1() throws Exception {
        // Leaves out url and sets only retryTime, so the answer is code 1.
        List<String> lines = host.run("exec Logging configure [{\"retryTime\":600000}]");
        assertEquals("result Logging1 ERROR {\"code\":1,\"message\":\"url missing\"}", lines.get(lines.size() - 1));
    }

    @Test
    public void everyLogActionWritesItsLineAtItsLevel() throws Exception {
        configure(",\"logLevel\":\"TRACE\"");
        String[][] actions = {{"logInfo", "INFO"}, {"logDebug", "DEBUG"}, {"logError", "ERROR"},
                {"logWarn", "WARN"}, {"logFatal", "FATAL"}, {"logTrace", "TRACE"}};
        for (String[] action : actions) {
            host.run("exec Logging " + action[0] + " [\"line of " + action[0] + "\"]");
        }
        // .logs is the directory used when logsDirName is not configured.
        String log = log(".logs");
        for (String[] action : actions) {
            // (?s) lets .* cross newlines, while [^\n]* keeps the level tag and the message on one
            // line that ends in a newline, for example "[WARN:: ... line of logWarn".
            assertTrue(action[0], log.matches("(?s).*\\[" + action[1] + "::[^\\n]*line of " + action[0] + "\\n.*"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void triggerSyncUploadsTheRolledLogsAndSchedulesTheNext() throws Exception {
        configure(",\"logsFileSize\":128,\"headers\":{\"Authorization\":\"Bearer t0\"}");
        // One line big enough to roll the log over, which the Logs.log.1 check confirms.
        host.run("exec Logging logInfo [\"" + "x".repeat(140 * 1024) + "\"]");
        assertTrue(new File(logDir(".logs"), "Logs.log.1").exists());

        // The OK answer is the second output line of this run; it is result 3 after configure and
        // logInfo.
        assertEquals("result Logging3 OK OK", host.run("exec Logging triggerSync []").get(1));
        host.run("alarms");
        // alarms fires the upload receiver, then services runs until LogsSyncService stops, so the
        // upload has finished before server.received is read.
        host.runUntil("services", "service stopped " + SERVICE);

        List<Object> logs = server.received.get("logs");
        assertEquals(1, logs.size());
        List<String> entries = (List<String>) ((Map<String, Object>) logs.get(0)).get("entries");
        // Only the rolled file is uploaded, not the Logs.log still being written to.
        assertEquals(List.of("Logs.log.1"), entries);
        assertEquals("Bearer t0", ((Map<String, Map<String, String>>) logs.get(0)).get("headers").get("Authorization"));
        // No zip archive is left in the log directory after the upload.
        assertEquals(0, logDir(".logs").list((d, name) -> name.endsWith(".zip")).length);

        // The next upload is due one retry time (30 min) later, and a cycle with nothing new
        // schedules the one after it too.
        assertFalse(host.run("alarms").contains(RECEIVER));
        for (int cycle = 2; cycle <= 3; cycle++) {
            host.run("clock 1800000");
            assertTrue(host.run("alarms").contains(RECEIVER));
            host.runUntil("services", "service stopped " + SERVICE);
            // Each 30 minute step adds exactly one upload, so the count equals the cycle number:
            // 2, then 3.
            assertEquals(cycle, server.received.get("logs").size());
        }
    }

    @Test
    public void syncErrorSchedulesTheNextUploadAndStops() throws Exception {
        // The service is built directly, without a Host command, so syncError can be called on its
        // own.
        LogsSyncService service = Robolectric.buildService(LogsSyncService.class).create().get();
        service.syncError();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // syncError schedules the next upload 1800000 ms ahead, so advancing the clock that far
        // makes the alarm due.
        host.run("clock 1800000");
        assertTrue(host.run("alarms").contains(RECEIVER));
    }

    @Test
    public void triggerSyncOfflineAnswersCode18() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The Logging plugin answers code 18 for no internet, where the Geolocation plugin uses
        // 39.
        assertEquals("result Logging1 ERROR {\"code\":18,\"message\":\"Internet is not available\"}",
                host.run("exec Logging triggerSync []").get(1));
    }

    @Test
    public void bootAndNetworkReceiversStartTheSync() throws Exception {
        // Each broadcast alone, with no configure, leads to a due LogsSyncReceiver alarm.
        host.run("broadcast android.intent.action.BOOT_COMPLETED");
        assertTrue(host.run("alarms").contains(RECEIVER));
        host.run("broadcast android.net.conn.CONNECTIVITY_CHANGE");
        assertTrue(host.run("alarms").contains(RECEIVER));
    }
}
