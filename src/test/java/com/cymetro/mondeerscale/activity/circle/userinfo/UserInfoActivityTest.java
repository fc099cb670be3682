/*
 * Exercises the user's own profile against the server: the points ranking and rules page, the
 * unread-notice dot, and the nickname and sex edits. Each test starts the main screen for a
 * logged-in user and reaches the profile through R.id.ll1. Friends are registered as XMPP peers
 * that send requests. Where it applies, a result is checked on screen, in the local UserInfoDao or
 * SystemNoticeDao, and through HessianUtil's server service. SettingsFlow.await polls until the
 * asynchronous updates land.
 */
package com.cymetro.mondeerscale.activity.circle.userinfo;

import static com.cymetro.mondeerscale.activity.circle.CircleFlow.openCircle;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.peer;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.register;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.request;
import static com.cymetro.mondeerscale.activity.circle.CircleFlow.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.activity.circle.CircleFlow;
import com.cymetro.mondeerscale.activity.circle.SystemNoticeActivity;
import com.cymetro.mondeerscale.sql.dao.SystemNoticeDao;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;
import com.cymetro.mondeerscale.view.pinnedheader.PinnedHeaderAdapter;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The own profile from the band home's avatar: points ranking, points rules and the nickname edit. */
@RunWith(AppTestRunner.class)
public class UserInfoActivityTest {

    @Rule
    public final CircleFlow.Session session = new CircleFlow.Session();

    /**
     * Each call clicks the avatar entry again and returns the profile instance it opens, so a test
     * can reopen the profile to see fresh state.
     */
    private static UserInfoActivity openProfile(MainActivity main) {
        return SettingsFlow.click(main, R.id.ll1, UserInfoActivity.class);
    }

    /**
     * Reads the text of a TextView found by id inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rankingShowsOwnRankAndLeadersThenRules() throws Exception {
        // The friend's request, tagged goalFinish, is sent before the user logs in; the leader row
        // later shows 10 points for the friend.
        request(peer(register("friend@example.com")), "{\"type\":40,\"tag\":\"goalFinish\"}");
        MainActivity main = startMain("me@example.com");
        // The bound connections are counted before the profile opens, so the profile's own binding
        // shows as exactly one more.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        UserInfoActivity profile = openProfile(main);
        // The profile, like the other XMPP screens, binds the XMPP service.
        assertEquals(bound + 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        RankingActivity ranking = SettingsFlow.click(profile, R.id.check_ranking_tv, RankingActivity.class);
        ListView list = (ListView) ranking.findViewById(R.id.listview);
        PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) list.getAdapter();
        // Section 1 holds the leaders and section 0 the user's own row; waiting for two leaders
        // means both users have loaded.
        SettingsFlow.await(() -> adapter.getCountForSection(1) == 2);
        View mine = adapter.getItemView(0, 0, null, list);
        // The resource is formatted with the literal "%d" and then with 2, giving the text for
        // rank 2: with 0 points, the user ranks below the friend's 10.
        assertEquals(String.format(ranking.getString(R.string.wanka_258, "%d"), 2), text(mine, R.id.tv_remark));
        assertEquals("0", text(mine, R.id.tv_points));
        View leader = adapter.getItemView(1, 0, null, list);
        assertEquals("friend", text(leader, R.id.tv_nickname));
        assertEquals("10", text(leader, R.id.tv_points));
        // The user's locally stored points stay 0; the friend's points are not credited to the
        // user.
        assertEquals(0, UserInfoDao.findUser(App.getCurrentUserId()).getPoints());

        // The rules page is opened from the profile and must load the bundled asset page in its
        // WebView.
        IntegralRulesActivity rules = SettingsFlow.click(profile, R.id.integral_rules_tv, IntegralRulesActivity.class);
        assertEquals("file:///android_asset/html2/zh.html",
                shadowOf((WebView) rules.findViewById(R.id.wb)).getLastLoadedUrl());
    }

    /** A notice fetched on the notice screen, then one pushed: the profile's notice dot shows. */
    @Test
    public void noticePushedAfterFetchedOneShowsTheNoticeDot() throws Exception {
        // Here the user logs in before the friend registers; the first request is then confirmed
        // on the server, with a count of 1, before any screen reads it.
        MainActivity main = startMain("me@example.com");
        String me = App.getCurrentUserId();
        XMPPTCPConnection friend = peer(register("friend@example.com"));
        request(friend, "{\"type\":1,\"to\":\"" + me + "\"}");
        SettingsFlow.await(() -> HessianUtil.getUService().getMessageCount("{\"username\":\"" + me + "\"}")
                .equals("{\"count\":1}"));
        // Opening the notice screen brings that notice into the local table, where it is held as
        // read: 1 notice, 0 unread.
        SettingsFlow.click(openProfile(main), R.id.ll_sms, SystemNoticeActivity.class);
        SettingsFlow.await(() -> SystemNoticeDao.countNotices() == 1);
        assertEquals(0, SystemNoticeDao.countUnread());
        // The circle has to be open for the pushed activity request to arrive over XMPP and be
        // stored as an unread notice.
        openCircle(main);
        request(friend, "{\"type\":41,\"users\":\"" + me + "\",\"activity\":\"{\\\"title\\\":\\\"Run\\\","
                + "\\\"startTime\\\":\\\"2000-01-01 08:00:00\\\",\\\"endTime\\\":\\\"2099-01-01 08:00:00\\\"}\"}");
        SettingsFlow.await(() -> SystemNoticeDao.countUnread() == 1);
        // A new profile instance is opened so its notice dot reflects the one unread notice.
        assertEquals(View.VISIBLE, openProfile(main).findViewById(R.id.iv_notice_noread).getVisibility());
    }

    /** The XMPP session is kept by the friend circle's service, so the circle is opened first. */
    @Test
    public void nicknameAndSexEditsGoToServerAndProfile() throws Exception {
        MainActivity main = startMain("me@example.com");
        openCircle(main);
        // The title bar's right button opens the edit screen, and its nick row opens the text
        // editor.
        UserInfoModifyActivity modify = SettingsFlow.click(openProfile(main), R.id.base_right_imagebtn,
                UserInfoModifyActivity.class);
        UserInfoNickAndIntroduceModifyActivity nick = SettingsFlow.click(modify, R.id.modify_nick_layout,
                UserInfoNickAndIntroduceModifyActivity.class);
        ((EditText) nick.findViewById(R.id.user_input_edt)).setText("Runner");
        // The finish button saves the nickname; once the editor is finishing, the value is checked
        // in the app profile, the local table and the server.
        nick.findViewById(R.id.user_finishi_layout).performClick();
        SettingsFlow.await(nick::isFinishing);
        assertEquals("Runner", App.getInstance().getUserProfile().getNickname());
        assertEquals("Runner", UserInfoDao.findUser(App.getCurrentUserId()).getNickname());
        // A lower-case search value still finds the user whose nickname is "Runner".
        JSONArray found = new JSONArray(HessianUtil.getUService().getUsers("{\"value\":\"runner\"}"));
        assertEquals(App.getCurrentUserId(), found.getJSONObject(0).getString("username"));

        modify.findViewById(R.id.modify_sex_layout).performClick();
        // Item 1 of the sex dialog is what later reads back as gender 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        SettingsFlow.await(() -> App.getInstance().getUserProfile().getGender() == 1);
        assertEquals(1, UserInfoDao.findUser(App.getCurrentUserId()).getGender());
        // The nickname is checked again, so the sex save must not overwrite the earlier nickname
        // edit.
        assertEquals("Runner", UserInfoDao.findUser(App.getCurrentUserId()).getNickname());
        assertEquals(1, new JSONArray(HessianUtil.getUService().getUsers("{\"value\":\"runner\"}"))
                .getJSONObject(0).getInt("gender"));
    }
}
