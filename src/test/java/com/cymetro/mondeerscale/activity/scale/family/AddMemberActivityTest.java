/*
 * Drives the add-member screens against the ScaleFlow server rule, reaching them from the home
 * avatar through the member list's right title button. One test fills the form for a member
 * without an account: gender from a dialog, height and weight by dragging picker wheels, then
 * saves and reads the new member back from the server's family list. The other follows the
 * app-user row to the friend search and checks it opens in join-family or add-friend mode with its
 * matching title.
 */
package com.cymetro.mondeerscale.activity.scale.family;

import static com.cymetro.mondeerscale.SettingsFlow.await;
import static com.cymetro.mondeerscale.SettingsFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.ScaleFlow;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.circle.SearchFriendResultActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding family members from the member list's + button: a member without an account, or an app user. */
@RunWith(AppTestRunner.class)
public class AddMemberActivityTest {

    /**
     * Runs the ScaleFlow server around each test; the family lists read back below come from it.
     */
    @Rule
    public final TestRule server = ScaleFlow.server();

    /**
     * Logs in, taps the home avatar to reach the member list, then its right title button; each
     * click returns the screen it opened.
     */
    private static AddMemberActivity openAddMember() throws Exception {
        MemberListActivity list = click(SettingsFlow.startLoggedIn(), R.id.civ_user, MemberListActivity.class);
        return click(list, R.id.base_right_imagebtn, AddMemberActivity.class);
    }

    /** Drags a picker wheel by whole rows (positive: to later values) and lets go. */
    private static void turn(Activity screen, int pickerId, int rows) {
        View picker = screen.findViewById(pickerId);
        // One row's height in pixels, 24 × scaledDensity × 1.8; e.g. at a scaledDensity of 2.0
        // that is 86.4 px.
        float row = 24 * picker.getResources().getDisplayMetrics().scaledDensity * 1.8f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The finger moves up by rows × row pixels, so y is negative for forward turns; the
        // release at the same offset ends the drag there.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, -rows * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, -rows * row, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newMemberWithPickedGenderHeightAndWeightIsAddedOnServer() throws Exception {
        // A fresh account is logged in, so the single entry checked on the server below is the one
        // this test adds.
        String userId = SettingsFlow.loginNewUser("add-member-test");
        ModifyMemberInfoActivity form = click(openAddMember(), R.id.member_normal_layout, ModifyMemberInfoActivity.class);
        ((EditText) form.findViewById(R.id.et_nickname)).setText("Cathy");

        form.findViewById(R.id.ll_xingbie).performClick();
        // Item 1 of the gender dialog is the girl choice, sent to the server as gender 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(form.getString(R.string.girl), text(form, R.id.et_xingbie));

        // Height wheel from 170 cm five rows on; weight wheels from 50.0 kg to 62.5 kg.
        form.findViewById(R.id.ll_height).performClick();
        // Idling the main looper lets the picker dialog show before its wheel is dragged.
        shadowOf(Looper.getMainLooper()).idle();
        // Five rows forward from 170 cm gives the 175 cm checked below, one centimetre a row.
        turn(form, R.id.NumberPickerView1, 5);
        form.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.ll_weight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Wheel 2 turns 12 rows, 50 to 62 kg, and wheel 3 turns 5 rows, .0 to .5, together 62.5
        // kg.
        turn(form, R.id.NumberPickerView2, 12);
        turn(form, R.id.NumberPickerView3, 5);
        form.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both labels go through the app's string resources with the float values, so the expected
        // texts are built the same way.
        assertEquals(form.getString(R.string.xx_cm, 175f), text(form, R.id.et_height));
        assertEquals(form.getString(R.string.xx_kg, 62.5f), text(form, R.id.et_weight));

        form.findViewById(R.id.btn_save).performClick();
        // The server's copy is read only once the form is finishing, after saving.
        await(form::isFinishing);
        JSONArray added = ScaleFlow.serverFamily(userId).getJSONArray("nwk_user_list");
        assertEquals(1, added.length());
        JSONObject cathy = added.getJSONObject(0);
        assertEquals("Cathy", cathy.getString("nick"));
        assertEquals(1, cathy.getInt("gender"));
        assertEquals(175, cathy.getDouble("height"), 0.01);
        assertEquals(62.5, cathy.getDouble("weight"), 0.01);
    }

    @Test
    public void appUserRowLeadsToTheFriendSearch() throws Exception {
        SettingsFlow.loginNewUser("add-app-user-test");
        AddWankaMemberActivity choice = click(openAddMember(), R.id.member_wanka_layout, AddWankaMemberActivity.class);
        SearchFriendResultActivity friends = click(choice, R.id.add_friend_layout, SearchFriendResultActivity.class);
        // The search is opened with the isJoinFamilyOrAddFriend flag set, which the default of
        // false would not pass.
        assertTrue(friends.getIntent().getBooleanExtra("isJoinFamilyOrAddFriend", false));
        assertEquals(friends.getString(R.string.add_wanka_friend), text(friends, R.id.titleView));
    }
}
