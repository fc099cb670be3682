package com.cymetro.mondeerscale.activity.scale.family;

import static com.cymetro.mondeerscale.SettingsFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.ScaleFlow;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.setting.SetsAboutActivity;
import com.cymetro.mondeerscale.bluetooth.BandFlow;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.HistoryClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import stubs.device.SimulatedScale;

/**
 * The Google Fit switch of the settings hub: on by default; turning it on asks Google for the
 * fitness permissions (the stand-in grants them), after which each weighing is written to Fit.
 */
@RunWith(AppTestRunner.class)
public class GoogleFitActivityTest {

    @Rule
    public final TestRule link = ScaleFlow.link();

    @Before
    public void clearFit() {
        HistoryClient.INSERTED.clear();
    }

    @Test
    public void switchOnGrantsFitnessThenWeighingsAreWrittenToFitUntilSwitchedOff() throws Exception {
        SimulatedScale scale = SimulatedScale.install("SCALE", "C0:00:00:00:00:03");
        scale.setFamilyId(FamilyStore.getCurrentFamily().getFamilyId());
        SettingsStore.getInstance().setBluetoothAddress(3, scale.getAddress());

        SetsAboutActivity hub = click(SettingsFlow.startLoggedIn(), R.id.base_left_imagebtn, SetsAboutActivity.class);
        BandFlow.pump(20);
        // On by default, but no Google account has granted anything: a weighing stays on the phone.
        scale.weigh(80.2);
        BandFlow.pump(3);
        assertTrue(HistoryClient.INSERTED.isEmpty());

        GoogleFitActivity fit = click(hub, R.id.ll_google_fit, GoogleFitActivity.class);
        View toggle = fit.findViewById(R.id.btn_google_fit_switch);
        assertTrue(toggle.isSelected());
        toggle.performClick();
        assertFalse(toggle.isSelected());
        assertFalse(SettingsStore.getInstance().isGoogleFit());
        assertNull(GoogleSignIn.getLastSignedInAccount(fit));
        // Turning it on asks for the permissions, which are granted.
        toggle.performClick();
        assertTrue(toggle.isSelected());
        assertTrue(SettingsStore.getInstance().isGoogleFit());

        scale.weigh(72.4);
        BandFlow.pump(3);
        assertEquals(1, HistoryClient.INSERTED.size());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Data insert was successful")));

        // Switched off, the next weighing is not written.
        toggle.performClick();
        scale.weigh(70.0);
        BandFlow.pump(3);
        assertEquals(1, HistoryClient.INSERTED.size());
    }
}
