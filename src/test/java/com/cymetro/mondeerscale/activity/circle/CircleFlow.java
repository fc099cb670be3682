package com.cymetro.mondeerscale.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppConfig;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.XMPP.XmppConnectionService;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.XMPP.XmppStatus;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.activity.LaunchActivity;
import com.cymetro.mondeerscale.activity.LoginAcitivty;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.activity.firstlogin.SetSexActivity;
import com.cymetro.mondeerscale.httphessian.BasicApiImpl;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * The friend circle's users: e-mail accounts registered on the back-end stand-in, the logged-in
 * user on the band home (MainActivity, whose menu and avatar open the circle and the profile),
 * and other users' phones online on the stand-in's XMPP server.
 */
public final class CircleFlow {
    private static final List<XMPPTCPConnection> peers = new ArrayList<>();

    /** Per test: SettingsFlow's session (fresh state, the stand-in running), and after it the phones closed. */
    public static final class Session extends SettingsFlow.Session {
        @Override
        protected void after() {
            closePhones();
            super.after();
        }
    }

    public static void stop() throws Exception {
        closePhones();
        SettingsFlow.stopServer();
        SettingsFlow.reset();
    }

    /** The peers' phones and the app's XMPP session. */
    private static void closePhones() {
        peers.forEach(XMPPTCPConnection::disconnect);
        peers.clear();
        XmppManager.getInstance().logout();
    }

    /** Registers an e-mail account (password "pw") on the stand-in; answers its user id. */
    public static String register(String email) throws Exception {
        BasicApiImpl.checkEmail(email);
        BasicApiImpl.getBasicAPI(AppConfig.userServiceUrl).regist("{\"email\":\"" + email + "\",\"code\":\""
                + BackendServer.lastCode(email) + "\",\"password\":\"pw\"}", null);
        String profile = HessianUtil.getUService().login("{\"account\":\"" + email + "\",\"password\":\"pw\"}");
        return new JSONObject(profile).getString("username");
    }

    /** Another user's phone, online on the stand-in's XMPP server. */
    public static XMPPTCPConnection peer(String userId) throws Exception {
        XMPPTCPConnection peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("127.0.0.1").setPort(5222).setServiceName("127.0.0.1")
                .setUsernameAndPassword(userId, "pw").setResource("peer")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        peer.connect();
        peer.login();
        peers.add(peer);
        return peer;
    }

    /** A request ({"type":N,...}) from a peer to the stand-in's user service. */
    public static void request(XMPPTCPConnection from, String json) throws Exception {
        send(from, Message.Type.normal, json);
    }

    public static void send(XMPPTCPConnection from, Message.Type type, String json) throws Exception {
        Message message = new Message("userservice@127.0.0.1", type);
        message.setBody(json);
        from.sendStanza(message);
    }

    /**
     * The user registers, logs in with e-mail and password on the login screen the app starts
     * with and opens the app again: the scale home.
     */
    public static ElectronicScaleActivity startHome(String email) throws Exception {
        String me = register(email);
        SettingsStore.getInstance().setLaunchShow(false);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SettingsFlow.idle();
        ActivityController<LoginAcitivty> screen = Robolectric.buildActivity(LoginAcitivty.class,
                shadowOf(launch).getNextStartedActivity()).setup();
        LoginAcitivty login = screen.get();
        ((EditText) login.findViewById(R.id.user_name_edt)).setText(email);
        ((EditText) login.findViewById(R.id.user_pass_word_edt)).setText("pw");
        login.findViewById(R.id.user_login_layout).performClick();
        SettingsFlow.await(login::isFinishing);
        screen.pause().stop().destroy();
        assertEquals(me, App.getCurrentUserId());
        // A profile without weight goes on to the first-login setup, which these tests skip.
        assertEquals(SetSexActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        return SettingsFlow.startLoggedIn();
    }

    /** The user of startHome chooses the band home in the scale home's settings hub. */
    public static MainActivity startMain(String email) throws Exception {
        MainActivity main = SettingsFlow.openMain(startHome(email), R.id.ll_wristband_mode_setting_main_activity).get();
        SettingsFlow.idle();
        // The band home's permission prompts are left unanswered.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    /** The band home's menu opens the friend circle, which binds the XMPP service and goes online. */
    public static ActivityController<CircleofFriendsActivity> openCircle(String email) throws Exception {
        return openCircle(startMain(email));
    }

    public static ActivityController<CircleofFriendsActivity> openCircle(MainActivity main) throws Exception {
        shadowOf((ListView) main.findViewById(R.id.lv)).performItemClick(0);
        // Android creates the service that the circle binds.
        XmppConnectionService service = Robolectric.buildService(XmppConnectionService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), XmppConnectionService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), XmppConnectionService.class),
                service.onBind(null));
        ActivityController<CircleofFriendsActivity> circle = Robolectric.buildActivity(CircleofFriendsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SettingsFlow.await(() -> XmppStatus.getInstance().isOnline());
        return circle;
    }

    /** Shows the tab and answers its list's rows (without the pull-to-refresh header and footer). */
    public static ListAdapter list(CircleofFriendsActivity circle, String tab) {
        ((TabHost) circle.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
        SettingsFlow.idle();
        return ((HeaderViewListAdapter) listView(circle, tab).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** A finger pulls the list down from its top (or up from its end), past the header, and lets go. */
    public static void pull(PullToRefreshListView list, boolean up) {
        if (up) {
            for (int i = 0; i < list.getRefreshableView().getCount(); i++) {
                list.getRefreshableView().scrollListBy(list.getHeight());
            }
            SettingsFlow.idle();
        }
        int slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        int[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, slop + 2},
                {MotionEvent.ACTION_MOVE, slop + 4}, {MotionEvent.ACTION_MOVE, 4000}, {MotionEvent.ACTION_UP, 4000}};
        for (int[] step : steps) {
            MotionEvent event = MotionEvent.obtain(0, 0, step[0], 10, up ? list.getHeight() - 10 - step[1] : 10 + step[1], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    public static PullToRefreshListView listView(CircleofFriendsActivity circle, String tab) {
        return (PullToRefreshListView) circle.getSupportFragmentManager().findFragmentByTag(tab).getView()
                .findViewById(R.id.listView);
    }
}
