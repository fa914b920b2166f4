/*
 * Tests the BackgroundSync plugin through host "exec" steps against a Server opened on port 0,
 * whose actual port comes from server.port(). configure sets the batch URL and the response-code
 * rules, addRequest and syncRequest queue rows, and sync delivers the alarms and runs the named
 * services until each one reports it stopped. The Server records every body it receives under a
 * key, and the assertions read those records. Each test gets a new Server and Host, and tearDown
 * stops the Server.
 */
package com.syrelio.cordova_plugin_background_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alberia.teamtracker.host.Host;
import com.syrelio.cordova_plugin_background_sync.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.service.RequestSyncService;
import com.syrelio.cordova_plugin_background_sync.service.SyncRequestService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    private Host host;
    private Server server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new Server(0, "demo:secret");
        base = "http://127.0.0.1:" + server.port();
        host = new Host();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String exec(String action, String args) throws Exception {
        List<String> lines = host.run("exec BackgroundSync " + action + " " + args);
        // The plugin's answer is the last output line, shaped "result BackgroundSync<n> OK|ERROR
        // <json>", where n counts the calls within the test.
        return lines.get(lines.size() - 1);
    }

    private String configure(String rules) throws Exception {
        // Wraps rules, a JSON array such as [{"code":"200","delete":true}], under "visit" in
        // rtpResponseCodes, next to the batch URL and an Authorization header.
        return exec("configure", "[{\"url\":\"" + base + "/batch\",\"rtpResponseCodes\":[{\"visit\":" + rules
                + "}],\"headers\":{\"Authorization\":\"Basic demo:secret\"}}]");
    }

    /** syncRequest for an entity, with the token refresh data when withAuthorization. */
    private String syncRequest(String request, String entity, boolean withAuthorization) throws Exception {
        // With withAuthorization the block names base/token as the refresh call; otherwise the
        // JSON literal null takes its place.
        String authorization = withAuthorization ? "{\"request\":{\"url\":\"" + base + "/token\",\"headers\":{\"X-App\":\"demo\"},"
                + "\"data\":{\"username\":\"demo\",\"password\":\"secret\",\"imeiNumber\":\"356938035643809\","
                + "\"permissionInfo\":{\"gps\":true}}}}" : "null";
        return exec("syncRequest", "[" + request + ",\"" + base + "/request\",1700000000002,[{\"200\":true},{\"409\":true}],"
                + "{\"X-App\":\"demo\"}," + authorization + ",\"" + entity + "\"]");
    }

    /** Delivers the sync alarms and runs the given services until they stop. */
    private List<String> sync(Class<?>... services) throws Exception {
        host.run("alarms");
        // The stop lines are "service stopped " followed by each class's full name, and runUntil
        // keeps running service steps until all of them have appeared.
        String[] stopped = new String[services.length];
        for (int i = 0; i < services.length; i++) {
            stopped[i] = "service stopped " + services[i].getName();
        }
        return host.runUntil("services", stopped);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Lets the loopers and the network run until the condition holds; bounded in real time. */
    private void await(Condition condition) throws Exception {
        // At most 100 rounds of "wait 50", so a condition that never holds fails the final
        // assertTrue instead of hanging.
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            host.run("wait 50");
        }
        assertTrue(condition.holds());
    }

    private int pending() throws Exception {
        String last = exec("getPendingRequests", "[]");
        // An empty list ends in "[]"; otherwise each row carries one "dbRowId" key, so splitting
        // on it gives one piece more than there are rows, e.g. two rows give three pieces.
        return last.endsWith("[]") ? 0 : last.split("\"dbRowId\"").length - 1;
    }

    @Test
    public void configureAnswersOkAndWithoutUrlCode1AndForBadHeadersCode37() throws Exception {
        assertEquals("result BackgroundSync1 OK {}", configure("[{\"code\":\"200\",\"delete\":true}]"));
        assertEquals("result BackgroundSync2 ERROR {\"code\":1,\"message\":\"url missing\"}",
                exec("configure", "[{\"rtpResponseCodes\":[{\"visit\":[{\"code\":\"200\",\"delete\":true}]}]}]"));
        // Not the code 29 that triggerSync answers when offline.
        assertEquals("result BackgroundSync3 ERROR {\"code\":37,\"message\":\"Invalid headers\"}",
                exec("configure", "[{\"url\":\"" + base + "/batch\",\"rtpResponseCodes\":[{\"visit\":[{\"code\":\"200\",\"delete\":true}]}],\"headers\":{}}]"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addedRequestsGoInOneBatchAndLeaveTheQueue() throws Exception {
        configure("[{\"code\":\"200\",\"delete\":true}]");
        exec("addRequest", "[{\"visit\":1},\"visit\",1700000000000]");
        exec("addRequest", "[{\"visit\":2},\"visit\",1700000000001]");
        exec("triggerSync", "[]");
        sync(RequestSyncService.class);

        // Both bodies arrive as one batch in queue order, and the server parses their numbers as
        // doubles, hence 1.0.
        assertEquals(List.of(Map.of("visit", 1.0), Map.of("visit", 2.0)), server.received.get("batch"));
        // getRequests yields null when no row is left, so null here means the 200 rule deleted
        // both rows.
        assertNull(new RequestQueueDatabaseOperation(host.app).getRequests(15, false));
    }

    @Test
    public void secondConfigureReplacesTheRules() throws Exception {
        configure("[{\"code\":\"200\",\"delete\":false}]");
        // The row is deleted on 200 only if this second call replaced the first rule's
        // delete:false.
        configure("[{\"code\":\"200\",\"delete\":true}]");
        exec("addRequest", "[{\"visit\":3},\"visit\",1700000000000]");
        sync(RequestSyncService.class);
        assertNull(new RequestQueueDatabaseOperation(host.app).getRequests(15, false));
    }

    @Test
    public void syncRequestRefreshesTheTokenOn401AndResends() throws Exception {
        syncRequest("{\"task\":7}", "entity-1", true);
        syncRequest("{\"task\":8}", "entity-1", true);
        assertEquals(2, pending());
        sync(SyncRequestService.class);
        // The sends complete off the test thread, hence await; the token key below shows that a
        // refresh happened before both tasks arrived.
        await(() -> server.received.containsKey("request") && server.received.get("request").size() == 2);

        assertTrue(server.received.containsKey("token"));
        assertTrue(server.received.get("request").containsAll(List.of(Map.of("task", 7.0), Map.of("task", 8.0))));
        await(() -> pending() == 0);
    }

    @Test
    public void rowTheServerHasGets409AndIsDeletedByItsRule() throws Exception {
        // The same task is queued again; the server has it already and answers 409, which is an
        // accepted code, so the row leaves the queue and the server keeps one request.
        syncRequest("{\"task\":9}", "entity-1", true);
        sync(SyncRequestService.class);
        await(() -> pending() == 0);

        syncRequest("{\"task\":9}", "entity-1", true);
        host.run("clock 1000");
        sync(SyncRequestService.class);
        await(() -> pending() == 0);
        assertEquals(1, server.received.get("request").size());
    }

    @Test
    public void a401WithoutAuthorizationDoesNotStopOtherRows() throws Exception {
        // entity-1's row has no refresh block, so its 401 leaves it queued; entity-2's row must
        // still go out at the sync 1800000 ms later, and it is the only one the server holds.
        syncRequest("{\"task\":10}", "entity-1", false);
        sync(SyncRequestService.class);
        assertEquals(1, pending());

        syncRequest("{\"task\":11}", "entity-2", true);
        host.run("clock 1800000");
        sync(SyncRequestService.class);
        await(() -> server.received.containsKey("request"));
        assertEquals(List.of(Map.of("task", 11.0)), server.received.get("request"));
    }

    @Test
    public void aRefusedTokenRefreshEndsTheSyncAndKeepsTheRow() throws Exception {
        exec("syncRequest", "[{\"task\":12},\"" + base + "/request\",1700000000002,[{\"200\":true}],{\"X-App\":\"demo\"},"
                + "{\"request\":{\"url\":\"" + base + "/token\",\"headers\":{\"X-App\":\"demo\"},\"data\":{\"username\":\"demo\","
                + "\"password\":\"wrong\",\"imeiNumber\":\"1\",\"permissionInfo\":{\"gps\":true}}}},\"entity-3\"]");
        assertTrue(sync(SyncRequestService.class).contains("service stopped " + SyncRequestService.class.getName()));
        assertEquals(1, pending());
    }

    @Test
    public void bootSchedulesBothChains() throws Exception {
        host.run("broadcast android.intent.action.BOOT_COMPLETED");
        List<String> fired = host.run("alarms");
        assertTrue(fired.contains("alarm fired com.syrelio.cordova_plugin_background_sync.receiver.RequestSyncReceiver"));
        assertTrue(fired.contains("alarm fired com.syrelio.cordova_plugin_background_sync.receiver.SyncRequestReceiver"));
    }
}
