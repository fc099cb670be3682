/*
 * Relays phone notifications to a simulated band through two entry points, the notification
 * listener service and the accessibility service. setUp pairs the band through BandFlow, opens the
 * band's settings screen from the main list, ticks the email shake box and closes the screen so
 * the setting takes effect. Each test then feeds one notification and reads the last message the
 * band got. BandFlow.reset runs before and after each test so no band state passes from one test
 * to the next.
 */
package com.cymetro.mondeerscale.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.activity.WristBandConfiguration;
import com.cymetro.mondeerscale.bluetooth.BandFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.device.SimulatedWristband;

/** Phone notifications relayed to the connected band as mail notices. */
@RunWith(AppTestRunner.class)
public class SocialNotificationListenerServiceTest {
    private SimulatedWristband band;

    @Before
    public void setUp() throws Exception {
        BandFlow.reset();
        band = SimulatedWristband.install("K1", "C0:00:00:00:00:01");
        MainActivity main = BandFlow.startWithBand(band);
        // The email shake box on the band's settings screen switches relaying on when the screen closes.
        shadowOf((ListView) main.findViewById(R.id.lv)).performItemClick(1);
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<WristBandConfiguration> settings = Robolectric.buildActivity(WristBandConfiguration.class, open).setup();
        settings.get().findViewById(R.id.email_shake).performClick();
        // All three lifecycle steps run so the close that switches relaying on has happened before
        // any test body starts.
        settings.pause().stop().destroy();
    }

    @After
    public void tearDown() throws Exception {
        BandFlow.reset();
    }

    private static Notification notification() {
        return new Notification.Builder(RuntimeEnvironment.getApplication(), "chat").setContentTitle("hi").build();
    }

    @Test
    public void aChatNotificationReachesTheBand() {
        SocialNotificationListenerService listener = Robolectric.buildService(SocialNotificationListenerService.class).create().get();
        listener.onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 10001, 0,
                notification(), Process.myUserHandle(), null, System.currentTimeMillis()));
        // The band's messages are read only after BandFlow.pump(2), so the relayed notice has
        // reached the band when last is checked.
        BandFlow.pump(2);

        // A notification posted by the chat app's package arrives as a notice with code 10.
        assertTrue(band.last(113).text.startsWith("mail notice: code 10"));
    }

    @Test
    public void theAccessibilityPathFindsItsServiceAndRelaysMail() {
        Application app = RuntimeEnvironment.getApplication();
        // The check is false before the two secure settings below are written and true after.
        assertFalse(SocialAppAccessibilityService.isAccessibilityServiceEnabled(app));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The enabled list holds two colon-separated entries, so the check must find the app's
        // package/class entry behind another service's.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/other.app.Reader:" + app.getPackageName() + "/" + SocialAppAccessibilityService.class.getName());
        assertTrue(SocialAppAccessibilityService.isAccessibilityServiceEnabled(app));

        SocialAppAccessibilityService service = Robolectric.buildService(SocialAppAccessibilityService.class).create().get();
        AccessibilityEvent window = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        window.setPackageName("com.google.android.gm");
        service.onAccessibilityEvent(window);
        BandFlow.pump(2);
        assertNull("no notification, nothing relayed", band.last(113));

        AccessibilityEvent posted = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        posted.setPackageName("com.google.android.gm");
        // Only the notification-state event that carries a Notification as its parcelable data is
        // relayed, and the mail app's package gives code 11 where the chat app's gave 10.
        posted.setParcelableData(notification());
        service.onAccessibilityEvent(posted);
        BandFlow.pump(2);
        assertTrue(band.last(113).text.startsWith("mail notice: code 11"));
    }
}
