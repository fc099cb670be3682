package com.cymetro.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.ForgetPasswordActivity;
import com.cymetro.mondeerscale.activity.setting.FeedbackActivity;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/**
 * HessianTask calls the named service method by reflection and hands the reply to the screen's
 * handler under what = methodName.hashCode(). AppConfig's default server is 127.0.0.1:8443: the
 * back-end stand-in when a test starts it, nobody otherwise (then the reply is "time_out").
 */
@RunWith(AppTestRunner.class)
public class HessianTaskTest {

    /** Lets the AsyncTask finish on its worker thread and runs its reply on the main looper. */
    private static void awaitToast() throws InterruptedException {
        // Robolectric's clock is frozen, so the wait is counted in rounds (at most 30 s).
        for (int i = 0; i < 1500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Makes HTTPS trust the stand-in's certificate; returns the factory to put back. */
    private static SSLSocketFactory trustStandIn() throws Exception {
        BackendServer.trustInThisJvm();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            trusted.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        SSLSocketFactory platformTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return platformTls;
    }

    @Test
    public void serverReplyReachesTheScreenHandler() throws Exception {
        SSLSocketFactory platformTls = trustStandIn();
        BackendServer.start(BackendServer.DEFAULT_PORT);
        try {
            // BaseSupportActivity: findpswByEmail answers "2" for an address with no account.
            ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
            ((EditText) reset.findViewById(R.id.user_name_edt_forgetPwd)).setText("nobody@example.com");
            reset.findViewById(R.id.sent_code_layout_forgetPwd).performClick();
            awaitToast();
            assertEquals(reset.getString(R.string.email_cot_register), ShadowToast.getTextOfLatestToast());

            // BaseActivity: addUserIdea answers "300" for the guest id (no such user).
            SettingsStore.getInstance().clearLoginInfo();
            ShadowToast.reset();
            FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            ((EditText) ((ViewGroup) feedback.findViewById(R.id.text)).getChildAt(0)).setText("Hello");
            feedback.findViewById(R.id.base_right_btn).performClick();
            awaitToast();
            assertEquals(feedback.getString(R.string.wanka_307), ShadowToast.getTextOfLatestToast());
        } finally {
            BackendServer.stop();
            HttpsURLConnection.setDefaultSSLSocketFactory(platformTls);
        }
    }

    @Test
    public void supportScreenHandlerGetsTimeOutUnderMethodHash() throws Exception {
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.user_name_edt_forgetPwd)).setText("someone@example.com");
        screen.findViewById(R.id.sent_code_layout_forgetPwd).performClick();
        assertTrue(screen.myProgressDialog.isShowing());

        awaitToast();
        // The screen's own handler turned "findpswByEmail" + "time_out" into its time-out text;
        // BaseSupportActivity adds no toast of its own (showTimeoutTip is off).
        assertEquals(screen.getString(R.string.time_out), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(screen.myProgressDialog.isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void baseScreenToastsDisconnectAndRestoresRightButton() throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ViewGroup content = screen.findViewById(R.id.text);
        ((EditText) content.getChildAt(0)).setText("The scale is great");
        screen.findViewById(R.id.base_right_btn).performClick();
        // While the call runs the right button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.base_right_btn).getVisibility());

        awaitToast();
        assertEquals(screen.getString(R.string.internet_disconnect), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.myProgressDialog.isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.base_right_btn).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
