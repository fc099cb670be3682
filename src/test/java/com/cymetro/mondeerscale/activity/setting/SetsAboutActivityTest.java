/*
 * Robolectric tests of the settings hub opened from a logged-in scale home. The first test covers
 * the version row, the voice and ring switches, the weight unit group and keeping the voice gender
 * when the hub is left. The second covers logging out through a confirm dialog. Results are read
 * back from SettingsStore and the static WeightDisplay, so a settings reset runs before and after
 * each test. A second after-hook sets the unit back to kg and turns sound and vibration on.
 */
package com.cymetro.mondeerscale.activity.setting;

import static com.cymetro.mondeerscale.SettingsFlow.click;
import static com.cymetro.mondeerscale.SettingsFlow.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.util.Notifier;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.WeightDisplay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class SetsAboutActivityTest {

    @Before
    @After
    public void reset() throws Exception {
        SettingsFlow.reset();
    }

    /**
     * After each test, puts the unit back to kg and turns sound and vibration on through their
     * static setters.
     */
    @After
    public void restoreUnit() {
        WeightDisplay.setCurrentUnit(WeightDisplay.WeightUnit.UNIT_KG);
        Notifier.setSoundEnabled(true);
        Notifier.setVibrateEnabled(true);
    }

    @Test
    public void hubShowsVersionAndSwitchesVoiceRingAndUnit() {
        ElectronicScaleActivity home = startLoggedIn();
        SetsAboutActivity hub = click(home, R.id.base_left_imagebtn, SetsAboutActivity.class);
        SettingsStore store = SettingsStore.getInstance();
        // The version row shows the bare version 1.0, with no v in front.
        assertEquals("1.0", ((TextView) hub.findViewById(R.id.sets_about_version_app)).getText().toString());

        hub.findViewById(R.id.btn_voice_switch).performClick();
        assertFalse(store.isVoiceSwitch());
        // Turning the voice off also hides the audio row.
        assertEquals(View.GONE, hub.findViewById(R.id.ll_audio).getVisibility());

        // The ring value is read first, so the check holds whichever value it starts with.
        boolean ring = store.isRingSwitch();
        hub.findViewById(R.id.btn_message_inform_switch).performClick();
        assertEquals(!ring, store.isRingSwitch());
        assertEquals(!ring, hub.findViewById(R.id.btn_message_inform_switch).isSelected());

        ((RadioGroup) hub.findViewById(R.id.ll_scales_unit_choice)).check(R.id.rb_unit_lb);
        // Checking lb in the group changes the unit that WeightDisplay reports.
        assertEquals(R.id.rb_unit_lb, WeightDisplay.getCurrentUnit().getResId());

        // The voice choice is kept when the screen is left.
        assertEquals(1, store.getSexAudio());
        ((RadioButton) hub.findViewById(R.id.rb_women)).setChecked(true);
        // Leaving by the back button stores the checked gender: choosing women changes the stored
        // value from 1 to 0.
        hub.findViewById(R.id.base_left_imagebtn).performClick();
        assertEquals(0, store.getSexAudio());
        assertTrue(hub.isFinishing());

        // The voice stays off when the hub opens again.
        assertFalse(click(home, R.id.base_left_imagebtn, SetsAboutActivity.class).findViewById(R.id.btn_voice_switch).isSelected());
        // The voice setting is still off in the store as well as on the switch.
        assertFalse(store.isVoiceSwitch());
    }

    @Test
    public void loggedInUserLogsOut() {
        SetsAboutActivity hub = click(startLoggedIn(), R.id.base_left_imagebtn, SetsAboutActivity.class);
        View logout = hub.findViewById(R.id.user_logout_layout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // Confirms the logout dialog. idle lets the posted logout run before the login state is
        // read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsFlow.idle();
        assertFalse(App.isLoggedIn());
        assertTrue(hub.isFinishing());
    }
}
