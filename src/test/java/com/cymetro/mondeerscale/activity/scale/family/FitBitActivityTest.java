package com.cymetro.mondeerscale.activity.scale.family;

import static com.cymetro.mondeerscale.SettingsFlow.await;
import static com.cymetro.mondeerscale.SettingsFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.ScaleFlow;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.setting.SetsAboutActivity;
import com.cymetro.mondeerscale.bluetooth.BandFlow;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendServer;
import stubs.device.SimulatedScale;

/**
 * Linking Fitbit from the settings hub (the browser sign-in and its redirect back into the app),
 * the weighings the scale sends then going to Fitbit, and the unlink. The app's own Fitbit URLs
 * reach the back-end stand-in through the test JVM's hosts file (pom.xml's surefire argLine).
 */
@RunWith(AppTestRunner.class)
public class FitBitActivityTest {

    @Rule
    public final TestRule link = ScaleFlow.link();

    /** What the browser does with the app's sign-in page (api/www.fitbit.com is the stand-in here). */
    private static String signInRedirect(Uri page) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(page.toString()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    private static List<String> fitbitRequests(int count) throws InterruptedException {
        await(() -> BackendServer.outsideRequests().size() >= count);
        return BackendServer.outsideRequests();
    }

    @Test
    public void linkSignsInThroughTheBrowserThenWeighingsGoToFitbitUntilUnlinked() throws Exception {
        SimulatedScale scale = SimulatedScale.install("SCALE", "C0:00:00:00:00:03");
        scale.setFamilyId(FamilyStore.getCurrentFamily().getFamilyId());
        SettingsStore.getInstance().setBluetoothAddress(3, scale.getAddress());
        // A browser is installed.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);

        SetsAboutActivity hub = click(SettingsFlow.startLoggedIn(), R.id.base_left_imagebtn, SetsAboutActivity.class);
        BandFlow.pump(20);
        // Not linked yet: a weighing stays on the phone.
        scale.weigh(80.2);
        BandFlow.pump(3);
        hub.findViewById(R.id.ll_fit_bit).performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        ActivityController<FitBitActivity> controller = Robolectric.buildActivity(FitBitActivity.class, open).setup();
        FitBitActivity fitbit = controller.get();
        assertFalse(fitbit.findViewById(R.id.btn_fitbit_switch).isSelected());

        fitbit.findViewById(R.id.btn_fitbit_switch).performClick();
        Intent page = shadowOf(fitbit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("www.fitbit.com", page.getData().getHost());
        assertEquals("weight", page.getData().getQueryParameter("scope"));

        // The sign-in page sends the browser back to the app with the token in the fragment.
        controller.pause().stop();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(signInRedirect(page.getData())))).start().resume();
        SettingsStore store = SettingsStore.getInstance();
        assertEquals("token-STANDIN", store.getFitBitToken());
        assertEquals("STANDIN", store.getFitBitUserId());
        assertTrue(store.isFitBit());
        assertTrue(fitbit.findViewById(R.id.btn_fitbit_switch).isSelected());
        // A later visit from the hub keeps the link.
        FitBitActivity again = Robolectric.buildActivity(FitBitActivity.class, open).setup().get();
        assertTrue(again.findViewById(R.id.btn_fitbit_switch).isSelected());
        assertEquals(1, BackendServer.outsideRequests().size());

        // The next weighing goes to Fitbit as a weight log and a fat log of today.
        Calendar now = Calendar.getInstance();
        String today = "date=" + now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
                + now.get(Calendar.DAY_OF_MONTH) + "&time=";
        scale.weigh(72.4);
        BandFlow.pump(3);
        List<String> sent = fitbitRequests(3).subList(1, 3);
        assertTrue(sent.toString(), sent.stream().anyMatch(s -> s.startsWith("POST /1/user/STANDIN/body/log/weight.json weight=72.4&" + today)));
        assertTrue(sent.toString(), sent.stream().anyMatch(s -> s.startsWith("POST /1/user/STANDIN/body/log/fat.json fat=21.5&" + today)));

        // Unlinking revokes the token.
        again.findViewById(R.id.btn_fitbit_switch).performClick();
        assertFalse(store.isFitBit());
        assertEquals("GET /oauth2/revoke token=token-STANDIN", fitbitRequests(4).get(3));
    }
}
