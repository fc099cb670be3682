/*
 * Exercises the login screen against the stub backend through AccountFlow helpers. An email login
 * for a new profile saves the user, pulls the family and opens the SetSex wizard. A phone login
 * for a user with a stored weight opens the scale home instead. Invalid input, a bad reply and a
 * stopped server each keep the login screen with their own toast. Facebook and Twitter sign-ins
 * create separate local users. The Session rule wraps each test with setup and teardown.
 */
package com.cymetro.mondeerscale.activity;

import static com.cymetro.mondeerscale.AccountFlow.login;
import static com.cymetro.mondeerscale.AccountFlow.openLogin;
import static com.cymetro.mondeerscale.AccountFlow.started;
import static com.cymetro.mondeerscale.AccountFlow.toast;
import static com.cymetro.mondeerscale.SettingsFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import com.cymetro.mondeerscale.AccountFlow;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.firstlogin.SetSexActivity;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginAcitivtyTest {

    @Rule
    public final SettingsFlow.Session session = new SettingsFlow.Session();

    @Test
    public void emailLoginSavesTheProfilePullsTheFamilyAndOpensTheWizard() throws Exception {
        AccountFlow.registerEmail("amy@example.com", "secret1");
        LoginAcitivty login = openLogin();
        // The address is typed in mixed case yet still matches the lowercase account, and the
        // lowercase form is what gets saved.
        login(login, "Amy@Example.com", "secret1");
        assertEquals(SetSexActivity.class.getName(), started(login).getComponent().getClassName());
        // This toast belongs to the first-login path; the phone test checks that it is absent for
        // a user who has been weighed.
        toast(R.string.wanka_333);

        UserInfo saved = UserInfoDao.findUser(App.getCurrentUserId());
        // The saved nickname is the part of the address before "@".
        assertEquals("amy", saved.getNick());
        assertEquals("amy@example.com", saved.getMail());
        // The family is pulled asynchronously, so the check is polled until the family name
        // appears.
        await(() -> "amy".equals(FamilyStore.getCurrentFamily().getFamilyName()));
    }

    @Test
    public void phoneLoginOfAWeighedUserOpensTheScaleHome() throws Exception {
        AccountFlow.registerPhone("13800000001", "secret1");
        // A stored weight of 62 is what sends this login to the scale home rather than the wizard.
        AccountFlow.setWeight("13800000001", "secret1", 62);
        LoginAcitivty login = openLogin();
        login(login, "13800000001", "secret1");
        assertEquals(ElectronicScaleActivity.class.getName(), started(login).getComponent().getClassName());
        assertFalse(ShadowToast.showedToast(login.getString(R.string.wanka_333)));
        // The 0.01 tolerance allows for double rounding.
        assertEquals(62.0, App.getInstance().getUserProfile().getWeight(), 0.01);
        assertEquals("13800000001", UserInfoDao.findUser(App.getCurrentUserId()).getPhone());
    }

    @Test
    public void badInputWrongPasswordUnknownAccountAndNoServerKeepTheLoginScreen() throws Exception {
        AccountFlow.registerEmail("amy@example.com", "secret1");
        LoginAcitivty login = openLogin();
        // Each bad entry produces its own toast. An empty name, "amy" (neither an email nor a
        // phone number), a wrong password and an unknown account are each refused.
        login(login, "", "secret1");
        toast(R.string.SportWristletLoginActivity_enterUsername);
        login(login, "amy", "secret1");
        toast(R.string.input_err);
        login(login, "amy@example.com", "wrong-password");
        toast(R.string.SportWristletLoginActivity_loginFail);
        login(login, "bob@example.com", "secret1");
        toast(R.string.SportWristletLoginActivity_authenticationFailed);
        // A reply without one of the profile fields saves nobody and fails the login.
        JSONObject reply = AccountFlow.profile("amy@example.com", "secret1");
        // With birthday removed from the server's reply, saveUserInfo throws JSONException but
        // still shows the login-fail toast, and nothing is stored under the reply's username.
        reply.remove("birthday");
        assertThrows(JSONException.class, () -> login.saveUserInfo(reply));
        toast(R.string.SportWristletLoginActivity_loginFail);
        assertNull(UserInfoDao.findUser(reply.getString("username")));
        // With the server stopped, the same valid credentials now give the network-error toast.
        SettingsFlow.stopServer();
        login(login, "amy@example.com", "secret1");
        toast(R.string.SportWristletLoginActivity_networkError);

        // After all these failures, no screen has been started and nobody is logged in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(App.isLoggedIn());
    }

    @Test
    public void facebookAndTwitterSignInsLogInTheirOwnAccounts() throws Exception {
        LoginAcitivty login = openLogin();
        login.findViewById(R.id.ll_facebook).performClick();
        assertEquals(SetSexActivity.class.getName(), started(login).getComponent().getClassName());
        String facebookUser = App.getCurrentUserId();
        assertEquals("Facebook user", UserInfoDao.findUser(facebookUser).getNick());

        // A fresh login screen is built for the Twitter sign-in. It gets a user id distinct from
        // the Facebook one.
        login = openLogin();
        login.findViewById(R.id.tv_twitter).performClick();
        assertEquals(SetSexActivity.class.getName(), started(login).getComponent().getClassName());
        assertNotEquals(facebookUser, App.getCurrentUserId());
        assertEquals("Twitter user", UserInfoDao.findUser(App.getCurrentUserId()).getNick());
    }
}
