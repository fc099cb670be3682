/*
 * Tests SearchFriendResultActivity from two entry points. From the friends tab's invite screen,
 * inviting a found user leaves them a friend request. From the scale home's family member flow, it
 * leaves them a family invitation. Each test checks the result on the server by reading the
 * invited user's messages through the Hessian user service.
 */
package com.cymetro.mondeerscale.activity.circle;

import static com.cymetro.mondeerscale.activity.circle.CircleFlow.list;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.openCircle;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.peer;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.register;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.XMPP.XmppStatus;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.activity.scale.family.AddMemberActivity;
import com.cymetro.mondeerscale.activity.scale.family.AddWankaMemberActivity;
import com.cymetro.mondeerscale.activity.scale.family.MemberListActivity;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Finding users from the friends tab (InviteFriendsActivity) and asking one to be a friend. */
@RunWith(AppTestRunner.class)
public class SearchFriendResultActivityTest {

    @Rule
    public final CircleFlow.Session session = new CircleFlow.Session();

    @Test
    public void searchedUserGetsFriendRequest() throws Exception {
        String friend = register("friend@example.com");
        // Puts the friend's phone online; the connection is not used again in this test.
        peer(friend);
        CircleofFriendsActivity circle = openCircle("me@example.com").get();
        // Selects the friends tab, then waits until the right-hand title button is shown before
        // clicking it to open InviteFriendsActivity.
        list(circle, "friends");
        SettingsFlow.await(() -> circle.findViewById(R.id.base_right_imagebtn).isShown());
        InviteFriendsActivity invite = SettingsFlow.click(circle, R.id.base_right_imagebtn, InviteFriendsActivity.class);
        ((EditText) invite.findViewById(R.id.et_invite_keyword)).setText("friend");
        SearchFriendResultActivity search = SettingsFlow.click(invite, R.id.btn_invite_search,
                SearchFriendResultActivity.class);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.listView);
        // Searching "friend" gives exactly one result.
        SettingsFlow.await(() -> results.getAdapter().getItemCount() == 1);
        // RecyclerView creates its view holders only during layout, so it is measured and laid out
        // at 1080 by 1920 before findViewHolderForAdapterPosition can return the row.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_invite).performClick();
        // The invited user drops out of the results, leaving 0.
        SettingsFlow.await(() -> results.getAdapter().getItemCount() == 0);

        JSONArray notices = new JSONArray(HessianUtil.getUService().getMessageByUserName(
                "{\"username\":\"" + friend + "\",\"createTime\":\"\"}"));
        // The friend's first stored message is type 1 and names the current user as its creator.
        JSONObject request = notices.getJSONObject(0);
        assertEquals(1, request.getInt("type"));
        assertEquals(App.getCurrentUserId(), request.getString("createUsername"));
    }

    /** From the scale home's family list (add, app user, search), over the session the home started. */
    @Test
    public void searchedUserIsInvitedToTheFamily() throws Exception {
        String friend = register("friend@example.com");
        ElectronicScaleActivity home = startHome("me@example.com");
        // The scale home does not open the circle, so the test waits here for the XMPP session
        // that the home started to come online.
        SettingsFlow.await(() -> XmppStatus.getInstance().isOnline());
        MemberListActivity list = SettingsFlow.click(home, R.id.civ_user, MemberListActivity.class);
        AddMemberActivity add = SettingsFlow.click(list, R.id.base_right_imagebtn, AddMemberActivity.class);
        AddWankaMemberActivity wanka = SettingsFlow.click(add, R.id.member_wanka_layout, AddWankaMemberActivity.class);
        SearchFriendResultActivity search = SettingsFlow.click(wanka, R.id.add_by_search_layout,
                SearchFriendResultActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("friend");
        SettingsFlow.idle();
        RecyclerView results = (RecyclerView) search.findViewById(R.id.listView);
        // This search lists two results, and the invite goes to the one at position 1.
        SettingsFlow.await(() -> results.getAdapter().getItemCount() == 2);
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_invite).performClick();
        SettingsFlow.await(() -> results.getAdapter().getItemCount() == 0);

        JSONObject invite = new JSONArray(HessianUtil.getUService().getMessageByUserName(
                "{\"username\":\"" + friend + "\",\"createTime\":\"\"}")).getJSONObject(0);
        // The friend's first message is type 30, and its uid is the current family's id.
        assertEquals(30, invite.getInt("type"));
        assertEquals(String.valueOf(FamilyStore.getCurrentFamily().getFamilyId()), invite.getString("uid"));
    }
}
