/*
 * Drives the reminder screen, reached from MainActivity's menu, against a simulated wristband.
 * Each test changes one setting, taps its save control and pumps the band link. It then checks
 * three things: the text the band last received of that kind, the JSON stored in the user profile,
 * and that the save control has hidden itself.
 */
package com.cymetro.mondeerscale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.bluetooth.BandFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubs.device.SimulatedWristband;

/** Alarms and the idle reminder: set on the reminder screen, sent to the band, kept once it ACKs. */
@RunWith(AppTestRunner.class)
public class ClockAndSpaceActivityTest {
    /**
     * Replaced in every setUp; the tests read what it received through last(...).
     */
    private SimulatedWristband band;
    private ClockAndSpaceActivity reminders;

    @Before
    public void setUp() throws Exception {
        BandFlow.reset();
        band = SimulatedWristband.install("K1", "C0:00:00:00:00:01");
        MainActivity main = BandFlow.startWithBand(band);
        // Menu entry 2 is expected to open ClockAndSpaceActivity, the class passed here.
        reminders = BandFlow.menu(main, 2, ClockAndSpaceActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        BandFlow.reset();
    }

    @Test
    public void aNewAlarmIsSentAndKeptOnceTheBandAcks() {
        reminders.findViewById(R.id.base_right_imagebtn).performClick();
        // The add-alarm screen is started for a result, so it is built from the captured intent
        // and its reply is handed back by hand through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(reminders).getNextStartedActivityForResult();
        UserAddNewClockActivity add = Robolectric.buildActivity(UserAddNewClockActivity.class, request.intent).setup().get();
        add.findViewById(R.id.base_right_btn).performClick();
        Intent result = shadowOf(add).getResultIntent();
        // The hour and minute come from the add screen's reply, so the expected band text follows
        // whatever it picked rather than a fixed time.
        int hour = result.getIntExtra("hour", -1), minute = result.getIntExtra("minute", -1);
        shadowOf(reminders).receiveResult(request.intent, shadowOf(add).getResultCode(), result);

        View save = reminders.findViewById(R.id.sava_clock_layout);
        // Profile value 4 is still empty here, so the later check shows the save tap is what
        // stores the alarm.
        assertEquals("nothing kept before the band has it", "", App.getInstance().getUserProfile().getValue(4));
        save.performClick();
        BandFlow.pump(3);

        // No weekday chosen: every day (0x7f).
        assertEquals(String.format("alarms: [days 7f %02d:%02d]", hour, minute), band.last(105).text);
        // For a reply of hour 7 this looks for "\"41\":7" in the stored JSON.
        assertTrue(App.getInstance().getUserProfile().getValue(4).contains("\"41\":" + hour));
        assertEquals(View.GONE, save.getVisibility());
    }

    @Test
    public void theIdleReminderSwitchIsSentAndKept() {
        // Switches to the idle-reminder tab; idling lets it settle before its switch is tapped.
        reminders.findViewById(R.id.textViewSpace).performClick();
        SettingsFlow.idle();
        reminders.findViewById(R.id.btn_start_remind).performClick();
        View save = reminders.findViewById(R.id.sava_space_layout);
        save.performClick();
        BandFlow.pump(3);

        // Only the switch is touched, so the 30 minutes and the 08:00-18:00 window are the
        // screen's unchanged defaults.
        assertEquals("idle alert: off, 30 min, 08:00-18:00", band.last(108).text);
        assertTrue(App.getInstance().getUserProfile().getValue(5).contains("\"56\":0"));
        assertEquals(View.GONE, save.getVisibility());
    }
}
