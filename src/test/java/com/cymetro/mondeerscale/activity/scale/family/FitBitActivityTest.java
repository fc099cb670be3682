package com.cymetro.mondeerscale.activity.scale.family;

import static com.cymetro.mondeerscale.SettingsFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.ScaleFlow;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.setting.SetsAboutActivity;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendServer;

/** Linking Fitbit from the settings hub: the browser sign-in and its redirect back into the app. */
@RunWith(AppTestRunner.class)
public class FitBitActivityTest {

    @Before
    public void setUp() throws Exception {
        ScaleFlow.reset();
        ScaleFlow.startServer();
    }

    @After
    public void tearDown() throws Exception {
        SettingsFlow.stopServer();
        ScaleFlow.reset();
    }

    /** What the browser does with the sign-in page: the stand-in's answer is a redirect. */
    private static String signInRedirect(Uri page) throws Exception {
        URL standIn = new URL("https://127.0.0.1:" + BackendServer.DEFAULT_PORT + page.getPath() + "?" + page.getEncodedQuery());
        HttpURLConnection c = (HttpURLConnection) standIn.openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    @Test
    public void switchSignsInThroughTheBrowserAndKeepsTheToken() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A browser is installed.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);

        SetsAboutActivity hub = click(SettingsFlow.startLoggedIn(), R.id.base_left_imagebtn, SetsAboutActivity.class);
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
        assertTrue(store.isFitBit());
    }
}
