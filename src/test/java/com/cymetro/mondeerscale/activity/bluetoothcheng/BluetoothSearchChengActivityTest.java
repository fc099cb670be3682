/*
 * A simulated scale with a fixed name and address is installed before each test, and BandFlow is
 * reset on both sides. scanAndPick opens the scan screen from the scale home's link state, checks
 * that exactly one device is listed and taps it, pumping BandFlow between steps. If the scale
 * carries the current family's id, its address is stored and the scan screen finishes. Otherwise a
 * code screen opens, the scale is sent the typed weight, and only then is the address stored.
 */
package com.cymetro.mondeerscale.activity.bluetoothcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.bluetooth.BandFlow;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.SimulatedDevice;
import stubs.device.SimulatedScale;

/** Binding a scale from the scale home: at once when it is this family's, else with the weight it shows. */
@RunWith(AppTestRunner.class)
public class BluetoothSearchChengActivityTest {
    /**
     * A new simulated scale is installed before every test.
     */
    private SimulatedScale scale;

    @Before
    public void setUp() throws Exception {
        BandFlow.reset();
        scale = SimulatedScale.install("SCALE", "C0:00:00:00:00:03");
    }

    @After
    public void tearDown() throws Exception {
        BandFlow.reset();
    }

    /** The scale home's link state, the scale in the scan list, tapped, until the scale has answered. */
    private BluetoothSearchChengActivity scanAndPick() {
        ElectronicScaleActivity home = SettingsFlow.startLoggedIn();
        BluetoothSearchChengActivity search = SettingsFlow.click(home, R.id.tv_ble_status, BluetoothSearchChengActivity.class);
        BandFlow.pump(2);
        ListView list = search.findViewById(R.id.lv_bluetooth_device_list);
        // Header rows come first in the adapter, so one device means the header count plus one.
        assertEquals("the scale is listed once", list.getHeaderViewsCount() + 1, list.getAdapter().getCount());
        // The first position after the headers is the scale's row.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        // The extra pumping lets the scale answer the pick before the test checks the outcome.
        BandFlow.pump(8);
        return search;
    }

    @Test
    public void aScaleOfThisFamilyBindsWithoutACode() {
        scale.setFamilyId(FamilyStore.getCurrentFamily().getFamilyId());
        BluetoothSearchChengActivity search = scanAndPick();

        assertNull("no code screen", shadowOf(search).getNextStartedActivity());
        assertEquals(scale.getAddress(), SettingsStore.getInstance().getBluetoothAddress(3));
        assertTrue(search.isFinishing());
    }

    @Test
    public void anotherFamilysScaleBindsWithTheWeightItShows() {
        // The scale reports a family id other than this login's.
        scale.setFamilyId(999);
        BluetoothSearchChengActivity search = scanAndPick();
        // Nothing is stored until the code has been confirmed.
        assertEquals("", SettingsStore.getInstance().getBluetoothAddress(3));
        VerificationCodeChengActivity verify = SettingsFlow.next(search, VerificationCodeChengActivity.class);
        for (int key : new int[]{R.id.imageView7, R.id.imageView2, R.id.imageView4}) {
            verify.findViewById(key).performClick();
        }
        verify.findViewById(R.id.base_right_imagebtn).performClick();
        BandFlow.pump(1);

        // The code message is the second one the scale received after the pick.
        SimulatedDevice.Received match = scale.getReceived().get(1);
        assertEquals(104, match.dataType);
        // 72.4 kg as shown on the scale, typed as 724: code bytes 6..7, little-endian.
        assertEquals(724, (match.payload[6] & 0xff) | (match.payload[7] & 0xff) << 8);
        assertEquals(scale.getAddress(), SettingsStore.getInstance().getBluetoothAddress(3));
        assertTrue(verify.isFinishing());
    }
}
