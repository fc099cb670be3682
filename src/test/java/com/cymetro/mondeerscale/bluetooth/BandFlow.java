package com.cymetro.mondeerscale.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.sql.dao.SleepInfoTable;
import com.cymetro.mondeerscale.sql.dao.SourceSleepDataTable;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.bluetooth.transfer.TransferQueue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import stubs.device.SimulatedWristband;

/** Wristband and scale scenarios: a fresh Bluetooth stack per test, and fake time pumped as the app needs it. */
public final class BandFlow {

    /**
     * The app keeps its BleManager and the links it built (with the Application of the test that
     * made them) in static fields and has no means to drop them; a test that wants a fresh
     * Bluetooth stack drops them here, with the preferences SettingsFlow drops. Permissions and
     * the adapter are set as a phone that has granted them would have.
     */
    public static void reset() throws Exception {
        SettingsFlow.reset();
        Field instance = BleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field managers = BluetoothManager.class.getDeclaredField("managers");
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();
        // The database file outlives a test: the rows a sync writes are dropped the app's own way.
        SourceSleepDataTable.deleteAll();
        SleepInfoTable.deleteAll();
        SportInfoDao.deleteToday();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * A logged-in user whose band is bound: from the app's start, the scale home's settings hub,
     * home mode "wristband", which opens the main screen on its device tab, connected to the band
     * and synced with it.
     */
    public static MainActivity startWithBand(SimulatedWristband band) {
        SettingsStore store = SettingsStore.getInstance();
        store.setLoginUserId("20001");
        store.setBluetoothAddress(1, band.getAddress());
        MainActivity main = SettingsFlow.openMain(SettingsFlow.startLoggedIn(),
                R.id.ll_wristband_mode_setting_main_activity).get();
        pump(30);
        return main;
    }

    /** Taps an item of the main screen's drawer menu and opens the screen it starts. */
    public static <T extends Activity> T menu(MainActivity main, int position, Class<T> expected) {
        shadowOf((ListView) main.findViewById(R.id.lv)).performItemClick(position);
        return SettingsFlow.next(main, expected);
    }

    /** Moves fake time on in 50 ms steps, letting the transfer thread and the main looper run. */
    public static void pump(int seconds) {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(TransferQueue.workerThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(TransferQueue.workerThread.getLooper()).idle();
    }
}
