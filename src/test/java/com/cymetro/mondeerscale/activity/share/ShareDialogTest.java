package com.cymetro.mondeerscale.activity.share;

import static com.cymetro.mondeerscale.SettingsFlow.idle;
import static com.cymetro.mondeerscale.SettingsFlow.next;
import static com.cymetro.mondeerscale.SettingsFlow.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShareDialogTest {

    @Before
    @After
    public void reset() throws Exception {
        SettingsFlow.reset();
    }

    /**
     * The share buttons ask the screen for the content (the screens upload a photo first), then
     * ShareDialog hands it to the platform: Sina through ShareActivity, WeChat Moments at once.
     */
    private static ShareDialog openDialog(ElectronicScaleActivity home) {
        final ShareDialog dialog = new ShareDialog(home);
        dialog.setListener(() -> dialog.share("My day", "http://127.0.0.1/share/1.png", null));
        dialog.show();
        return dialog;
    }

    @Test
    public void sinaShareIsSentFromShareActivityAndReported() {
        ElectronicScaleActivity home = startLoggedIn();
        openDialog(home).findViewById(R.id.share_sina).performClick();
        ShareActivity share = next(home, ShareActivity.class);
        assertEquals(share.getString(R.string.share_sina), ((TextView) share.findViewById(R.id.titleView)).getText().toString());
        EditText text = share.findViewById(R.id.et_share_text);
        assertEquals("My day", text.getText().toString());

        text.setText("  ");
        share.findViewById(R.id.sina_share_sure).performClick();
        idle();
        assertEquals(share.getString(R.string.share_text_tishi), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());

        text.setText("Ran 5 km");
        share.findViewById(R.id.sina_share_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(share.getString(R.string.sina_weibo_sendsucceed), lastNotificationText(share));
        assertTrue(share.isFinishing());
    }

    @Test
    public void weChatMomentsShareNeedsWeChatInstalled() {
        ElectronicScaleActivity home = startLoggedIn();
        openDialog(home).findViewById(R.id.share_wechar).performClick();
        assertEquals(home.getString(R.string.weixin_no_install_my),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(lastNotificationText(home));

        shadowOf(home.getPackageManager()).installPackage(packageInfo("com.tencent.mm"));
        openDialog(home).findViewById(R.id.share_wechar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.weixin_send_success), lastNotificationText(home));
    }

    private static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    private static String lastNotificationText(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
