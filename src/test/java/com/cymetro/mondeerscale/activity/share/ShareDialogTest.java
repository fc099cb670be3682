/*
 * Drives the share flow of the main screen's device tab end to end against the back-end server
 * that SettingsFlow starts before each test and stops after it. Each test opens the tab, opens the
 * share dialog, taps one share button and waits for the dialog to close. It then checks what
 * follows: for Sina, the ShareActivity started with its default text and the uploaded link; for
 * WeChat Moments, the install prompt or a posted notification. Results are read from the latest
 * toast, the latest alert dialog and the notification posted with id 0.
 */
package com.cymetro.mondeerscale.activity.share;

import static com.cymetro.mondeerscale.SettingsFlow.await;
import static com.cymetro.mondeerscale.SettingsFlow.idle;
import static com.cymetro.mondeerscale.SettingsFlow.next;
import static com.cymetro.mondeerscale.SettingsFlow.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShareDialogTest {

    @Before
    public void start() throws Exception {
        // The reset runs before the server starts and again after it stops, so no stored setting
        // from an earlier test reaches this one.
        SettingsFlow.reset();
        SettingsFlow.startServer();
        // External storage is reported as mounted for every test, as a phone with usable storage
        // would report it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() throws Exception {
        SettingsFlow.stopServer();
        SettingsFlow.reset();
    }

    /** The device tab of the main screen, which the home mode "wristband" opens from the settings hub. */
    private static MainActivity openDeviceTab() {
        MainActivity main = SettingsFlow.openMain(startLoggedIn(), R.id.ll_wristband_mode_setting_main_activity).get();
        // Lets the main screen finish its start-up work; the loop that follows then drains every
        // activity it started, so a later next(main, ...) finds only the one the share step
        // starts.
        idle();
        // The main screen's own prompts are left unanswered.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    /**
     * The tab's right button opens the share dialog; a share button uploads a screenshot of the tab
     * to the server, and ShareDialog hands the link it answers to the platform: Sina through
     * ShareActivity, WeChat Moments at once.
     */
    private static void share(MainActivity main, int button) throws Exception {
        main.findViewById(R.id.ib_right).performClick();
        // The dialog is taken as the latest one shown, so the click just above must be what opened
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // The dialog dismisses itself once the upload has been answered, so waiting for that also
        // waits for the upload.
        await(() -> !dialog.isShowing());
    }

    @Test
    public void sinaShareIsSentFromShareActivityAndReported() throws Exception {
        MainActivity main = openDeviceTab();
        share(main, R.id.share_sina);
        ShareActivity share = next(main, ShareActivity.class);
        assertEquals(share.getString(R.string.share_sina), ((TextView) share.findViewById(R.id.titleView)).getText().toString());
        EditText text = share.findViewById(R.id.et_share_text);
        // With settings reset and no band synced, the default text reports zero distance and zero
        // sleep.
        assertEquals("Today I moved 0.00 and slept 0min.", text.getText().toString());
        // The uirString extra carries the link the server answered for the uploaded screenshot.
        assertTrue(share.getIntent().getStringExtra("uirString").contains("/share/20001_"));

        // Text made only of spaces is refused: a toast appears and the screen stays open.
        text.setText("  ");
        share.findViewById(R.id.sina_share_sure).performClick();
        idle();
        assertEquals(share.getString(R.string.share_text_tishi), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());

        text.setText("Ran 5 km");
        share.findViewById(R.id.sina_share_sure).performClick();
        // Runs the main looper until it is empty, so the send result can post its notification and
        // finish the screen before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(share.getString(R.string.sina_weibo_sendsucceed), lastNotificationText(share));
        assertTrue(share.isFinishing());
    }

    @Test
    public void weChatMomentsShareNeedsWeChatInstalled() throws Exception {
        MainActivity home = openDeviceTab();
        share(home, R.id.share_wechar);
        // Without a package named com.tencent.mm the share shows the install prompt and posts no
        // notification.
        assertEquals(home.getString(R.string.weixin_no_install_my),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(lastNotificationText(home));

        // Installing a package of that name in the shadow package manager is enough for the app's
        // install check to pass on the second try.
        shadowOf(home.getPackageManager()).installPackage(packageInfo("com.tencent.mm"));
        share(home, R.id.share_wechar);
        assertEquals(home.getString(R.string.weixin_send_success), lastNotificationText(home));
    }

    private static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    /**
     * Returns the text of the notification with id 0, or null when none was posted, so a test can
     * tell "no notification" apart from a text.
     */
    private static String lastNotificationText(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
