/*
 * Checks how BluetoothManager reports and retries failed links. A simulated band is bound as type
 * 1, and a scale address with no simulated device behind it is bound as type 3. Each test gets a
 * fresh Bluetooth stack from BluetoothScenario and releases it afterwards. BandFlow.pump moves
 * time on, and the actions of the app's broadcasts are read back in order.
 */
package com.cymetro.mondeerscale.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.device.SimulatedWristband;

@RunWith(AppTestRunner.class)
public class BluetoothManagerTest {

    @Before
    public void freshBluetooth() throws Exception {
        BluetoothScenario.start();
    }

    @After
    public void releaseBluetooth() throws Exception {
        BluetoothScenario.stop();
    }

    /**
     * Lists the action of every intent the app has broadcast so far, so a contains() check covers
     * the whole test rather than just the last step.
     */
    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void failedAttemptAndDroppedLinkAreBroadcastAndRetried() {
        SimulatedWristband band = SimulatedWristband.install("K1", "C0:00:00:00:00:01");
        SettingsStore.getInstance().setBluetoothAddress(1, band.getAddress());
        // A bound scale that is out of range: its attempt times out.
        SettingsStore.getInstance().setBluetoothAddress(3, "C0:00:00:00:00:03");

        SettingsFlow.startLoggedIn();
        // Ten seconds is enough for the band to connect but short of the scale's timeout, so no
        // scale failure has been broadcast yet.
        BandFlow.pump(10);
        assertTrue(band.isConnected());
        assertFalse(broadcasts().contains("ACTION_INTENT_CHENG_BLUECONNFAILES"));
        // After 35 seconds in all, the scale attempt has timed out. Its own action is broadcast,
        // the band's is not, and the scale is connecting again on its first retry.
        BandFlow.pump(25);
        assertTrue(broadcasts().contains("ACTION_INTENT_CHENG_BLUECONNFAILES"));
        assertFalse(broadcasts().contains("ACTION_INTENT_BLUECONNFAILES"));
        BluetoothManager scale = BluetoothManager.getInstance(3);
        assertTrue(scale.isConnecting());
        assertEquals(1, scale.getReconnectCount());

        // The band drops the link: the screens hear of it and the app connects again.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(band.getAddress()))
                .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // One second after the drop, the band is disconnected and the band's failure action has
        // been broadcast; ten more seconds let the app reconnect it.
        BandFlow.pump(1);
        assertFalse(band.isConnected());
        assertTrue(broadcasts().contains("ACTION_INTENT_BLUECONNFAILES"));
        BandFlow.pump(10);
        assertTrue(band.isConnected());
        assertTrue(BluetoothManager.getInstance(1).isConnected());
    }
}
