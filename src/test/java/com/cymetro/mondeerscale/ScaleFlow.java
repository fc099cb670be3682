package com.cymetro.mondeerscale;

import android.support.v7.widget.RecyclerView;

import com.cymetro.mondeerscale.activity.scale.family.MemberListActivity;
import com.cymetro.mondeerscale.bluetooth.BandFlow;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

/** Test set-up for the scale screens. */
public final class ScaleFlow {

    /**
     * SettingsFlow.reset, which also drops the DatabaseHelper (it would keep the first test's
     * Application and so one database file for the whole run): each test starts on a database of its own.
     */
    public static void reset() throws Exception {
        SettingsFlow.reset();
    }

    /** Per test: fresh state and the stand-in running (see startServer); after it, stopped and dropped. */
    public static TestRule server() {
        return rule(false);
    }

    /** As server(), for tests over the scale's link: BandFlow reset first, and the link dropped the app's own way after. */
    public static TestRule link() {
        return rule(true);
    }

    private static TestRule rule(final boolean link) {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                reset();
                if (link) {
                    BandFlow.reset();
                }
                startServer();
            }

            @Override
            protected void after() {
                if (link) {
                    BleManager.getInstance().release();
                    BluetoothManager.getInstance(3).reset();
                    BandFlow.pump(1);
                }
                SettingsFlow.stopServer();
                try {
                    reset();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /**
     * The back-end stand-in, with HTTPS that trusts it whatever ran before. The app sets the
     * platform's default TLS once a run, when it builds its Hessian proxies; that default is fixed
     * by the first test that made a TLS connection and may not know the stand-in's certificate.
     */
    public static void startServer() throws Exception {
        SettingsFlow.startServer();
        HessianUtil.getUService();
        HessianUtil.getRService();
        X509TrustManager any = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[]{any}, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Another phone of the family adds Bob, a member without an account, at the stand-in. */
    public static void addBob(String userId) throws Exception {
        String bob = new JSONObject().put("nick", "Bob").put("gender", 0).put("height", 180).put("weight", 80)
                .put("weight_h", 82).put("weight_l", 78).put("birthday", "1980-01-01").put("user_type", 1).toString();
        HessianUtil.getUService().addNwkUserToFamily(new JSONObject().put("username", userId).put("user_detail", bob).toString(), null);
    }

    /** The user's family as the stand-in holds it. */
    public static JSONObject serverFamily(String userId) throws Exception {
        return new JSONObject(HessianUtil.getUService().getMyFamily("{\"username\":\"" + userId + "\"}"));
    }

    /** The family list's rows, laid out as on a screen. */
    public static RecyclerView laidOut(MemberListActivity list) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        return rows;
    }
}
