package com.cymetro.mondeerscale.activity.scale.family;

import static com.cymetro.mondeerscale.SettingsFlow.click;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.ScaleFlow;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.setting.SetsAboutActivity;
import com.cymetro.mondeerscale.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The Google Fit switch of the settings hub: on by default, and the weight sync follows it. */
@RunWith(AppTestRunner.class)
public class GoogleFitActivityTest {

    @Before
    @After
    public void reset() throws Exception {
        ScaleFlow.reset();
    }

    @Test
    public void switchTurnsTheWeightSyncOffAndOn() {
        SetsAboutActivity hub = click(SettingsFlow.startLoggedIn(), R.id.base_left_imagebtn, SetsAboutActivity.class);
        GoogleFitActivity fit = click(hub, R.id.ll_google_fit, GoogleFitActivity.class);
        View toggle = fit.findViewById(R.id.btn_google_fit_switch);
        assertTrue(toggle.isSelected());

        toggle.performClick();
        assertFalse(toggle.isSelected());
        assertFalse(SettingsStore.getInstance().isGoogleFit());
        // Turning it on asks Google for the fitness permissions; no account is signed in on the stand-in.
        toggle.performClick();
        assertTrue(toggle.isSelected());
        assertTrue(SettingsStore.getInstance().isGoogleFit());
    }
}
