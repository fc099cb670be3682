/*
 * Checks the notice screen against the server and an XMPP peer. A registered friend sends two
 * requests to the logged-in user, and the test waits until SystemNoticeDao holds both. It then
 * opens the profile and its notice screen, presses one row's action button and long-presses the
 * other row to delete it. Each change is awaited with SettingsFlow.await instead of asserted at
 * once, since the list, the local table and the server count change only after later work
 * completes.
 */
package com.cymetro.mondeerscale.activity.circle;

import static com.cymetro.mondeerscale.activity.circle.CircleFlow.openCircle;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.peer;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.register;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.request;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.startMain;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.activity.circle.userinfo.UserInfoActivity;
import com.cymetro.mondeerscale.model.SocialMessage;
import com.cymetro.mondeerscale.sql.dao.SystemNoticeDao;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Notices pushed by the server, read on the profile's notice screen, accepted and deleted. */
@RunWith(AppTestRunner.class)
public class SystemNoticeActivityTest {

    @Rule
    public final CircleFlow.Session session = new CircleFlow.Session();

    /**
     * Returns the first adapter position whose SocialMessage has the given type. Positions shift
     * when rows leave, so the test looks the row up again after each change instead of keeping an
     * index.
     */
    private static int rowOfType(ListView list, int type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SocialMessage) list.getAdapter().getItem(i)).getType() == type) {
                return i;
            }
        }
        // A missing type fails the test with that type in the message, instead of returning an
        // index that would click some other row.
        throw new AssertionError("no notice of type " + type);
    }

    @Test
    public void activityInviteIsAcceptedAndFriendRequestDeleted() throws Exception {
        // The friend is registered and connected as a peer before the user logs in, so it can
        // address requests to the user's id once that id exists.
        XMPPTCPConnection friend = peer(register("friend@example.com"));
        MainActivity main = startMain("me@example.com");
        String me = App.getCurrentUserId();
        // The circle is opened before any request is sent, so the user's XMPP session is up to
        // receive them.
        openCircle(main);
        // The activity is a JSON string nested inside the outer JSON, hence the doubled escaping.
        // Its start is in the past and its end far ahead, so it is running whenever the test runs.
        request(friend, "{\"type\":41,\"users\":\"" + me + "\",\"activity\":\"{\\\"title\\\":\\\"Run\\\","
                + "\\\"startTime\\\":\\\"2000-01-01 08:00:00\\\",\\\"endTime\\\":\\\"2099-01-01 08:00:00\\\"}\"}");
        request(friend, "{\"type\":1,\"to\":\"" + me + "\"}");
        // Both requests have to be stored before the notice screen opens, so the stored count is
        // polled until it is 2.
        SettingsFlow.await(() -> SystemNoticeDao.getAllNotices().size() == 2);

        UserInfoActivity profile = SettingsFlow.click(main, R.id.ll1, UserInfoActivity.class);
        SystemNoticeActivity notices = SettingsFlow.click(profile, R.id.ll_sms, SystemNoticeActivity.class);
        ListView list = (ListView) notices.findViewById(R.id.listview);
        // The screen has merged the server's notices (it keeps the newest time it fetched).
        SettingsFlow.await(() -> !SettingsStore.getInstance().getLastUpdateTime().isEmpty());
        // Still two rows after the merge, so the stored notices were not duplicated by the
        // server's copies.
        assertEquals(2, list.getAdapter().getCount());
        // A row view for the type 3 notice is built straight from the adapter and its action
        // button clicked; afterwards the list shrinks to one row.
        list.getAdapter().getView(rowOfType(list, 3), null, list).findViewById(R.id.btn_message_action).performClick();
        SettingsFlow.await(() -> list.getAdapter().getCount() == 1);
        // The server lists the user's own activities, with isend 1; the joined activity must come
        // first, with role 2.
        JSONObject joined = new JSONObject(HessianUtil.getUService().getFriendActivity(
                "{\"friendname\":\"" + me + "\",\"username\":\"" + me + "\",\"isend\":1}"));
        assertEquals(2, joined.getJSONArray("activity").getJSONObject(0).getInt("role"));

        // The long-click listener is called directly with the type 1 row's position; it opens a
        // dialog whose negative button deletes the notice.
        list.getOnItemLongClickListener().onItemLongClick(list, null, rowOfType(list, 1), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SettingsFlow.await(() -> list.getAdapter().getCount() == 0);
        // The delete reaches the local table as well as the list, and the await below checks that
        // the server's message count drops to 0.
        assertEquals(0, SystemNoticeDao.getAllNotices().size());
        SettingsFlow.await(() -> HessianUtil.getUService().getMessageCount("{\"username\":\"" + me + "\"}")
                .equals("{\"count\":0}"));
    }
}
