/*
 * Drives the splash screen to see which screen it opens from the stored settings. With launch-show
 * set it opens the guide; with the flag cleared and no login it opens the login screen; with a
 * stored user id it opens the scale home. nextScreen builds a fresh splash for each case, checks
 * its version label and advances the clock one second before reading the started intent. A second
 * test starts the splash with "qqhealth" extras and checks that they are passed on.
 */
package com.cymetro.mondeerscale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class LaunchActivityTest {

    @Before
    @After
    public void reset() throws Exception {
        SettingsFlow.reset();
    }

    /**
     * A new LaunchActivity is built on each call, so settings changed between calls take effect on
     * the next splash.
     */
    private static String nextScreen() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) launch.findViewById(R.id.tv_version)).getText().toString());
        // Advancing the main looper's clock by one second lets the splash's delayed hand-off run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(launch).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void splashLeadsToGuideThenLoginOrScaleHome() {
        SettingsStore store = SettingsStore.getInstance();
        store.setLaunchShow(true);
        store.clearLoginInfo();
        assertEquals(GuidePageActivity.class.getName(), nextScreen());

        store.setLaunchShow(false);
        assertEquals(LoginAcitivty.class.getName(), nextScreen());

        store.setLoginUserId("20001");
        assertEquals(ElectronicScaleActivity.class.getName(), nextScreen());
        // Clears the user id so a logged-in state is not left for the next test.
        store.clearLoginInfo();
    }

    @Test
    public void qqHealthStartHandsItsExtrasToTheNextScreen() {
        SettingsStore store = SettingsStore.getInstance();
        store.setLaunchShow(false);
        store.setLoginUserId("20001");
        Intent fromQq = new Intent().putExtra("from", "qqhealth").putExtra("openid", "qq-user-1");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, fromQq).setup().get();
        // The started intent is read right after setup, without advancing the clock, so with these
        // extras the hand-off is not delayed.
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(ElectronicScaleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("qq-user-1", next.getStringExtra("openid"));
        assertEquals("qqhealth", next.getStringExtra("from"));
        // After handing off, the splash finishes itself.
        assertTrue(launch.isFinishing());
    }
}
