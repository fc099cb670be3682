package com.cymetro.mondeerscale.net.qq;

import android.app.Activity;
import android.text.TextUtils;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.net.http.RequestParams;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's one QQ session. It starts from the login reply kept in SettingsStore, so a login
 * survives a restart until its token expires.
 */
public class QqAuthManager {
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    private static QqAuthManager instance;

    private final Tencent tencent;

    private QqAuthManager() {
        tencent = Tencent.createInstance(APP_ID, App.getInstance());
        restoreLogin(tencent, SettingsStore.getInstance().getQQHealthLoginInfo());
    }

    public static synchronized QqAuthManager getInstance() {
        if (instance == null) {
            instance = new QqAuthManager();
        }
        return instance;
    }

    public static Tencent getTencent() {
        return getInstance().tencent;
    }

    /**
     * Puts openid and access token of a login reply into the session. An empty or unreadable
     * reply leaves the session as it is.
     */
    public static void restoreLogin(Tencent tencent, String loginJson) {
        if (TextUtils.isEmpty(loginJson)) {
            return;
        }
        try {
            JSONObject login = new JSONObject(loginJson);
            tencent.setOpenId(login.getString("openid"));
            // A saved reply carries the token's end (expires_time, ms), so after a restart the
            // token keeps the time it had left instead of expires_in counted anew.
            String expiresIn = login.has("expires_time")
                    ? String.valueOf((login.getLong("expires_time") - System.currentTimeMillis()) / 1000)
                    : login.getString("expires_in");
            tencent.setAccessToken(login.getString("access_token"), expiresIn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Puts a new login reply into the session and keeps it, with the token's end, in SettingsStore. */
    public static void saveAccessToken(QqAuthManager manager, String loginJson) {
        restoreLogin(manager.tencent, loginJson);
        try {
            JSONObject login = new JSONObject(loginJson);
            login.put("expires_time", System.currentTimeMillis() + login.getLong("expires_in") * 1000);
            SettingsStore.getInstance().setQQHealthLoginInfo(login.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        tencent.login(activity, scope, listener);
    }

    public boolean isLoggedIn() {
        return tencent.isSessionValid();
    }

    /**
     * The params that identify the app and the user to the QQ open API.
     */
    public RequestParams authParams() {
        return new RequestParams()
                .put("access_token", tencent.getAccessToken())
                .put("oauth_consumer_key", tencent.getAppId())
                .put("openid", tencent.getOpenId())
                .put("pf", "qqconnect");
    }
}
