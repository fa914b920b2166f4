/*
 * Tests the location library through a Host that has location permission: each test builds a
 * LocationComponent, a finder from LocationProviderFactory or a LocationFinder on host.app. It
 * then drives that object with host steps that feed fixes ("fix provider lat lon [accuracy]") and
 * move the clock, and compares the callbacks collected in events. The shared listener turns every
 * callback into one string via describe, so an expected list fixes both order and content. setUp's
 * grant has to run before any request is made.
 */
package com.syrelio.application_location_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.alberia.teamtracker.host.Host;
import com.google.android.gms.location.LocationRequest;
import com.syrelio.application_location_manager.fused_location_components.components.LocationComponent;
import com.syrelio.application_location_manager.fused_location_components.listener.LocationComponentListener;
import com.syrelio.application_location_manager.utils.ApplicationConstants;
import com.syrelio.application_location_manager.utils.LocationFinder;
import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationLibraryTest {
    private Host host;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time; the looping
     * tests clear it at the start of each round.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.run("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
    }

    /**
     * Uses Double's toString, so 12.5 and 77.5 give "gps 12.5,77.5"; a null location becomes
     * "null", which is how a finder that ends without a fix shows up in the expected lists.
     */
    private static String describe(Location location) {
        return location == null ? "null" : location.getProvider() + " " + location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * The tags keep the three callbacks apart in one list, so a test can assert, for example, that
     * a timeout came and no fix did.
     */
    private final LocationComponentListener listener = new LocationComponentListener() {
        @Override
        public void onTimeOut() {
            events.add("timeout");
        }

        @Override
        public void lastLocation(Location location) {
            events.add("last " + describe(location));
        }

        @Override
        public void onLocationChanged(Location location) {
            events.add("fix " + describe(location));
        }
    };

    /**
     * Shared single-shot setup with a 60000 ms timeout, so the "clock 60000" step in the timeout
     * tests is just enough to end the wait; the tests that expect a 30-accuracy fix to pass use
     * -1.
     */
    private LocationComponent singleFix(float accuracy) {
        LocationComponent component = new LocationComponent(host.app);
        component.setLocationComponentListener(listener);
        component.setSingleLocationFix(true);
        component.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        component.setTimeOut(60000);
        component.setLocationAccuracy(accuracy);
        return component;
    }

    @Test
    public void testActivityLogsTheContinuousFixes() throws Exception {
        // The first line returned for a start step names the opened activity; the two fixes that
        // follow are 180000 ms apart.
        List<String> opened = host.run("start com.syrelio.application_location_manager.ui.TestActivity");
        assertEquals("opened com.syrelio.application_location_manager.ui.TestActivity", opened.get(0));
        host.run("fix gps 48.8584 2.2945 12");
        host.run("clock 180000");
        host.run("fix gps 48.8606 2.3376 8");
        // The log lives under AppLogging's directory path joined with its directory name; the
        // checks match Location's toString, which prints six decimals, so 48.8584 appears as
        // 48.858400.
        String log = new String(Files.readAllBytes(new File(AppLogging.getLogFileDirPath()
                + AppLogging.getLogDirName(), "Logs.log").toPath()));
        assertTrue(log.contains("Location found - Location[gps 48.858400,2.294500"));
        assertTrue(log.contains("Location found - Location[gps 48.860600,2.337600"));
    }

    @Test
    public void singleFusedFixGivesTheFedFix() throws Exception {
        singleFix(-1).getLocation();
        host.run("fix gps 12.5 77.5 30");
        assertEquals(List.of("fix gps 12.5,77.5"), events);
    }

    @Test
    public void singleFixTimesOutWithoutAFix() throws Exception {
        singleFix(-1).getLocation();
        host.run("clock 60000");
        assertEquals(List.of("timeout"), events);
    }

    @Test
    public void accuracyFilterTakesOnlyAFixThatIsCloseEnough() throws Exception {
        singleFix(20).getLocation();
        // Accuracy 50 is worse than the limit of 20, so no callback follows; the 15 fix is within
        // the limit and is reported once.
        host.run("fix gps 1.0 1.0 50");
        assertEquals(List.of(), events);
        host.run("fix gps 2.0 2.0 15");
        assertEquals(List.of("fix gps 2.0,2.0"), events);

        events.clear();
        // This component also allows the last known location; no new fix arrives before its 60000
        // ms timeout, so it reports the earlier 2.0,2.0 fix through lastLocation instead of
        // onTimeOut.
        LocationComponent lastAllowed = singleFix(20);
        lastAllowed.setLastKnownLocationAllowed(true);
        lastAllowed.getLocation();
        host.run("clock 60000");
        assertEquals(List.of("last gps 2.0,2.0"), events);
    }

    @Test
    public void continuousFusedUpdatesGiveEachFix() throws Exception {
        // Continuous fused updates at a 1000 ms frequency; the clock moves one interval between
        // the two network fixes, so both are delivered and in order.
        LocationComponent component = new LocationComponent(host.app);
        component.setLocationComponentListener(listener);
        component.setContinuousLocationUpdate(true);
        component.setFusedComponentRequest(true);
        component.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        component.setLocationFrequency(1000);
        component.getLocation();
        host.run("fix network 1.0 1.0");
        host.run("clock 1000");
        host.run("fix network 2.0 2.0");
        assertEquals(List.of("fix network 1.0,1.0", "fix network 2.0,2.0"), events);
    }

    @Test
    public void continuousGpsUpdatesStopAfterRemoveCallbacks() throws Exception {
        LocationComponent component = new LocationComponent(host.app);
        component.setLocationComponentListener(listener);
        component.setContinuousLocationUpdate(true);
        component.setLocationProviderType(ApplicationConstants.GPS_ONLY);
        component.setLocationFrequency(1000);
        component.getLocation();
        host.run("fix gps 1.0 1.0");
        host.run("clock 1000");
        host.run("fix gps 2.0 2.0");
        // After removeCallbacks, the third fix one interval later must not reach the listener, so
        // events keeps only the first two fixes.
        component.removeCallbacks();
        host.run("clock 1000");
        host.run("fix gps 3.0 3.0");
        assertEquals(List.of("fix gps 1.0,1.0", "fix gps 2.0,2.0"), events);
    }

    @Test
    public void gpsAndNetworkFindersGiveTheFixInSingleAndServiceMode() throws Exception {
        LocationProviderFactory factory = new LocationProviderFactory(host.app);
        String[] providers = {"gps", "network"};
        // Ids 0 and 1 pair with providers[id], so the expected strings embed the id; for id 1 they
        // are "network 5.0,1.5", then "null", then "service network 6.0,1.5 network 1".
        for (int id = 0; id < providers.length; id++) {
            events.clear();
            LocationProviders single = factory.getLocationProvider(id);
            single.setLocationTimeOut(10000);
            single.setLocationListener(location -> events.add(describe(location)));
            host.run("fix " + providers[id] + " 5.0 " + id + ".5");

            // This finder is created only after the fix above, so its 10000 ms timeout passes with
            // no fix and it reports null.
            LocationProviders timesOut = factory.getLocationProvider(id);
            timesOut.setLocationTimeOut(10000);
            timesOut.setLocationListener(location -> events.add(describe(location)));
            host.run("clock 10000");

            LocationProviders service = factory.getLocationProvider(id);
            // Service mode reports the location, the provider name and the provider id; removing
            // the listener right after its one fix keeps it out of later rounds.
            service.setLocationServiceActions((location, provider, providerId) ->
                    events.add("service " + describe(location) + " " + provider + " " + providerId), 30000);
            host.run("fix " + providers[id] + " 6.0 " + id + ".5");
            service.removeLocationAsServiceListener();

            assertEquals(List.of(providers[id] + " 5.0," + id + ".5", "null",
                    "service " + providers[id] + " 6.0," + id + ".5 " + providers[id] + " " + id), events);
            assertEquals(id, LocationProviderFactory.getLocationProviderConstant(service));
        }
    }

    @Test
    public void eachServiceSessionReportsOnlyItsOwnFixesAndNoneAfterRemoval() throws Exception {
        LocationProviderFactory factory = new LocationProviderFactory(host.app);
        String[] providers = {"gps", "network"};
        for (int id = 0; id < providers.length; id++) {
            events.clear();
            LocationProviders finder = factory.getLocationProvider(id);
            // Fixes less accurate than this are collected and the best one reported at the end.
            finder.accuracyAccepted = 5.0;
            LocationAsServiceListener report = (location, provider, providerId) -> events.add(describe(location));
            finder.setLocationServiceActions(report, 10000);
            // Accuracy 50 is worse than accuracyAccepted, so the fix is held back and reported
            // only when the first session's 10000 ms run out.
            host.run("fix " + providers[id] + " 7.0 " + id + ".5 50");
            host.run("clock 10000");
            // The second session gets no fix and ends with null; the third is removed before its
            // time runs out, so the last clock step adds nothing.
            finder.setLocationServiceActions(report, 10000);
            host.run("clock 10000");
            finder.setLocationServiceActions(report, 10000);
            finder.removeLocationAsServiceListener();
            host.run("clock 10000");
            assertEquals(List.of(providers[id] + " 7.0," + id + ".5", "null"), events);
        }
    }

    @Test
    public void locationFinderReportsAgainAfterARestart() throws Exception {
        // A GPS-only finder with a 10000 ms window; stop and restart happen before any time
        // passes, and only one null arrives after 10100 ms with no fix.
        LocationFinder finder = new LocationFinder(host.app, 10000, new int[]{ApplicationConstants.GPS_PROVIDER},
                location -> events.add(describe(location)));
        finder.startService();
        finder.stopService();
        finder.startService();
        host.run("clock 10100");
        assertEquals(List.of("null"), events);
        finder.stopService();
    }
}
