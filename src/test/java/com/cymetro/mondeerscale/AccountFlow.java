package com.cymetro.mondeerscale;

import static com.cymetro.mondeerscale.SettingsFlow.await;
import static com.cymetro.mondeerscale.SettingsFlow.idle;
import static com.cymetro.mondeerscale.SettingsFlow.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cymetro.mondeerscale.activity.LaunchActivity;
import com.cymetro.mondeerscale.activity.LoginAcitivty;
import com.cymetro.mondeerscale.httphessian.BasicApiImpl;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Accounts at the back-end stand-in, made through the app's own client, and the login screen. */
public final class AccountFlow {

    /** An e-mail account, registered the way the e-mail registration screens do. */
    public static void registerEmail(String email, String password) throws Exception {
        assertEquals("false", BasicApiImpl.checkEmail(new JSONObject().put("email", email).toString()));
        assertEquals("1", BasicApiImpl.regist(new JSONObject().put("email", email).put("password", password)
                .put("code", BackendServer.lastCode(email)).toString(), null));
    }

    /** A phone account, registered the way the phone registration screens do. */
    public static void registerPhone(String phone, String password) throws Exception {
        assertEquals("1", BasicApiImpl.checkPhone(phone));
        assertEquals("1", BasicApiImpl.checkPhoneCode(phone, BackendServer.lastCode(phone)));
        assertEquals("1", BasicApiImpl.regist(new JSONObject().put("phoneNumber", phone)
                .put("password", password).toString(), null));
    }

    /** The profile the stand-in answers a login with. */
    public static JSONObject profile(String account, String password) throws Exception {
        return new JSONObject(HessianUtil.getUService().login(
                new JSONObject().put("account", account).put("password", password).toString()));
    }

    /** Stores a weight in the account's profile at the stand-in. */
    public static void setWeight(String account, String password, int kg) throws Exception {
        Map<String, Object> change = new HashMap<>();
        change.put("username", profile(account, password).getString("username"));
        change.put("weight", kg);
        assertEquals("1", HessianUtil.getUService().updateUserInfo(change, null));
    }

    /** The app's start while nobody is logged in: the splash, then the login screen. */
    public static LoginAcitivty openLogin() {
        SettingsStore.getInstance().clearLoginInfo();
        SettingsStore.getInstance().setLaunchShow(false);
        // Storage was granted before, so the screen asks for nothing.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle();
        return next(launch, LoginAcitivty.class);
    }

    /** Types the account and password and presses login. */
    public static void login(LoginAcitivty login, String account, String password) {
        type(login, R.id.user_name_edt, account);
        type(login, R.id.user_pass_word_edt, password);
        login.findViewById(R.id.user_login_layout).performClick();
    }

    /** Types the text into the screen's field. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for the background requests until the screen opens another one, and returns it. */
    public static Intent started(Activity from) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the background requests until the screen shows the toast. */
    public static void toast(int text) throws Exception {
        await(() -> App.getInstance().getString(text).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }
}
