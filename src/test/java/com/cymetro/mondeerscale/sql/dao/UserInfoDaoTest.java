/*
 * Tests that LoginAcitivty.saveUserInfo turns a login reply into the current user id and the
 * profile that App returns. Each test starts and ends with nobody logged in and closes the
 * database afterwards. A second login with changed fields must overwrite the profile fields but
 * keep a value set locally through putValue. That value is checked after clearUserProfile, so the
 * profile is fetched again.
 */
package com.cymetro.mondeerscale.sql.dao;

import static org.junit.Assert.assertEquals;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.activity.LoginAcitivty;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.util.SettingsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The login reply is cached in user_info and becomes the current user's profile. */
@RunWith(AppTestRunner.class)
public class UserInfoDaoTest {

    /**
     * Starts logged out, so the current user id asserted below comes from the saved username and
     * not from an earlier test's login.
     */
    @Before
    public void logout() {
        SettingsStore.getInstance().clearLoginInfo();
    }

    @After
    public void logoutAndClose() {
        SettingsStore.getInstance().clearLoginInfo(); // later tests expect nobody logged in
        // Closes the database opened by the logins in this test.
        DatabaseHelper.close();
    }

    /**
     * The weight is sent as a string and read back as a double. The equipment and sportsType
     * fields are sent but not asserted.
     */
    private static JSONObject loginReply(String nickname, String weight) throws Exception {
        return new JSONObject().put("username", "25001").put("nickname", nickname).put("icon", "head.jpg")
                .put("email", "amy@example.com").put("phoneNumber", "13800000000").put("height", 168)
                .put("weight", weight).put("gender", 1).put("birthday", "1990-05-06").put("signature", "hi")
                .put("points", 42).put("userType", 2).put("equipment", "band").put("sportsType", "run");
    }

    @Test
    public void loginSavesTheProfileAndKeepsItsSettingsOnTheNextLogin() throws Exception {
        // The activity is only created, not set up, and saveUserInfo is called on it directly.
        LoginAcitivty login = Robolectric.buildActivity(LoginAcitivty.class).get();

        login.saveUserInfo(loginReply("Amy", "55.5"));

        assertEquals("25001", App.getCurrentUserId());
        UserInfo user = App.getInstance().getUserProfile();
        assertEquals("25001", user.getId());
        assertEquals("Amy", user.getNickname());
        assertEquals("head.jpg", user.getIcon());
        assertEquals("amy@example.com", user.getMail());
        assertEquals("13800000000", user.getPhoneNumber());
        assertEquals(168, user.getHeight());
        assertEquals(55.5, user.getWeight(), 1e-9);
        assertEquals(1, user.getGender());
        assertEquals("1990-05-06", user.getBirthday());
        assertEquals("hi", user.getSignature());
        assertEquals(42, user.getPoints());
        assertEquals(2, user.getType());
        // An index that nobody has set reads as an empty string.
        assertEquals("", user.getValue(1));

        // A setting made on the phone survives the next login, which rewrites the profile.
        user.putValue(3, "on");
        login.saveUserInfo(loginReply("Amy B", "56"));
        // Clears the cached profile, so the assertions below read the profile after the second
        // login and not the instance changed above.
        App.getInstance().clearUserProfile();
        UserInfo again = App.getInstance().getUserProfile();
        assertEquals("Amy B", again.getNickname());
        // The string 56 is read as 56.0.
        assertEquals(56.0, again.getWeight(), 1e-9);
        assertEquals("on", again.getValue(3));
    }
}
