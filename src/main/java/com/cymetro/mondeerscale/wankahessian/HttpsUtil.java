/*
 * Sets process-wide HTTPS defaults for HttpsURLConnection and provides a hostname verifier that
 * logs each check. HessianUtil calls trustAllHttpsCertificates and installs hv before it creates a
 * proxy, and main builds a UService proxy with the same steps outside the app.
 */
package com.cymetro.mondeerscale.wankahessian;

import com.caucho.hessian.client.HessianProxyFactory;

import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpsUtil {
    public static void main(String[] args) throws MalformedURLException, KeyManagementException,
            NoSuchAlgorithmException {
        String url = "https://203.0.113.10:8443/SportsService/spsservice/uservice";// uservice
        HessianProxyFactory factory = new HessianProxyFactory();
        HttpsUtil httpsUtil = new HttpsUtil();
        trustAllHttpsCertificates();
        HttpsURLConnection.setDefaultHostnameVerifier(httpsUtil.hv);
        UService userService = (UService) factory.create(UService.class, url);
    }

    /**
     * Captured when the class loads, which in HessianUtil happens before hv is installed as the
     * default, so hv delegates to the platform's original verifier. Reading the default inside
     * verify would return hv itself and recurse.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public HostnameVerifier hv = new HostnameVerifier() {
        public boolean verify(String urlHostName, SSLSession session) {
            // Prints both host names to standard output and returns the platform verifier's
            // verdict unchanged.
            System.out.println("Warning: URL Host: " + urlHostName + " vs. " + session.getPeerHost());
            return PLATFORM_HOSTNAME_VERIFIER.verify(urlHostName, session);
        }
    };

    static class TrustAllManager implements X509TrustManager, TrustManager {
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public boolean isServerTrusted(X509Certificate[] certs) {
            return true;
        }

        public boolean isClientTrusted(X509Certificate[] certs) {
            return true;
        }
    }

    public static void trustAllHttpsCertificates() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sc = SSLContext.getInstance("SSL");
        // Null key managers, trust managers and random source make the context use the provider's
        // defaults. The resulting factory becomes the default for every later HttpsURLConnection
        // in the process.
        sc.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }
}
