package com.cymetro.mondeerscale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.activity.LaunchActivity;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import org.robolectric.Robolectric;

/** Walks the app from its start the way a user does: screens open from the intents they send. */
public final class SettingsFlow {
    private static final Locale START_LOCALE = Locale.getDefault();

    /**
     * Robolectric gives each test a fresh App but keeps static fields: SettingsStore would keep the
     * preferences of an earlier test's App, and the app has no means to drop it, so it is dropped
     * here. The language screens also change the process locale; the database is closed.
     */
    public static void reset() throws Exception {
        Field instance = SettingsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Locale.setDefault(START_LOCALE);
        DatabaseHelper.close();
    }

    /** Splash with a logged-in user, then the scale home it opens. */
    public static ElectronicScaleActivity startLoggedIn() {
        SettingsStore store = SettingsStore.getInstance();
        store.setLaunchShow(false);
        store.setLoginUserId("20001");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle();
        return next(launch, ElectronicScaleActivity.class);
    }

    /** Clicks the view and opens the screen the click started, which must be of the given class. */
    public static <T extends Activity> T click(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        idle();
        return next(from, expected);
    }

    /** Opens the screen the activity started last, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
