/*
 * Tests binding a simulated wristband: the dashboard's bind button, the scan list, then the
 * verification screen, where either the code the band displays or a wrong one is entered. Each
 * test installs a fresh SimulatedWristband between BandFlow.reset calls. BandFlow.pump between UI
 * actions lets the simulated Bluetooth traffic advance before the next step. A right code stores
 * the band's address and sends settings to the band; a wrong one stores no address and drops the
 * link.
 */
package com.cymetro.mondeerscale.activity.devsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.bluetooth.BandFlow;
import com.cymetro.mondeerscale.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.SimulatedWristband;

/** Binding a wristband from the dashboard, through the scan list and the code the band shows. */
@RunWith(AppTestRunner.class)
public class BluetoothSearchActivityTest {
    /**
     * Replaced by a fresh simulated band in each setUp.
     */
    private SimulatedWristband band;

    @Before
    public void setUp() throws Exception {
        // Resetting before the install clears any band or link left by an earlier test; tearDown
        // resets again for the next one.
        BandFlow.reset();
        band = SimulatedWristband.install("K1", "C0:00:00:00:00:01");
    }

    @After
    public void tearDown() throws Exception {
        BandFlow.reset();
    }

    /** Dashboard's bind button, the band in the scan list, tapped; the code screen once linked. */
    private VerificationCodeActivity scanAndPick() {
        // A login user id is set first, so the app starts logged in.
        SettingsStore.getInstance().setLoginUserId("20001");
        // Picking the wristband mode on the settings hub gives a main screen that has the bind
        // button.
        MainActivity main = SettingsFlow.openMain(SettingsFlow.startLoggedIn(),
                R.id.ll_wristband_mode_setting_main_activity).get();
        BluetoothSearchActivity search = SettingsFlow.click(main, R.id.btn_bond_wristband, BluetoothSearchActivity.class);
        BandFlow.pump(2);
        ListView list = search.findViewById(R.id.lv_bluetooth_device_list);
        // The adapter count includes header views, so header count plus one means exactly one band
        // row.
        assertEquals("the band is listed once", list.getHeaderViewsCount() + 1, list.getAdapter().getCount());
        // The band's row sits right after the headers, at the position equal to the header count.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        BandFlow.pump(1);
        VerificationCodeActivity verify = SettingsFlow.next(search, VerificationCodeActivity.class);
        // These pumps let the link come up until the band displays a code.
        BandFlow.pump(7);
        assertNotNull("the band shows the code the app sent", band.getDisplayedCode());
        return verify;
    }

    /**
     * Types the code, presses confirm and pumps the traffic that follows, so callers can check the
     * outcome at once.
     */
    private static void enter(VerificationCodeActivity verify, String code) {
        ((EditText) verify.findViewById(R.id.verif_edittext)).setText(code);
        verify.findViewById(R.id.verif_btn).performClick();
        BandFlow.pump(6);
    }

    @Test
    public void theCodeShownOnTheBandBindsIt() {
        VerificationCodeActivity verify = scanAndPick();
        enter(verify, band.getDisplayedCode());

        assertEquals(band.getAddress(), SettingsStore.getInstance().getBluetoothAddress(1));
        assertTrue(verify.isFinishing());
        assertNotNull("time sent after the match", band.last(104));
        assertEquals("step goal sent after the match", "step goal: 10000", band.last(115).text);
    }

    @Test
    public void aWrongCodeDropsTheLinkAndBindsNothing() {
        VerificationCodeActivity verify = scanAndPick();
        // Chooses a code that is certain to differ from the displayed one: 111111, or 222222 when
        // the band shows 111111.
        String wrong = band.getDisplayedCode().equals("111111") ? "222222" : "111111";
        enter(verify, wrong);

        // An empty address under 1 means nothing was bound; the verification screen still closes.
        assertEquals("", SettingsStore.getInstance().getBluetoothAddress(1));
        assertTrue(verify.isFinishing());
        assertFalse(band.isConnected());
    }
}
