package com.cymetro.mondeerscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cymetro.mondeerscale.XMPP.XmppConnectionService;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.activity.LaunchActivity;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.activity.setting.ChooseMainModeActivity;
import com.cymetro.mondeerscale.activity.setting.SetsAboutActivity;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendServer;

/** Walks the app from its start the way a user does: screens open from the intents they send. */
public final class SettingsFlow {
    /**
     * Per test, for the stores' own tests: a user of its own logged in, so that its rows stay apart
     * (SettingsStore and DatabaseHelper keep the first test's Application and database file for the
     * whole run); after it, logged out (later tests expect nobody logged in) and the database closed.
     */
    public static final class OwnUser extends ExternalResource {
        private static int nextUser = 21000;
        private int id;

        public int id() {
            return id;
        }

        @Override
        protected void before() {
            id = nextUser++;
            SettingsStore.getInstance().clearLoginInfo();
            SettingsStore.getInstance().setLoginUserId(String.valueOf(id));
        }

        @Override
        protected void after() {
            SettingsStore.getInstance().clearLoginInfo();
            DatabaseHelper.close();
        }
    }

    /**
     * Per test: fresh app state and the stand-in running; after it, the screens opened through
     * {@link #open} are closed (which stops their countdown timers), the stand-in stopped, the state dropped.
     */
    public static class Session extends ExternalResource {
        private final List<ActivityController<?>> opened = new ArrayList<>();

        @Override
        protected void before() throws Throwable {
            reset();
            startServer();
        }

        public <T extends Activity> T open(Class<T> cls, Intent intent) {
            ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
            opened.add(screen);
            return screen.get();
        }

        @Override
        protected void after() {
            for (ActivityController<?> screen : opened) {
                screen.pause().stop().destroy();
            }
            stopServer();
            try {
                reset();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final Locale START_LOCALE = Locale.getDefault();
    private static SSLSocketFactory platformTls;

    /**
     * Robolectric gives each test a fresh App but keeps static fields: SettingsStore would keep the
     * preferences of an earlier test's App, and the app has no means to drop it, so it is dropped
     * here. The language screens also change the process locale. DatabaseHelper.close() keeps the
     * helper with an earlier test's App, and so its database file: it is dropped the same way.
     */
    public static void reset() throws Exception {
        Field instance = SettingsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Locale.setDefault(START_LOCALE);
        DatabaseHelper.close();
        Field database = DatabaseHelper.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
    }

    /** Splash with a logged-in user, then the scale home it opens. */
    public static ElectronicScaleActivity startLoggedIn() {
        SettingsStore store = SettingsStore.getInstance();
        store.setLaunchShow(false);
        if (!App.isLoggedIn()) {
            store.setLoginUserId("20001");
        }
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle();
        // Robolectric lists the services that screens bound (the login screen binds XMPP) as started.
        shadowOf(launch).clearStartedServices();
        ElectronicScaleActivity home = next(launch, ElectronicScaleActivity.class);
        // Android creates the XMPP service that the home starts; it logs in with a stored password.
        Intent xmpp = shadowOf(home).getNextStartedService();
        if (xmpp != null) {
            Robolectric.buildService(XmppConnectionService.class, xmpp).create().startCommand(0, 1);
        }
        return home;
    }

    /**
     * From the scale home: its left button opens the settings hub, the hub's home-mode row opens
     * ChooseMainModeActivity, and the given row there (R.id.ll_phone_mode_setting_main_activity for
     * the GPS tab, R.id.ll_wristband_mode_setting_main_activity for the device tab) opens MainActivity.
     */
    public static ActivityController<MainActivity> openMain(ElectronicScaleActivity home, int modeRow) {
        SetsAboutActivity hub = click(home, R.id.base_left_imagebtn, SetsAboutActivity.class);
        ChooseMainModeActivity modes = click(hub, R.id.choose_main_mode_llayout, ChooseMainModeActivity.class);
        modes.findViewById(modeRow).performClick();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(modes).getNextStartedActivity()).setup();
    }

    /** Clicks the view and opens the screen the click started, which must be of the given class. */
    public static <T extends Activity> T click(Activity from, int viewId, Class<T> expected) {
        assertTrue("a user sees the control", from.findViewById(viewId).isShown());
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

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the back-end stand-in, with HTTPS trusting its certificate, as the app's server. */
    public static void startServer() throws Exception {
        BackendServer.trustInThisJvm();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            trusted.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // The app's first Hessian proxy replaces the default socket factory (HttpsUtil) with one whose
        // platform trust may predate trustInThisJvm; built here, before the stand-in's factory is set.
        HessianUtil.getUService();
        HessianUtil.getRService();
        platformTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Another run on this machine may hold the stand-in's ports for a while.
        for (int i = 0; i < 300 && !portFree(BackendServer.DEFAULT_PORT); i++) {
            Thread.sleep(1000);
        }
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    private static boolean portFree(int port) {
        try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void stopServer() {
        BackendServer.stop();
        if (platformTls != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(platformTls);
        }
    }

    /** A user the back-end stand-in knows (signed in through a third-party id), logged in on the app. */
    public static String loginNewUser(String thirdId) throws Exception {
        String profile = HessianUtil.getUService().loginThird("{\"id\":\"" + thirdId + "\"}");
        String userId = new JSONObject(profile).getString("username");
        SettingsStore.getInstance().setLoginUserId(userId);
        return userId;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
