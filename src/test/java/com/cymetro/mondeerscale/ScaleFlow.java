package com.cymetro.mondeerscale;

import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.lang.reflect.Field;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** Test set-up for the scale screens. */
public final class ScaleFlow {

    /**
     * SettingsFlow.reset, and DatabaseHelper dropped too: it keeps the first test's Application and
     * so one database file (families, members, readings) for the whole run, and the app has no
     * means to drop it. Each test then starts on a database of its own.
     */
    public static void reset() throws Exception {
        SettingsFlow.reset();
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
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
}
