package com.cymetro.mondeerscale.bluetooth;

import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.util.SettingsStore;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

/** Set-up and tear-down of a device scenario, so the next test meets none of its state. */
final class BluetoothScenario {

    /** A fresh Bluetooth stack and database (see BandFlow.reset). */
    static void start() throws Exception {
        BandFlow.reset();
    }

    /**
     * The transfer thread outlives the test: the app's own release empties its queues and the
     * links are dropped, and the app state with them (SettingsFlow.reset): the next test would
     * otherwise reopen this test's database file.
     */
    static void stop() throws Exception {
        BleManager.getInstance().release();
        BluetoothManager.getInstance(1).reset();
        BluetoothManager.getInstance(3).reset();
        BandFlow.pump(1);
        SettingsFlow.reset();
    }

    /** start() before each test, stop() after it. */
    static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                start();
            }

            @Override
            protected void after() {
                try {
                    stop();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** The device of the type (1 band, 3 scale) bound, the app started logged in (its scale home), and the link given time to sync. */
    static ElectronicScaleActivity startBound(int type, String address) {
        SettingsStore.getInstance().setBluetoothAddress(type, address);
        ElectronicScaleActivity home = SettingsFlow.startLoggedIn();
        BandFlow.pump(20);
        return home;
    }
}
