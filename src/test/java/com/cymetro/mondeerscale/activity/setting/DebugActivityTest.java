/*
 * Robolectric tests of the debug screens, using a simulated K1 band that has one recorded night.
 * The first test taps the main title seven times to reach the debug preference screen. From there
 * it opens the raw sleep rows and the test screen, and checks that the step-goal button sends only
 * a non-empty value. The second test opens the link log before the band starts and checks that a
 * single connect line is logged.
 */
package com.cymetro.mondeerscale.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.bluetooth.BandFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.device.SimulatedWristband;

/**
 * Debug screens (seven quick taps on the main screen's title): the raw sleep rows of a sync,
 * the test screen driving the band, and the link log.
 */
@RunWith(AppTestRunner.class)
public class DebugActivityTest {
    private SimulatedWristband band;

    @Before
    public void setUp() throws Exception {
        BandFlow.reset();
        band = SimulatedWristband.install("K1", "C0:00:00:00:00:01");
        // Adds a night that begins ten hours before now. The band's sync later yields the 16 raw
        // rows checked below.
        band.addNight(System.currentTimeMillis() - 10 * 3600000L, 8);
    }

    @After
    public void tearDown() throws Exception {
        BandFlow.reset();
    }

    /**
     * Clicks the preference with this key in the fragment that fills the debug screen's content,
     * then returns the activity it started, checked against expected.
     */
    private static <T extends android.app.Activity> T tap(DebugActivity debug, String key, Class<T> expected) {
        PreferenceFragment prefs = (PreferenceFragment) debug.getFragmentManager().findFragmentById(android.R.id.content);
        prefs.onPreferenceTreeClick(prefs.getPreferenceScreen(), prefs.findPreference(key));
        return SettingsFlow.next(debug, expected);
    }

    @Test
    public void debugScreensListRawSleepAndSendAStepGoal() {
        MainActivity main = BandFlow.startWithBand(band);
        // Seven taps on the title open the debug screen.
        for (int i = 0; i < 7; i++) main.findViewById(R.id.title).performClick();
        DebugActivity debug = SettingsFlow.next(main, DebugActivity.class);

        SleepDataActivity sleep = tap(debug, "look_sleep_data", SleepDataActivity.class);
        assertEquals(16, ((ListView) sleep.findViewById(R.id.list)).getAdapter().getCount());

        TestActivity test = tap(debug, "start_test", TestActivity.class);
        // An empty field sends no new goal and leaves the screen open.
        String synced = band.last(115).text;
        test.findViewById(R.id.btn_steps).performClick();
        BandFlow.pump(2);
        // The text is unchanged, so pressing with an empty field sent nothing new.
        assertEquals(synced, band.last(115).text);
        ((EditText) test.findViewById(R.id.et_steps)).setText(" 12345 ");
        test.findViewById(R.id.btn_steps).performClick();
        BandFlow.pump(2);
        // The spaces around 12345 are trimmed before the goal reaches the band.
        assertEquals("step goal: 12345", band.last(115).text);
    }

    @Test
    public void connectStateLogsTheLinkComingUpOnce() {
        // The log screen is created first, so it already exists when the band connects.
        ConnectStateActivity log = Robolectric.buildActivity(ConnectStateActivity.class).setup().get();
        BandFlow.startWithBand(band);
        ListView lines = log.findViewById(R.id.list_view);
        // Only one line: the link coming up is logged once.
        assertEquals(1, lines.getAdapter().getCount());
        assertTrue(((String) lines.getAdapter().getItem(0)).contains("蓝牙连接成功"));
    }
}
