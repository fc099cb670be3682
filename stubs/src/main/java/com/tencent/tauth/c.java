// Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth), which is not served.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ Connect SDK's session object (Tencent), under the obfuscated name c the app
 * uses. It needs no QQ app: a login reports one fixed signed-in user on the main thread.
 */
public class c {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private c(String appId) {
        this.appId = appId;
    }

    public static c createInstance(String appId, Context context) {
        return new c(appId);
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
    }

    /**
     * Whether the session holds an unexpired token.
     */
    public boolean e() {
        return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    /**
     * Logs out.
     */
    public void a(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    /**
     * Logs in from an activity.
     */
    public void a(Activity activity, String scope, b listener) {
        login(listener);
    }

    /**
     * Logs in from a fragment.
     */
    public void a(Fragment fragment, String scope, b listener) {
        login(listener);
    }

    private void login(final b listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.a(new JSONObject()
                            .put("ret", 0)
                            .put("openid", "STANDIN0000000000000000000000001")
                            .put("access_token", "STANDIN00000000000000000000000001")
                            .put("expires_in", 7776000));
                } catch (JSONException e) {
                    listener.a(new d(-1, e.getMessage(), null));
                }
            }
        });
    }
}
