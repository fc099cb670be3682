/*
 * Drives the friend circle end to end under Robolectric against the back-end server's Hessian user
 * service and XMPP server, with CircleFlow supplying the registered accounts, the peer phones and
 * the opened circle screen. Peers send JSON requests to the user service to set up friends,
 * circles and activities. The tests then poll with SettingsFlow.await until the screen's adapters,
 * the local tables or the server's answers show the result. Positions passed to performItemClick
 * count the pull-to-refresh header as position 0, so click position n is row n-1 of the adapter
 * that CircleFlow.list returns.
 */
package com.cymetro.mondeerscale.activity.circle;

import static com.cymetro.mondeerscale.activity.circle.CircleFlow.list;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.listView;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.openCircle;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.peer;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.pull;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.register;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.request;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.circle.userinfo.UserInfoActivity;
import com.cymetro.mondeerscale.model.ChatMessage;
import com.cymetro.mondeerscale.model.CircleInfo;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.ChatDao;
import com.cymetro.mondeerscale.sql.dao.UserRelationTable;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The friend circle from the band home's menu, with the back-end stand-in's Hessian and XMPP sides. */
@RunWith(AppTestRunner.class)
public class CircleofFriendsActivityTest {
    /**
     * Gives each test SettingsFlow's fresh state and running server, and afterwards disconnects
     * every peer phone and logs the app out of XMPP, so no connection from one test reaches the
     * next.
     */
    @Rule
    public final CircleFlow.Session session = new CircleFlow.Session();

    /**
     * Reads the circle screen's title bar, which a test compares with a string resource to see
     * that the online state has been shown.
     */
    static String title(CircleofFriendsActivity circle) {
        return ((TextView) circle.findViewById(R.id.titleView)).getText().toString();
    }

    /** The friend asks; the user opens "new friends" from the friends tab, accepts, and pulls the list. */
    ListAdapter befriend(CircleofFriendsActivity circle, String me, String friend) throws Exception {
        // Opens a new peer phone for the friend and runs the four-argument flow with it, then
        // reads the friends adapter again through list, which also reselects the tab.
        befriend(circle, me, friend, peer(friend));
        return list(circle, "friends");
    }

    void befriend(CircleofFriendsActivity circle, String me, String friend, XMPPTCPConnection phone) throws Exception {
        // The friend's type-1 request names the logged-in user as "to"; the await below polls
        // UserRelationTable until it holds a message id for that friend.
        request(phone, "{\"type\":1,\"to\":\"" + me + "\"}");
        ListAdapter friends = list(circle, "friends");
        SettingsFlow.await(() -> UserRelationTable.findMessageId(friend) != null);
        // Position 1 is row 0 of the friends adapter, just past the header: the entry that opens
        // NewFriendsActivity.
        shadowOf(listView(circle, "friends").getRefreshableView()).performItemClick(1);
        NewFriendsActivity newFriends = SettingsFlow.next(circle, NewFriendsActivity.class);
        ListView requests = ((PullToRefreshListView) newFriends.findViewById(R.id.listView)).getRefreshableView();
        // This adapter is not unwrapped, so getItem(1) is the first request after the header.
        assertEquals(friend, ((UserInfo) requests.getAdapter().getItem(1)).getUserId());
        // getView builds a fresh row for position 1, and the click goes to that row's accept
        // button, which is never attached to the list.
        requests.getAdapter().getView(1, null, requests).findViewById(R.id.btn_new_friend_accept).performClick();
        // A count of 2 leaves only the header and footer, so the accepted request has left the
        // list.
        SettingsFlow.await(() -> requests.getAdapter().getCount() == 2);
        // A pull down from the top reloads the friends list; then its count is 2 and row 1 is the
        // friend, row 0 being the new-friends entry.
        pull(listView(circle, "friends"), false);
        SettingsFlow.await(() -> friends.getCount() == 2);
        assertEquals(friend, ((UserInfo) friends.getItem(1)).getUserId());
    }

    @Test
    public void circleHomeShowsOnlineStateHotCirclesAndSearch() throws Exception {
        // Both circles come from the friend's type-43 requests before the user logs in, and the
        // server's hot-circle query is polled until the second one, Walkers, is listed.
        XMPPTCPConnection friend = peer(register("friend@example.com"));
        request(friend, "{\"type\":43,\"circle\":\"{\\\"groupName\\\":\\\"Runners\\\"}\"}");
        request(friend, "{\"type\":43,\"circle\":\"{\\\"groupName\\\":\\\"Walkers\\\","
                + "\\\"groupSlogan\\\":\\\"run slowly\\\"}\"}");
        SettingsFlow.await(() -> HessianUtil.getUService().getHotGroup("{}").contains("Walkers"));
        CircleofFriendsActivity circle = openCircle("me@example.com").get();
        SettingsFlow.await(() -> circle.getString(R.string.wanka_210).equals(title(circle)));
        // The user's own circle tab has no rows, while the hot tab lists both of the friend's
        // circles.
        assertEquals(0, list(circle, "circle").getCount());
        ListAdapter hot = list(circle, "hot_circle");
        SettingsFlow.await(() -> hot.getCount() == 2);

        // Typed text filters the loaded circles by name, then the server's search (names and slogans) is merged in.
        ViewGroup search = (ViewGroup) ((ViewGroup) listView(circle, "hot_circle").getParent()).getChildAt(0);
        ((EditText) search.getChildAt(0)).setText("walk");
        // "walk" matches only Walkers by name, and the server's search adds nothing more, so one
        // row is left.
        SettingsFlow.idle();
        SettingsFlow.await(() -> hot.getCount() == 1);
        assertEquals("Walkers", ((CircleInfo) hot.getItem(0)).getGroupName());
        ((EditText) search.getChildAt(0)).setText("run");
        // With "run", Runners matches by name and Walkers by its slogan "run slowly", so the count
        // goes back to 2.
        SettingsFlow.idle();
        SettingsFlow.await(() -> hot.getCount() == 2);
    }

    @Test
    public void acceptedFriendAppearsAfterPullToRefreshAndOpensTheirProfile() throws Exception {
        String friend = register("friend@example.com");
        XMPPTCPConnection phone = peer(friend);
        // The friend's type-40 request tagged goalFinish is sent before the circle opens; the
        // profile opened below is expected to show 10 points for this friend.
        request(phone, "{\"type\":40,\"tag\":\"goalFinish\"}");
        CircleofFriendsActivity circle = openCircle("me@example.com").get();
        // Reuses the friend's existing phone rather than opening a second one, and sends the
        // request to the login user id that the settings store holds.
        befriend(circle, SettingsStore.getInstance().getLoginUserId(), friend, phone);

        // Position 2 is row 1 of the friends adapter, the accepted friend, so this opens their
        // profile.
        shadowOf(listView(circle, "friends").getRefreshableView()).performItemClick(2);
        UserInfoActivity profile = SettingsFlow.next(circle, UserInfoActivity.class);
        TextView points = (TextView) profile.findViewById(R.id.user_integral_tv);
        // The points field fills in asynchronously, so it is polled instead of read once.
        SettingsFlow.await(() -> "10".equals(points.getText().toString()));
        assertEquals(View.GONE, profile.findViewById(R.id.tongzhi_layout).getVisibility());
    }

    @Test
    public void longPressDeletesFriendOnServerAndList() throws Exception {
        String friend = register("friend@example.com");
        CircleofFriendsActivity circle = openCircle("me@example.com").get();
        String me = SettingsStore.getInstance().getLoginUserId();
        ListAdapter friends = befriend(circle, me, friend);
        ListView rows = listView(circle, "friends").getRefreshableView();
        // Calls the long-click listener directly for position 2, the friend's row, which brings up
        // a confirmation dialog.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button is the one that confirms the delete here; afterwards only the
        // new-friends row remains (count 1), the local friend table is empty and the server's
        // login info lists no friends.
        SettingsFlow.await(() -> friends.getCount() == 1);
        assertTrue(UserRelationTable.getFriendList().isEmpty());
        assertEquals("[]", new JSONObject(HessianUtil.getUService().getLoginInfo("{\"username\":\"" + me + "\"}"))
                .getJSONArray("friend").toString());
    }

    @Test
    public void circleCreatedOnCircleTabOpensItsChat() throws Exception {
        XMPPTCPConnection friend = peer(register("friend@example.com"));
        // The controller is kept so that the circle screen can be stopped and restarted around the
        // create screen.
        ActivityController<CircleofFriendsActivity> screen = openCircle("me@example.com");
        CircleofFriendsActivity circle = screen.get();
        // Read before the circle exists, this same adapter is later expected to hold the new
        // circle without being fetched again.
        ListAdapter mine = list(circle, "circle");
        // The "+" shows once the circle's data have come (loading hides it).
        SettingsFlow.await(() -> circle.findViewById(R.id.base_right_imagebtn).isShown());
        CreateCircleForTypeActivity create = SettingsFlow.click(circle, R.id.base_right_imagebtn,
                CreateCircleForTypeActivity.class);
        // Pauses and stops the circle screen while the create screen is in front, as Android
        // would; restart and resume below bring it back, after which its list holds the new
        // circle.
        screen.pause().stop();
        ((EditText) create.findViewById(R.id.et_circle_name)).setText("Runners");
        create.findViewById(R.id.btn_circle_create).performClick();
        SettingsFlow.await(create::isFinishing);
        screen.restart().resume();
        assertEquals(1, mine.getCount());
        // The new circle's id ties together the local chat rows checked below.
        String groupId = ((CircleInfo) mine.getItem(0)).getGroupId();

        // An activity's chat with the same id stays out of the circle's chat.
        ChatMessage activityChat = new ChatMessage();
        // A message with destType 2 under the same group id goes straight into the chat table
        // before the chat opens; it counts in ChatDao below but is not shown in the conversation.
        activityChat.setMessageId("m0");
        activityChat.setGroupId(groupId);
        activityChat.setDestType(2);
        ChatDao.save(activityChat);
        // Position 1 is row 0, the user's only circle.
        shadowOf(listView(circle, "circle").getRefreshableView()).performItemClick(1);
        ConversationActivity chat = SettingsFlow.next(circle, ConversationActivity.class);
        ((EditText) chat.findViewById(R.id.et_conversation_input)).setText("hello");
        chat.findViewById(R.id.btn_conversation_send).performClick();
        // The user's "hello" goes out first, then the friend's phone sends a chat stanza with
        // destType 1 for the same group.
        send(friend, Message.Type.chat, "{\"messageId\":\"m1\",\"groupId\":\"" + groupId
                + "\",\"fromwho\":\"friend\",\"content\":\"hi\",\"destType\":1}");
        ListView rows = (ListView) chat.findViewById(R.id.lv_conversation);
        // Two rows means the destType 2 message was left out: "hello", marked sent with isSuccess
        // 1, then the friend's "hi", while the table holds all three messages.
        SettingsFlow.await(() -> rows.getAdapter().getCount() == 2);
        assertEquals("hello", ((ChatMessage) rows.getAdapter().getItem(0)).getContent());
        assertEquals(1, ((ChatMessage) rows.getAdapter().getItem(0)).getIsSuccess());
        assertEquals("hi", ((ChatMessage) rows.getAdapter().getItem(1)).getContent());
        assertEquals(3, ChatDao.listByGroup(groupId).size());
    }

    @Test
    public void hotActivityOpensItsChatWhichReachesItsMembers() throws Exception {
        XMPPTCPConnection friend = peer(register("friend@example.com"));
        // The friend's type-41 request creates an activity running from 2000 to 2099, and the
        // server's hot-activity query must list it before the user logs in.
        request(friend, "{\"type\":41,\"users\":\"\",\"activity\":\"{\\\"title\\\":\\\"Run\\\","
                + "\\\"startTime\\\":\\\"2000-01-01 08:00:00\\\",\\\"endTime\\\":\\\"2099-01-01 08:00:00\\\"}\"}");
        SettingsFlow.await(() -> HessianUtil.getUService().getHotActivity("{}").contains("Run"));
        // The collector is created before the chat opens so that the relayed message is queued
        // rather than missed; it keeps only chat-type messages.
        PacketCollector inbox = friend.createPacketCollector(MessageTypeFilter.CHAT);
        CircleofFriendsActivity circle = openCircle("me@example.com").get();
        ListAdapter hot = list(circle, "hot_activity");
        SettingsFlow.await(() -> hot.getCount() == 1);
        // Position 1 is row 0, the only hot activity.
        shadowOf(listView(circle, "hot_activity").getRefreshableView()).performItemClick(1);
        ActivityConversationActivity chat = SettingsFlow.next(circle, ActivityConversationActivity.class);
        // The chat opened from a hot activity hides the right-hand title button.
        assertEquals(View.GONE, chat.findViewById(R.id.base_right_imagebtn).getVisibility());
        ((EditText) chat.findViewById(R.id.et_conversation_input)).setText("see you there");
        chat.findViewById(R.id.btn_conversation_send).performClick();
        // Waits up to 5000 ms for the message relayed to the friend; its JSON body carries the
        // typed content and destType 2, and one chat row is saved locally under group "1".
        JSONObject relayed = new JSONObject(((Message) inbox.nextResultOrThrow(5000)).getBody());
        assertEquals("see you there", relayed.getString("content"));
        assertEquals(2, relayed.getInt("destType"));
        assertEquals(1, ChatDao.listByGroup("1").size());
    }
}
