package com.cymetro.mondeerscale.bluetooth;

import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

/** Set-up and tear-down of a device scenario, so the next test meets none of its state. */
final class BluetoothScenario {

    /** A fresh Bluetooth stack and database (see BandFlow.reset). */
    static void start() throws Exception {
        BandFlow.reset();
        dropDatabase();
    }

    /**
     * The transfer thread outlives the test: the app's own release empties its queues and the
     * links are dropped. DatabaseHelper.close() keeps the helper with this test's Context, so the
     * next test would reopen this test's file: the helper is dropped too.
     */
    static void stop() throws Exception {
        BleManager.getInstance().release();
        BluetoothManager.getInstance(1).reset();
        BluetoothManager.getInstance(3).reset();
        BandFlow.pump(1);
        dropDatabase();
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

    /** The device of the type (1 band, 3 scale) bound, the app started logged in, and the link given time to sync. */
    static void startBound(int type, String address) {
        SettingsStore.getInstance().setBluetoothAddress(type, address);
        SettingsFlow.startLoggedIn();
        BandFlow.pump(20);
    }

    private static void dropDatabase() throws Exception {
        DatabaseHelper.close();
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
