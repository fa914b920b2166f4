package com.alberia.teamtracker.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.WorkManagerInitializer;

import com.alberia.teamtracker.MainActivity;
import com.syrelio.logging.AppLogging;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the host's part under Robolectric, and no more: the Cordova bridge as cordova.js drives it
 * (exec, then the plugin results that come back), and what Android does for the app: alarms,
 * started services, broadcasts, location fixes, permissions, settings, the clock and the loopers.
 * One step a line; each step returns (and prints) one line per result.
 */
public class Host {
    private static final String ORIGIN = "file:///android_asset/www/index.html";
    private static final long EXEC_WAIT_MS = 3000;
    /** The plugins' process-wide state (static fields), as a new process starts with it. */
    private static final Object[][] PROCESS_STATE = {
            {"com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching.FetchLocation", "fetchLocation", null},
            {"com.syrelio.cordova_plugin_geolocation.geofence.component.GeoFence", "locationFinder", null},
            {"com.syrelio.cordova_plugin_geolocation.geofence.geofence_validator.GeofenceValidator", "geofence", null},
            {"com.syrelio.cordova_plugin_geolocation.geofence.GeofenceService", "geofenceValidator", null},
            {"com.syrelio.cordova_plugin_geolocation.network_service.RequestSyncNetworkService", "isTokenRefreshing", false},
            {"com.syrelio.cordova_plugin_geolocation.receiver.LocationProviderStatusReceivers", "firstConnect", true},
            {"com.syrelio.cordova_plugin_background_sync.network_service.SyncRequestNetworkService", "isTokenRefreshing", false},
    };

    public final Application app = RuntimeEnvironment.getApplication();
    public final MainActivity activity;
    private final CordovaBridge bridge;
    private final int secret;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<String> out = new ArrayList<>();
    private final List<String> finished = new ArrayList<>();
    private int callbackId = 1;
    private int startId = 1;

    public Host() throws Exception {
        // The plugins' clock (instrumented, see robolectric.properties) starts at today's time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Each run starts as a new process does: AppLogging with its defaults and no context.
        AppLogging.setLogContext(null);
        AppLogging.setLogDirName(AppLogging.DEFAULT_LOG_DIR_NAME);
        AppLogging.setLevel(AppLogging.DEFAULT_LEVEL);
        AppLogging.setRootLevel(AppLogging.DEFAULT_ROOT_LEVEL);
        AppLogging.setMaxFileSize(AppLogging.DEFAULT_MAX_FILE_SIZE_IN_BYTES);
        AppLogging.setMaxBackupSize(AppLogging.DEFAULT_MAX_BACKUP_SIZE);
        AppLogging.reconfigure();
        for (Object[] state : PROCESS_STATE) {
            Field stateField = Class.forName((String) state[0]).getDeclaredField((String) state[1]);
            stateField.setAccessible(true);
            stateField.set(null, state[2]);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SystemWebView view = (SystemWebView) activity.findViewById(100);
        Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
        field.setAccessible(true);
        bridge = (CordovaBridge) field.get(view.getCordovaWebView().getEngine());
        // cordova.js: prompt("", "gap_init:0") enables the polling bridge and gives the secret.
        secret = Integer.parseInt(bridge.promptOnJsPrompt(ORIGIN, "", "gap_init:0"));
        idle();
    }

    /** Runs one script line; returns the lines it printed. */
    public List<String> run(String line) throws Exception {
        out.clear();
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "exec": exec(w[1], w[2], w.length > 3 ? line.trim().split("\\s+", 4)[3] : "[]"); break;
            case "alarms": alarms(); break;
            case "services": services(); break;
            case "broadcast": broadcast(w); break;
            case "fix": fix(w); break;
            case "grant": grant(w); break;
            case "global":
                Settings.Global.putString(app.getContentResolver(), w[1], w[2]);
                print("global " + w[1] + " " + w[2]);
                break;
            case "start": start(w[1]); break;
            case "clock":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1])));
                print("clock " + ShadowSystem.currentTimeMillis());
                break;
            case "wait": waitFor(null, Long.parseLong(w[1])); break;
            case "workmanager":
                new WorkManagerInitializer().create(app);
                print("workmanager initialised");
                break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        idle();
        for (String s : out) {
            System.out.println(s);
        }
        return new ArrayList<>(out);
    }

    /** Runs a step until its printed lines contain each of the texts; bounded in real time. */
    public List<String> runUntil(String line, String... texts) throws Exception {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < 100 && !Arrays.stream(texts).allMatch(t -> all.stream().anyMatch(l -> l.contains(t))); i++) {
            all.addAll(run(line));
            Thread.sleep(50);
        }
        return all;
    }

    private void print(String s) {
        out.add(s);
    }

    /** cordova.js exec: the prompt bridge, then polls until the call's last result or a bounded wait. */
    private void exec(String service, String action, String args) throws Exception {
        String id = service + callbackId++;
        String call = "[" + secret + ",\"" + service + "\",\"" + action + "\",\"" + id + "\",true]";
        print("exec " + id + " " + service + "." + action);
        decode(bridge.promptOnJsPrompt(ORIGIN, args, "gap:" + call));
        waitFor(id, EXEC_WAIT_MS);
    }

    private void waitFor(String id, long ms) throws Exception {
        long end = System.nanoTime() + ms * 1_000_000;
        while (System.nanoTime() < end && (id == null || !finished.contains(id))) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Idles the main looper, prints the results waiting in the bridge and the activities started. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        decode(bridge.promptOnJsPrompt(ORIGIN, "", "gap_poll:" + secret));
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            print("activity started " + (started.getComponent() != null
                    ? started.getComponent().getClassName() : started.getAction()));
        }
    }

    /** Reads the native-to-JS messages the way cordova.js's processMessage does. */
    private void decode(String messages) {
        int i = 0;
        while (messages != null && i < messages.length()) {
            int space = messages.indexOf(' ', i);
            int len = Integer.parseInt(messages.substring(i, space));
            String m = messages.substring(space + 1, space + 1 + len);
            i = space + 1 + len;
            if (m.charAt(0) != 'S' && m.charAt(0) != 'F') {
                continue;
            }
            boolean keep = m.charAt(1) == '1';
            int a = m.indexOf(' '), b = m.indexOf(' ', a + 1);
            String status = PluginResult.Status.values()[Integer.parseInt(m.substring(2, a))].name();
            String id = m.substring(a + 1, b);
            String payload = m.substring(b + 1);
            switch (payload.isEmpty() ? 'N' : payload.charAt(0)) {
                case 't': payload = "true"; break;
                case 'f': payload = "false"; break;
                case 'N': payload = "null"; break;
                case 'n': case 's': payload = payload.substring(1); break;
                default: break;
            }
            if (!keep) {
                finished.add(id);
            }
            print("result " + id + " " + status + " " + payload);
        }
    }

    /** Fires every alarm that is due by the clock of its type. */
    private void alarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int n = 0; n < 100; n++) {
            ShadowAlarmManager.ScheduledAlarm due = null;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                boolean elapsed = alarm.type == AlarmManager.ELAPSED_REALTIME
                        || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP;
                long now = elapsed ? SystemClock.elapsedRealtime() : ShadowSystem.currentTimeMillis();
                if (alarm.triggerAtTime <= now) {
                    due = alarm;
                    break;
                }
            }
            if (due == null) {
                return;
            }
            Intent intent = due.operation == null ? null : shadowOf(due.operation).getSavedIntent();
            print("alarm fired " + (intent == null ? "listener"
                    : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction()));
            alarms.fireAlarm(due);
            idle();
        }
    }

    /** Creates and starts each started service until none is pending; destroys those that stopped. */
    @SuppressWarnings("unchecked")
    private void services() throws Exception {
        for (int n = 0; n < 100; n++) {
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (stopped != null && stopped.getComponent() != null) {
                ServiceController<? extends Service> c = services.remove(stopped.getComponent().getClassName());
                if (c != null) {
                    c.destroy();
                    print("service stopped " + stopped.getComponent().getClassName());
                }
                continue;
            }
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                for (String name : new ArrayList<>(services.keySet())) {
                    if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                        services.remove(name).destroy();
                        print("service stopped " + name);
                    }
                }
                // ActivityManager reports the services that run.
                List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
                for (String name : services.keySet()) {
                    ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                    info.service = new ComponentName(app, name);
                    info.started = true;
                    running.add(info);
                }
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
                return;
            }
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, c);
            }
            print("service started " + name);
            c.withIntent(intent).startCommand(0, startId++);
            idle();
        }
    }

    /** broadcast ACTION [key=value | key:int=1 | key:long=1 | key:bool=true]... */
    private void broadcast(String[] w) {
        Intent intent = new Intent(w[1]);
        for (int i = 2; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            String[] key = kv[0].split(":");
            String type = key.length > 1 ? key[1] : "";
            switch (type) {
                case "int": intent.putExtra(key[0], Integer.parseInt(kv[1])); break;
                case "long": intent.putExtra(key[0], Long.parseLong(kv[1])); break;
                case "bool": intent.putExtra(key[0], Boolean.parseBoolean(kv[1])); break;
                default: intent.putExtra(key[0], kv[1]); break;
            }
        }
        app.sendBroadcast(intent);
        print("broadcast " + w[1]);
    }

    /** fix PROVIDER LAT LON [ACCURACY]; what was already due runs first, as time passes on a device. */
    private void fix(String[] w) {
        shadowOf(Looper.getMainLooper()).idle();
        Location location = new Location(w[1]);
        location.setLatitude(Double.parseDouble(w[2]));
        location.setLongitude(Double.parseDouble(w[3]));
        location.setAccuracy(w.length > 4 ? Float.parseFloat(w[4]) : 10f);
        location.setTime(ShadowSystem.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(w[1], true);
        shadowOf(lm).simulateLocation(location);
        print("fix " + w[1] + " " + w[2] + " " + w[3]);
    }

    private void grant(String[] w) {
        for (int i = 1; i < w.length; i++) {
            String permission = w[i].contains(".") ? w[i] : "android.permission." + w[i];
            shadowOf(app).grantPermissions(permission);
            print("granted " + permission);
        }
    }

    /** Starts an Activity by class name and prints the views its content holds. */
    @SuppressWarnings("unchecked")
    private void start(String name) throws Exception {
        Activity started = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup().get();
        print("opened " + name);
        views(started.findViewById(android.R.id.content), 1);
    }

    private void views(View view, int depth) {
        String id = "";
        try {
            id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            id = " #" + view.getId();
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        print("  ".repeat(depth) + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), depth + 1);
            }
        }
    }
}
