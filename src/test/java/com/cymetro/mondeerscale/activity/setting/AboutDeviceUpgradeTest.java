/*
 * Robolectric tests of the band firmware upgrade started from the about screen. Before each test,
 * a simulated K1 band with firmware 0.9 is installed and a new user logs in on the local test
 * server. That user's settings hold the announced firmware entries. confirmUpgrade leads the UI
 * from the band home through the about hub to the device list, taps the first device and confirms
 * the dialog. It runs a caller's hook just before the confirm. One test removes the picture
 * firmware in that hook and checks that the refusal toast appears and today's step record stays.
 * The other follows the upgrade screen that is started for a result and checks that the band
 * receives the code file and then the picture file.
 */
package com.cymetro.mondeerscale.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.bluetooth.BandFlow;
import com.cymetro.mondeerscale.model.SportRecord;
import com.cymetro.mondeerscale.model.UpdateEntity;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.device.SimulatedWristband;

/** The server's newer firmware, picked in the device list, downloaded and streamed to the band. */
@RunWith(AppTestRunner.class)
public class AboutDeviceUpgradeTest {
    /**
     * The simulated band both tests drive. Its received firmware files are what the second test
     * compares.
     */
    private SimulatedWristband band;

    @Before
    public void setUp() throws Exception {
        BandFlow.reset();
        // The server is started before the login that registers the new user.
        SettingsFlow.startServer();
        SettingsFlow.loginNewUser("twrist-ota");
        band = SimulatedWristband.install("K1", "C0:00:00:00:00:01");
        // Firmware 0.9 is set for the K1 model, below what the server announces.
        band.setFirmware("K1", "0.9");
        // An installed 0.9.0 on Wi-Fi, as in AboutAppUpgradeTest.
        App app = App.getInstance();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        SettingsFlow.stopServer();
        BandFlow.reset();
    }

    /**
     * Returns the bytes at the URL of the first announced entry with platform code 4 whose URL
     * contains kind, read from the same list the app uses. This lets the test compare what the
     * band got with what was served. It fails the test when no entry matches.
     */
    private static byte[] served(String kind) throws Exception {
        for (UpdateEntity u : App.getInstance().getSettings().getUpDateEntities()) {
            if (u.getPlatformCode() == 4 && u.containsInUrl(kind)) {
                try (InputStream in = new URL(u.getUrl()).openStream()) {
                    return in.readAllBytes();
                }
            }
        }
        throw new AssertionError("no K1 " + kind + " firmware announced");
    }

    /** Opens the device list from the band's settings, picks the band and confirms its upgrade. */
    private DevListUpgradeActivity confirmUpgrade(Runnable beforeConfirm) {
        // The band's address is stored under index 1 before the main screen starts, so it is
        // already there when the band screen opens.
        SettingsStore.getInstance().setBluetoothAddress(1, band.getAddress());
        MainActivity main = SettingsFlow.openMain(SettingsFlow.startLoggedIn(),
                R.id.ll_wristband_mode_setting_main_activity).get();
        // Advances the simulated band 30 times so the link and the first exchange have run before
        // the hub is opened.
        BandFlow.pump(30);
        SetsAboutActivity about = SettingsFlow.click(main, R.id.LnL_about, SetsAboutActivity.class);
        about.findViewById(R.id.ll_device_upgrade).performClick();
        SettingsFlow.idle();
        DevListUpgradeActivity list = SettingsFlow.next(about, DevListUpgradeActivity.class);
        // Taps the first device row, which opens the confirm dialog.
        shadowOf((ListView) list.findViewById(R.id.lv_content)).performItemClick(0);
        // The hook runs after the dialog is shown and before its positive button is pressed, so
        // its changes are in place when the upgrade is decided.
        beforeConfirm.run();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirm click's posted work run, so a toast or started activity is recorded.
        SettingsFlow.idle();
        return list;
    }

    @Test
    public void withoutThePictureFileNoUpgradeStartsAndTodaysStepsStay() {
        confirmUpgrade(() -> {
            // Removes every platform-4 entry whose URL mentions picture.
            App.getInstance().getSettings().getUpDateEntities().removeIf(u -> u.getPlatformCode() == 4 && u.containsInUrl("picture"));
            Calendar now = Calendar.getInstance();
            // Inserts a step record for today with 700 steps. The year is stored as the year minus
            // 2000, and the month gets 1 added because Calendar months start at 0.
            SportInfoDao.insertSport(new SportRecord((byte) 0, (byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
                    (byte) now.get(Calendar.DAY_OF_MONTH), (byte) 0, (byte) 1, (byte) 0, 700, 35000, 500, 30, 0));
        });
        // The wanka_292 toast is what the list shows when the upgrade does not start.
        assertEquals(App.getInstance().getString(R.string.wanka_292), ShadowToast.getTextOfLatestToast());
        // Today's 700 steps still load, so the refused upgrade left the day's record in place.
        assertEquals(700, SportInfoDao.loadDayAt(System.currentTimeMillis()).getSteps());
    }

    @Test
    public void theBandReceivesTheCodeThenThePictureFirmware() throws Exception {
        // An empty hook confirms with all announced firmware entries still present.
        DevListUpgradeActivity list = confirmUpgrade(() -> { });
        // Started for a result; the list's own start is still in that queue.
        ShadowActivity.IntentForResult started;
        // Skips earlier entries in the for-result queue until it reaches the intent for
        // AboutDeviceUpgrade.
        do {
            started = shadowOf(list).getNextStartedActivityForResult();
        } while (!AboutDeviceUpgrade.class.getName().equals(started.intent.getComponent().getClassName()));
        // Building the activity from that intent hands it the extras the list put there and runs
        // it through create, start and resume.
        Robolectric.buildActivity(AboutDeviceUpgrade.class, started.intent).setup();
        // The download and the OTA queue run on their own threads.
        for (int i = 0; i < 100 && band.getFirmwareFiles().size() < 2; i++) {
            // Waits at most 100 rounds of 20 ms, about two seconds, and pumps the band once per
            // round until two files have arrived.
            Thread.sleep(20);
            BandFlow.pump(1);
        }

        // Exactly two files: the code firmware first, then the picture firmware, each identical
        // byte for byte to what the server serves.
        assertEquals(2, band.getFirmwareFiles().size());
        assertArrayEquals(served("code"), band.getFirmwareFiles().get(0));
        assertArrayEquals(served("picture"), band.getFirmwareFiles().get(1));
    }
}
