package com.cymetro.mondeerscale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The README's start command: runs the app from its launcher activity, with the back-end stand-in,
 * and prints the screen it reaches. Not a test (surefire's default run skips it):
 * {@code mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        SettingsFlow.startServer();
        try {
            App app = App.getInstance();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // The first matching launcher activity is taken; with none, get(0) throws
            // IndexOutOfBoundsException.
            ActivityInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
            // The intent names the launcher class explicitly, so open can load it by name.
            Activity screen = open(new Intent(main).setClassName(launcher.packageName, launcher.name));
            for (int second = 0; second < 5; second++) {
                // idleFor moves Robolectric's clock forward, so work posted with a delay, such as
                // a splash screen's timer, runs within the five seconds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Intent next;
                // All starts queued by the current screen are read in turn. Intents with no
                // component are skipped, because open needs a class name.
                while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null) {
                        // From here on, only starts made by the newly opened screen are read.
                        screen = open(next);
                    }
                }
            }
            List<String> texts = new ArrayList<>();
            collectTexts(screen.getWindow().getDecorView(), texts);
            System.out.println("[app] screen: " + screen.getClass().getName());
            System.out.println("[app] title: " + screen.getTitle());
            if (texts.isEmpty()) {
                System.out.println("[app] text: (none shown)");
            }
            for (String text : texts) {
                System.out.println("[app] text: " + text);
            }
        } finally {
            SettingsFlow.stopServer();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class is loaded by the component's name, and the cast to an Activity class is
        // unchecked.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The intent is passed on, so its extras reach the new screen.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts (or, for empty fields, the hints) of the shown views, in layout order. */
    private static void collectTexts(View view, List<String> texts) {
        // isShown is false if the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead. For example, an empty password field prints
            // its hint text.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        // Children are visited depth first in child order, which gives the layout order of the
        // texts.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
