package com.cymetro.mondeerscale.activity.scale.family;

import static com.cymetro.mondeerscale.SettingsFlow.await;
import static com.cymetro.mondeerscale.SettingsFlow.click;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.ScaleFlow;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.sql.dao.MemberStore;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Editing the current member from the scale home's switch button: the server's copy comes back. */
@RunWith(AppTestRunner.class)
public class ModifyMemberInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        ScaleFlow.reset();
        ScaleFlow.startServer();
    }

    @After
    public void tearDown() throws Exception {
        SettingsFlow.stopServer();
        ScaleFlow.reset();
    }

    @Test
    public void currentMemberIsRenamedOnTheServer() throws Exception {
        String userId = SettingsFlow.loginNewUser("modify-member-test");
        String bob = new JSONObject().put("nick", "Bob").put("gender", 0).put("height", 180).put("weight", 80)
                .put("weight_h", 82).put("weight_l", 78).put("birthday", "1980-01-01").put("user_type", 1).toString();
        HessianUtil.getUService().addNwkUserToFamily(new JSONObject().put("username", userId).put("user_detail", bob).toString(), null);

        // Bob is chosen in the family list, then edited from the home.
        ElectronicScaleActivity home = SettingsFlow.startLoggedIn();
        MemberListActivity list = click(home, R.id.civ_user, MemberListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        await(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 1600);
            return rows.getChildCount() == 3;
        });
        rows.getChildAt(1).performClick();
        SettingsFlow.idle();
        assertEquals("Bob", ((TextView) home.findViewById(R.id.tv_username)).getText().toString());

        ModifyMemberInfoActivity form = click(home, R.id.btn_switch_user, ModifyMemberInfoActivity.class);
        assertEquals("Bob", ((EditText) form.findViewById(R.id.et_nickname)).getText().toString());
        ((EditText) form.findViewById(R.id.et_nickname)).setText("Robert");
        form.findViewById(R.id.btn_save).performClick();
        await(form::isFinishing);

        JSONObject family = new JSONObject(HessianUtil.getUService().getMyFamily("{\"username\":\"" + userId + "\"}"));
        assertEquals("Robert", family.getJSONArray("nwk_user_list").getJSONObject(0).getString("nick"));
        assertEquals(180, family.getJSONArray("nwk_user_list").getJSONObject(0).getInt("height"));
        assertEquals("Robert", MemberStore.getCurrent().getNickname());
    }
}
