/*
 * Tests the main shell opened from the scale home: the app-upgrade prompt, the side drawer, the
 * friend-circle message count and the band firmware prompt. start resets band state, starts the
 * backend stub and gives the shadow ConnectivityManager a connected Wi-Fi network, so code that
 * checks for a network goes ahead. stop closes the circle's connections and resets the band again.
 * The prompts arrive from another thread, so tests poll for the dialog with await before reading
 * it.
 */
package com.cymetro.mondeerscale.activity;

import static com.cymetro.mondeerscale.SettingsFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.circle.CircleFlow;
import com.cymetro.mondeerscale.activity.setting.SetsAboutActivity;
import com.cymetro.mondeerscale.bluetooth.BandFlow;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.device.SimulatedWristband;

/** The main shell, opened from the scale home's settings hub by choosing a home mode (phone or wristband). */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Before
    public void start() throws Exception {
        BandFlow.reset();
        SettingsFlow.startServer();
        App app = App.getInstance();
        // The shadowed connectivity service reports an active, connected TYPE_WIFI network for the
        // rest of the test.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() throws Exception {
        CircleFlow.stop();
        BandFlow.reset();
    }

    @Test
    public void upgradePromptDrawerMenuAndMessageCount() throws Exception {
        // Two circle accounts are registered. The friend gets its own XMPP connection as a peer,
        // and "me" is stored as the logged-in user with credentials so the shell can sign in.
        XMPPTCPConnection friend = CircleFlow.peer(CircleFlow.register("friend@example.com"));
        String me = CircleFlow.register("me@example.com");
        SettingsStore.getInstance().setLoginUserId(me);
        SettingsStore.getInstance().setLoginCredentials("me@example.com", "pw");
        // An installed 0.9, older than the 1.0 the server announces.
        shadowOf(App.getInstance().getPackageManager()).getInternalMutablePackageInfo(App.getInstance().getPackageName())
                .versionName = "0.9";

        // The shell is reached by clicking the phone-mode item on the scale home's settings.
        ActivityController<MainActivity> shell = SettingsFlow.openMain(SettingsFlow.startLoggedIn(),
                R.id.ll_phone_mode_setting_main_activity);
        MainActivity main = shell.get();
        assertEquals(main.getString(R.string.gps_sport), text(main, R.id.title));
        // The empty loop drains the queue of started activities. Later, next sees only the
        // activity the prompt starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.wanka_144), shadowOf(prompt).getMessage().toString());
        // The positive button opens SetsAboutActivity; its UPGRADE_TYPE extra is compared with a
        // fixed value, and the default of 0 would mean the extra is missing.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingsFlow.idle();
        assertEquals(43681, SettingsFlow.next(main, SetsAboutActivity.class).getIntent().getIntExtra("UPGRADE_TYPE", 0));

        // The drawer's last child is measured. Its top moves off 0 while the drawer is open and
        // returns to 0 once it closes.
        ViewGroup drawer = (ViewGroup) main.findViewById(R.id.dl);
        // The same iv_left button opens the drawer and, on the second click, closes it.
        main.findViewById(R.id.iv_left).performClick();
        settle(main);
        assertTrue(drawer.getChildAt(drawer.getChildCount() - 1).getTop() > 0);
        main.findViewById(R.id.iv_left).performClick();
        settle(main);
        assertEquals(0, drawer.getChildAt(drawer.getChildCount() - 1).getTop());

        // The drawer's friend-circle item opens the circle, which brings the XMPP link up.
        CircleFlow.openCircle(main);
        // The friend sends a type 1 request addressed to "me". The server's count for "me" is
        // polled until it reads 1.
        CircleFlow.request(friend, "{\"type\":1,\"to\":\"" + me + "\"}");
        await(() -> HessianUtil.getUService().getMessageCount("{\"username\":\"" + me + "\"}").equals("{\"count\":1}"));
        // Pausing and resuming the shell lets it show the new count, which is then awaited on the
        // badge.
        shell.pause().resume();
        await(() -> "1".equals(text(main, R.id.tv_notice_message)));
    }

    @Test
    public void anUpToDateAppStillPromptsForTheBandsNewerFirmware() throws Exception {
        // The installed app is the manifest's 1.0, the version the server announces; the band runs 0.9.
        SimulatedWristband band = SimulatedWristband.install("K1", "C0:00:00:00:00:01");
        // Band firmware 0.9 against the app's up-to-date 1.0, so any prompt here comes from the
        // band.
        band.setFirmware("K1", "0.9");
        MainActivity main = BandFlow.startWithBand(band);

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the server's version list comes in on its own thread
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.wanka_144), shadowOf(prompt).getMessage().toString());
        // The new-version marker is shown alongside the dialog.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_hasNewVersion).getVisibility());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Draws frames until the drawer's slide animation has settled. */
    private static void settle(MainActivity main) {
        // The 1x1 bitmap only gives draw a target. The 30 rounds of idling and drawing are a fixed
        // bound, not a check that motion has stopped.
        Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            SettingsFlow.idle();
            main.getWindow().getDecorView().draw(new Canvas(frame));
        }
    }
}
