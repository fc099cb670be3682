/*
 * Tests the activity list that a circle's chat opens. Activities ending in 2099 are expected on
 * the ongoing tab and one ending in 2001 on the ended tab, each tab pages its own list, and the
 * create button adds an activity until a quota is reached. Each test first has a friend's phone
 * create the circle and its activities through XMPP requests and waits until the server lists
 * them. It then walks from the circle screen's hot-circle tab through the circle's chat to
 * MovementListActivity.
 */
package com.cymetro.mondeerscale.activity.circle;

import static com.cymetro.mondeerscale.activity.circle.CircleFlow.list;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.listView;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.openCircle;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.peer;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.pull;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.register;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.request;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.circle.userinfo.IntegralRulesActivity;
import com.cymetro.mondeerscale.model.ActivityInfo;
import com.cymetro.mondeerscale.sql.dao.ActivityDao;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A circle's activities, opened from the circle's chat: ongoing and ended lists, and creating one. */
@RunWith(AppTestRunner.class)
public class MovementListActivityTest {

    /**
     * Same per-test setup and teardown as the other circle tests: fresh state, the server running,
     * and the peer phones closed afterwards.
     */
    @Rule
    public final CircleFlow.Session session = new CircleFlow.Session();

    /**
     * Sends a type-41 request for an activity in group "1" that starts in 2000 and ends at the
     * given time; an end in 2099 lands on the ongoing tab and one in 2001 on the ended tab, as the
     * first test checks.
     */
    private static void createActivity(XMPPTCPConnection by, String title, String end) throws Exception {
        request(by, "{\"type\":41,\"users\":\"\",\"activity\":\"{\\\"title\\\":\\\"" + title
                + "\\\",\\\"groupId\\\":\\\"1\\\",\\\"startTime\\\":\\\"2000-01-01 08:00:00\\\",\\\"endTime\\\":\\\""
                + end + "\\\"}\"}");
    }

    /** A friend's circle "Runners" (id 1) with one ongoing and one ended activity; the user opens its activities. */
    private static MovementListActivity openCircleActivities(int ongoing) throws Exception {
        XMPPTCPConnection friend = peer(register("friend@example.com"));
        // Runners is the circle with id 1 that the activity requests name.
        request(friend, "{\"type\":43,\"circle\":\"{\\\"groupName\\\":\\\"Runners\\\"}\"}");
        // Creates `ongoing` copies of "Run" ending in 2099, then one "Walk" ending in 2001, which
        // is sent last.
        for (int i = 0; i < ongoing; i++) {
            createActivity(friend, "Run", "2099-01-01 08:00:00");
        }
        createActivity(friend, "Walk", "2001-01-01 08:00:00");
        // Polls the server's group query until Walk, the last activity sent, is listed, and only
        // then opens the circle.
        SettingsFlow.await(() -> HessianUtil.getUService().getActivityByGroupId("{\"groupId\":\"1\",\"isend\":0}")
                .contains("Walk"));
        CircleofFriendsActivity circle = openCircle("me@example.com").get();
        ListAdapter hot = list(circle, "hot_circle");
        // The hot tab has exactly one circle, so position 1 below, just past the header, opens the
        // Runners chat.
        SettingsFlow.await(() -> hot.getCount() == 1);
        shadowOf(listView(circle, "hot_circle").getRefreshableView()).performItemClick(1);
        ConversationActivity chat = SettingsFlow.next(circle, ConversationActivity.class);
        // The chat's right-hand title button leads to the circle's activity list.
        return SettingsFlow.click(chat, R.id.base_right_imagebtn, MovementListActivity.class);
    }

    /**
     * Selects a tab by tag and unwraps the list inside that tag's fragment; the two tabs use
     * different list ids, so the id passed must match the tag.
     */
    private static ListAdapter tab(MovementListActivity movements, String tag, int listId) {
        ((TabHost) movements.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        SettingsFlow.idle();
        return ((HeaderViewListAdapter) ((PullToRefreshListView) movements.getSupportFragmentManager()
                .findFragmentByTag(tag).getView().findViewById(listId)).getRefreshableView().getAdapter())
                .getWrappedAdapter();
    }

    /**
     * Positions here are on the unwrapped adapter, so position 0 is the first activity.
     */
    private static String title(ListAdapter list, int position) {
        return ((ActivityInfo) list.getItem(position)).getTitle();
    }

    @Test
    public void circleActivitiesAreSplitIntoOngoingAndEnded() throws Exception {
        MovementListActivity movements = openCircleActivities(1);
        ListAdapter ongoing = tab(movements, "ongoing", R.id.ongoing_refreshi_listview);
        // Run, ending in 2099, is the only ongoing row, and Walk, ending in 2001, is the only
        // ended one.
        SettingsFlow.await(() -> ongoing.getCount() == 1);
        assertEquals("Run", title(ongoing, 0));
        ListAdapter ended = tab(movements, "end", R.id.end_refresh_list);
        SettingsFlow.await(() -> ended.getCount() == 1);
        assertEquals("Walk", title(ended, 0));
    }

    /** A pull asks its own tab's next page: only the short ended page says there is no more. */
    @Test
    public void eachTabPagesItsOwnList() throws Exception {
        // Ten ongoing activities fill the ongoing tab's first page, while the ended tab gets one
        // row.
        MovementListActivity movements = openCircleActivities(10);
        ListAdapter ongoing = tab(movements, "ongoing", R.id.ongoing_refreshi_listview);
        SettingsFlow.await(() -> ongoing.getCount() == 10);
        // The toast count is saved so the test can show that the pull on the full ongoing page
        // adds no toast.
        int toasts = ShadowToast.shownToastCount();
        pull((PullToRefreshListView) movements.findViewById(R.id.ongoing_refreshi_listview), true);
        SettingsFlow.idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        ListAdapter ended = tab(movements, "end", R.id.end_refresh_list);
        SettingsFlow.await(() -> ended.getCount() == 1);
        // The one-row ended list is a short page, so pulling it up shows the wanka_245 toast.
        pull((PullToRefreshListView) movements.findViewById(R.id.end_refresh_list), true);
        assertEquals(movements.getString(R.string.wanka_245), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createdActivityIsListedAndTheQuotaThenLeadsToRules() throws Exception {
        MovementListActivity movements = openCircleActivities(1);
        ListAdapter ongoing = tab(movements, "ongoing", R.id.ongoing_refreshi_listview);
        SettingsFlow.await(() -> ongoing.getCount() == 1);
        CreateMovementActivity create = SettingsFlow.click(movements, R.id.base_right_imagebtn,
                CreateMovementActivity.class);
        ((EditText) create.findViewById(R.id.activity_name_edt)).setText("Swim");
        ((EditText) create.findViewById(R.id.activity_info_edt)).setText("At the lake");
        // Sending the form finishes the create screen with RESULT_OK and an intent whose "id"
        // extra finds the new activity, Swim, in the local ActivityDao.
        create.findViewById(R.id.invitation_btn).performClick();
        SettingsFlow.await(create::isFinishing);
        Intent created = shadowOf(create).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals("Swim", ActivityDao.findByUid(created.getStringExtra("id")).getTitle());
        // The result is handed back by hand to the intent the list started for a result, since the
        // two screens are separate Robolectric controllers.
        shadowOf(movements).receiveResult(shadowOf(movements).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, created);
        // On the server, Swim is the second entry (index 1) that the isend 1 query returns for
        // group 1.
        JSONObject server = new JSONObject(HessianUtil.getUService().getActivityByGroupId(
                "{\"groupId\":\"1\",\"isend\":1}"));
        assertEquals("Swim", server.getJSONArray("activity").getJSONObject(1).getString("title"));

        // One activity per level: a user without points may have one at a time.
        CreateMovementActivity again = SettingsFlow.click(movements, R.id.base_right_imagebtn,
                CreateMovementActivity.class);
        ((EditText) again.findViewById(R.id.activity_name_edt)).setText("Ride");
        ((EditText) again.findViewById(R.id.activity_info_edt)).setText("Round the lake");
        again.findViewById(R.id.invitation_btn).performClick();
        // The resource's argument is filled with the literal "%d/%d", and String.format then turns
        // that into "1/1", the quota text expected in the dialog.
        String quota = String.format(again.getString(R.string.wanka_228, "%d/%d"), 1, 1);
        // Polls until a dialog exists and its message equals the quota text.
        SettingsFlow.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && quota.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The dialog's positive button opens the integral rules screen, which next checks after
        // the idle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsFlow.idle();
        SettingsFlow.next(again, IntegralRulesActivity.class);
    }
}
