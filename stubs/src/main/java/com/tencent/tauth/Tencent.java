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
 * Stand-in for the QQ Connect SDK's session object. It needs no QQ app: a login reports one fixed
 * signed-in user on the main thread.
 */
public class Tencent {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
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
    public boolean isSessionValid() {
        return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    /**
     * Logs out.
     */
    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    /**
     * Logs in from an activity.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        login(listener);
    }

    /**
     * Logs in from a fragment.
     */
    public void login(Fragment fragment, String scope, IUiListener listener) {
        login(listener);
    }

    private void login(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(new JSONObject()
                            .put("ret", 0)
                            .put("openid", "STANDIN0000000000000000000000001")
                            .put("access_token", "STANDIN00000000000000000000000001")
                            .put("expires_in", 7776000));
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
