/*
 * Checks the DateTimeSettingsCheck plugin through host exec steps: the isDateTimeAuto and
 * isTimeZoneAuto answers follow the Settings.Global values that the "global" step writes, and
 * displayDateTimeSettings starts the date settings activity.
 */
package com.syrelio.cordova_plugin_date_time_settings_check;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.alberia.teamtracker.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DateTimeSettingsCheckTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    private String last(List<String> lines) {
        // host.run returns every output line of a step; the plugin's result is the last one,
        // numbered per call within the test.
        return lines.get(lines.size() - 1);
    }

    @Test
    public void isDateTimeAutoAnswersFromAutoTime() throws Exception {
        host.run("global " + Settings.Global.AUTO_TIME + " 1");
        assertEquals("result DateTimeSettingsCheck1 OK {\"value\":true}",
                last(host.run("exec DateTimeSettingsCheck isDateTimeAuto []")));
        host.run("global " + Settings.Global.AUTO_TIME + " 0");
        assertEquals("result DateTimeSettingsCheck2 OK {\"value\":false}",
                last(host.run("exec DateTimeSettingsCheck isDateTimeAuto []")));
    }

    @Test
    public void isTimeZoneAutoAnswersFromAutoTimeZone() throws Exception {
        host.run("global " + Settings.Global.AUTO_TIME_ZONE + " 1");
        // AUTO_TIME is 0 to show that the time zone answer depends only on AUTO_TIME_ZONE.
        host.run("global " + Settings.Global.AUTO_TIME + " 0");
        assertEquals("result DateTimeSettingsCheck1 OK {\"value\":true}",
                last(host.run("exec DateTimeSettingsCheck isTimeZoneAuto []")));
    }

    @Test
    public void displayDateTimeSettingsOpensTheDateSettings() throws Exception {
        assertEquals("activity started " + Settings.ACTION_DATE_SETTINGS,
                last(host.run("exec DateTimeSettingsCheck displayDateTimeSettings []")));
    }

    @Test
    public void absentSettingAnswersTheError() throws Exception {
        // With the value set to null, the plugin answers ERROR and gives the setting's name as the
        // message.
        Settings.Global.putString(host.app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, null);
        assertEquals("result DateTimeSettingsCheck1 ERROR " + Settings.Global.AUTO_TIME_ZONE,
                last(host.run("exec DateTimeSettingsCheck isTimeZoneAuto []")));
    }
}
