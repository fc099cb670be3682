/*
 * Checks how the back-end server address is configured. ServerConfig accepts only a trimmed
 * "host:port/folder" string, gives an https description for it, and throws
 * IllegalArgumentException for any other form. The second test drives DebugActivity's preference
 * UI the way a developer would: it opens the custom-server preference, types an entry and
 * confirms. It then calls AppConfig's private readServerConfig through reflection, because
 * AppConfig's own fields are filled only once, when the class loads.
 */
package com.cymetro.mondeerscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.cymetro.mondeerscale.activity.setting.DebugActivity;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AppConfigTest {

    @Test
    public void serverConfigAcceptsOnlyHostPortFolder() {
        // Surrounding spaces are trimmed before parsing.
        AppConfig.ServerConfig config = new AppConfig.ServerConfig(" 10.0.2.2:9443/Sports ");
        assertEquals("https://10.0.2.2:9443/Sports", config.getDescription());
        assertEquals("10.0.2.2:9443/Sports", config.toString());

        // Rejected forms: no port or folder, an empty host, no folder, an empty folder, a folder
        // with two segments, and a port that is not a number.
        for (String bad : new String[]{"10.0.2.2", ":9443/Sports", "host:9443", "host:9443/",
                "host:9443/a/b", "host:port/Sports"}) {
            try {
                new AppConfig.ServerConfig(bad);
                // The bad string is the failure message, so the entry that was wrongly accepted is
                // named in the report.
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }

        // Both URL builders (BasicAPI's and HessianTask's) point at the same default server.
        assertEquals("https://127.0.0.1:8443/SportsService/spsservice/uservice", AppConfig.userServiceUrl);
        // HessianUtil's URLs are checked for equality with AppConfig's, so both clients reach the
        // same server.
        assertEquals(AppConfig.userServiceUrl, HessianUtil.userServiceURL);
        assertEquals(AppConfig.recordServiceUrl, HessianUtil.recordServiceURL);
    }

    /** Taps the custom-server preference, types {@code text} and confirms, as a developer would. */
    private static void enterCustomServer(PreferenceFragment debug, String text) throws Exception {
        EditTextPreference pref = (EditTextPreference) debug.findPreference(
                debug.getString(R.string.pref_key_custom_service));
        // Reached through reflection. Invoking it opens the preference's edit dialog, as a tap on
        // the preference would.
        Method click = android.preference.Preference.class.getMethod("performClick", PreferenceScreen.class);
        click.invoke(pref, debug.getPreferenceScreen());
        pref.getEditText().setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's queue lets posted work, such as the refusal toast, happen
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What AppConfig will use at the next start (it reads the setting once, at class load). */
    private static String serverAtNextStart() throws Exception {
        // The method is private and static, so it is made accessible and invoked with a null
        // receiver.
        Method read = AppConfig.class.getDeclaredMethod("readServerConfig");
        read.setAccessible(true);
        // toString gives the same "host:port/folder" form that ServerConfig's own test checks.
        return read.invoke(null).toString();
    }

    @Test
    public void customServerFromDebugScreenIsWhatAppConfigReads() throws Exception {
        DebugActivity screen = Robolectric.buildActivity(DebugActivity.class).setup().get();
        PreferenceFragment debug = (PreferenceFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content);
        String key = screen.getString(R.string.pref_key_custom_service);

        enterCustomServer(debug, "192.168.1.20:9443/Sports");
        assertEquals("192.168.1.20:9443/Sports",
                PreferenceManager.getDefaultSharedPreferences(screen).getString(key, null));
        // The saved preference and AppConfig's reading of it agree on the new server.
        assertEquals("192.168.1.20:9443/Sports", serverAtNextStart());

        // A malformed server is refused and the previous one stays.
        enterCustomServer(debug, "192.168.1.20");
        // The refusal is shown as a toast that ends with the rejected entry, and the stored value
        // is left as it was.
        assertEquals("格式错误: 192.168.1.20", ShadowToast.getTextOfLatestToast());
        assertEquals("192.168.1.20:9443/Sports", serverAtNextStart());

        // Clearing it goes back to the default server.
        enterCustomServer(debug, "");
        // An empty entry gives the default host and port that userServiceUrl is built on.
        assertEquals("127.0.0.1:8443/SportsService", serverAtNextStart());
    }
}
