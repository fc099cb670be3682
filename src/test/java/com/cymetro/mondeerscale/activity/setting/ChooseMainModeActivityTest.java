/*
 * Robolectric test that picks home modes on the mode screen reached from the settings hub. It
 * checks the stored mode value and the label the hub shows. Tapping the wristband row stores 2 and
 * the body-fat scale row stores 3. The hub is then reopened from the same home to read the label
 * for the last choice.
 */
package com.cymetro.mondeerscale.activity.setting;

import static com.cymetro.mondeerscale.SettingsFlow.click;
import static com.cymetro.mondeerscale.SettingsFlow.startLoggedIn;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ChooseMainModeActivityTest {

    @Before
    @After
    public void reset() throws Exception {
        SettingsFlow.reset();
    }

    @Test
    public void chosenHomeModeIsStoredAndShownInTheHub() {
        ElectronicScaleActivity home = startLoggedIn();
        SetsAboutActivity hub = click(home, R.id.base_left_imagebtn, SetsAboutActivity.class);
        // Before any choice is made, the hub shows the wanka_17 label.
        assertEquals(hub.getString(R.string.wanka_17), modeText(hub));

        ChooseMainModeActivity modes = click(hub, R.id.choose_main_mode_llayout, ChooseMainModeActivity.class);
        modes.findViewById(R.id.ll_wristband_mode_setting_main_activity).performClick();
        assertEquals(2, SettingsStore.getInstance().getMainActivityMode());
        modes.findViewById(R.id.ll_blescale_mode_setting_main_activity).performClick();
        assertEquals(3, SettingsStore.getInstance().getMainActivityMode());

        // A new hub is opened from the same home, so its label reflects the stored mode 3.
        hub = click(home, R.id.base_left_imagebtn, SetsAboutActivity.class);
        assertEquals(hub.getString(R.string.tizhichengmoshi), modeText(hub));
    }

    /**
     * Reads the label in the hub's mode row.
     */
    private static String modeText(SetsAboutActivity hub) {
        return ((TextView) hub.findViewById(R.id.main_activity_mode_text)).getText().toString();
    }
}
