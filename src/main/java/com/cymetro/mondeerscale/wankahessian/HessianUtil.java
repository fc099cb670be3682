/*
 * Holds one lazily created Hessian proxy each for the record and user services, with URLs built
 * from the host, port and directory in AppConfig when the class loads. Each getter is
 * synchronized, so concurrent background tasks create a proxy only once. Before creating it, the
 * getter replaces the process-wide HTTPS socket factory and hostname verifier through HttpsUtil.
 */
package com.cymetro.mondeerscale.wankahessian;

import android.util.Log;

import com.caucho.hessian.client.HessianProxyFactory;
import com.cymetro.mondeerscale.AppConfig;

import java.net.MalformedURLException;

import javax.net.ssl.HttpsURLConnection;

public class HessianUtil {
    private static RService rService;
    private static UService uService;

    public final static String userServiceURL = "https://" + AppConfig.getServerHost() + ":" + AppConfig.getHessianPort() + "/"
            + AppConfig.getSportServiceDir() + "/spsservice/uservice";// uservice
    public final static String recordServiceURL = "https://" + AppConfig.getServerHost() + ":" + AppConfig.getHessianPort() + "/"
            + AppConfig.getSportServiceDir() + "/spsservice/rservice";// rservice
    /**
     * One factory is shared by both proxies.
     */
    private static HessianProxyFactory factory;

    static {
        factory = new HessianProxyFactory();
    }

    /**
     * If creation throws, the exception is printed and null is returned; the field stays null, so
     * the next call tries again.
     */
    public static synchronized RService getRService() {
        if (rService == null) {
            try {
                HttpsUtil.trustAllHttpsCertificates();
                HttpsURLConnection.setDefaultHostnameVerifier(new HttpsUtil().hv);
                rService = (RService) factory.create(RService.class, recordServiceURL, RService.class.getClassLoader());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        Log.d("luo", "url_luo = " + recordServiceURL);
        return rService;
    }

    /**
     * Same steps as getRService, against userServiceURL.
     */
    public static synchronized UService getUService() {
        if (uService == null) {
            try {
                HttpsUtil.trustAllHttpsCertificates();
                HttpsURLConnection.setDefaultHostnameVerifier(new HttpsUtil().hv);
                uService = (UService) factory.create(UService.class, userServiceURL, UService.class.getClassLoader());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        Log.d("luo", "url_luo = " + userServiceURL);
        return uService;
    }
}
