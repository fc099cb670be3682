/*
 * Logs in a new user whose server family holds Bob, picks Bob in the member list so he becomes the
 * current member on the home screen, then edits him from the home's switch button. After saving,
 * the new nickname is on the server's family list and on the local current member, while his
 * height still reads 180.
 */
package com.cymetro.mondeerscale.activity.scale.family;

import static com.cymetro.mondeerscale.SettingsFlow.await;
import static com.cymetro.mondeerscale.SettingsFlow.click;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.ScaleFlow;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.sql.dao.MemberStore;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;

/** Editing the current member from the scale home's switch button: the server's copy comes back. */
@RunWith(AppTestRunner.class)
public class ModifyMemberInfoActivityTest {

    /**
     * Runs the ScaleFlow server around the test; addBob and serverFamily below talk to it.
     */
    @Rule
    public final TestRule server = ScaleFlow.server();

    @Test
    public void currentMemberIsRenamedOnTheServer() throws Exception {
        String userId = SettingsFlow.loginNewUser("modify-member-test");
        // Bob is added on the server only, so he appears here once the member list loads from it.
        ScaleFlow.addBob(userId);

        // Bob is chosen in the family list, then edited from the home.
        ElectronicScaleActivity home = SettingsFlow.startLoggedIn();
        MemberListActivity list = click(home, R.id.civ_user, MemberListActivity.class);
        // Three rows once loaded: the account, Bob, then the visitor, so row 1 is Bob.
        await(() -> ScaleFlow.laidOut(list).getChildCount() == 3);
        ScaleFlow.laidOut(list).getChildAt(1).performClick();
        // Lets the home screen update after the list closes, before its username label is read.
        SettingsFlow.idle();
        assertEquals("Bob", ((TextView) home.findViewById(R.id.tv_username)).getText().toString());

        ModifyMemberInfoActivity form = click(home, R.id.btn_switch_user, ModifyMemberInfoActivity.class);
        // The form opens filled with the current member, showing the pick reached it.
        assertEquals("Bob", ((EditText) form.findViewById(R.id.et_nickname)).getText().toString());
        ((EditText) form.findViewById(R.id.et_nickname)).setText("Robert");
        form.findViewById(R.id.btn_save).performClick();
        // The server is read only after the form finishes, so the check comes after the save.
        await(form::isFinishing);

        JSONObject family = ScaleFlow.serverFamily(userId);
        assertEquals("Robert", family.getJSONArray("nwk_user_list").getJSONObject(0).getString("nick"));
        // Only the nickname was edited, and the height still reads 180 after the save.
        assertEquals(180, family.getJSONArray("nwk_user_list").getJSONObject(0).getInt("height"));
        // The local store's current member carries the new name as well as the server's copy.
        assertEquals("Robert", MemberStore.getCurrent().getNickname());
    }
}
