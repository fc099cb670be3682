/*
 * Exercises the third-party services screen reached from the main screen's drawer: binding and
 * unbinding QQ health, restoring an expired QQ login, and WeChat sport with and without WeChat
 * installed. Each test starts from reset settings, no QQ session and no WeChat listeners, and the
 * same cleanup runs after it. WeChat's sign-in answers are fed straight into
 * WeChatEventDispatcher. The WeChat test checks both the button text and the requests
 * BackendServer saw leave the app.
 */
package com.cymetro.mondeerscale.activity.thrid;

import static com.cymetro.mondeerscale.SettingsFlow.await;
import static com.cymetro.mondeerscale.SettingsFlow.click;
import static com.cymetro.mondeerscale.SettingsFlow.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.widget.Button;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.bluetooth.BandFlow;
import com.cymetro.mondeerscale.net.qq.QqAuthManager;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.wechat.WeChatEventDispatcher;
import com.cymetro.mondeerscale.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendServer;

@RunWith(AppTestRunner.class)
public class ThridPartyOAuthActivityTest {

    /**
     * Runs both before and after each test. Settings, the shared QQ session and the dispatcher's
     * listeners are static, so a test without this would inherit the previous test's login.
     */
    @Before
    @After
    public void reset() throws Exception {
        SettingsFlow.reset();
        QqAuthManager.getTencent().logout(null);
        WeChatEventDispatcher.getInstance().unregisterAll();
    }

    /** The services list, opened from the drawer menu of the main screen the home-mode choice opens. */
    private static ThridPartyActivity openServices() {
        MainActivity main = SettingsFlow.openMain(SettingsFlow.startLoggedIn(), R.id.ll_phone_mode_setting_main_activity).get();
        // Lets start-up work run, then drains the started activities, so the next() inside menu
        // finds the services screen.
        idle();
        // The main screen's own prompts are left unanswered.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // Position 4 of the drawer list opens the services screen.
        return BandFlow.menu(main, 4, ThridPartyActivity.class);
    }

    @Test
    public void qqHealthBindsThroughQqLoginAndUnbinds() {
        ThridPartyOAuthActivity qq = click(openServices(), R.id.ll_qq_health, ThridPartyOAuthActivity.class);
        Button button = qq.findViewById(R.id.btn_bind_unbind);
        assertEquals(qq.getString(R.string.qq_next), button.getText().toString());
        // The first tap only moves from the intro text to the bind text; it does not log in.
        button.performClick();
        assertEquals(qq.getString(R.string.qq_bind), button.getText().toString());

        // The second tap logs in through QQ. Once the looper has run, the login JSON with its
        // openid is stored, the shared session is valid and the button offers unbinding.
        button.performClick();
        idle();
        assertTrue(SettingsStore.getInstance().getQQHealthLoginInfo().contains("\"openid\""));
        assertTrue(QqAuthManager.getTencent().isSessionValid());
        assertEquals(qq.getString(R.string.qq_unbind), button.getText().toString());

        // The third tap unbinds: the stored login is cleared to the empty string and the session
        // is no longer reflected on the button.
        button.performClick();
        assertEquals("", SettingsStore.getInstance().getQQHealthLoginInfo());
        assertEquals(qq.getString(R.string.qq_bind), button.getText().toString());
    }

    /** A QQ login stored as the login screen stores it, then restored after its token ran out, is not valid. */
    @Test
    public void anExpiredQqLoginIsNotValidAfterARestart() throws Exception {
        // The token is given one second of life; sleeping 1.1 s puts the restore after its expiry.
        String reply = "{\"openid\":\"QQ1\",\"access_token\":\"TOKEN1\",\"expires_in\":1}";
        SettingsStore.getInstance().setQQHealthLoginInfo(reply);
        QqAuthManager.saveAccessToken(QqAuthManager.getInstance(), reply);
        Thread.sleep(1100);
        // Restores from the stored JSON, as a restart would, rather than relying on the in-memory
        // session.
        QqAuthManager.restoreLogin(QqAuthManager.getTencent(), SettingsStore.getInstance().getQQHealthLoginInfo());
        assertFalse(QqAuthManager.getTencent().isSessionValid());
    }

    @Test
    public void weChatSportWithoutWeChatOffersTheDownloadAndCloses() {
        ThridPartyOAuthActivity wx = click(openServices(), R.id.ll_we_chat_sport, ThridPartyOAuthActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(wx.getString(R.string.weixin_no_install_my), shadowOf(dialog).getMessage().toString());
        // Dismissing the install prompt makes the screen finish once the looper has run.
        dialog.dismiss();
        idle();
        assertTrue(wx.isFinishing());
    }

    /** WeChat's answer to the app's sign-in request (the SDK hands it to the app's dispatcher). */
    private static void weChatSignsIn(int error, String code) {
        SendAuth.Resp response = new SendAuth.Resp();
        response.errCode = error;
        response.code = code;
        WeChatEventDispatcher.getInstance().onResp(response);
    }

    /**
     * The WeChat token and sport-service hosts are fixed in the app; the test JVM's hosts file
     * (pom.xml's surefire argLine) maps them to the back-end stand-in, whose sport service counts
     * the union ids its token endpoint handed out as subscribed.
     */
    @Test
    public void weChatSportSignsInAndShowsTheSubscriptionTheSportServiceReports() throws Exception {
        // The server runs only for this test, and the finally block stops it even when an
        // assertion fails.
        SettingsFlow.startServer();
        try {
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            // A package named com.tencent.mm makes the screen treat WeChat as present, so it shows
            // the sign-in button instead of the install prompt.
            shadowOf(App.getInstance().getPackageManager()).installPackage(weChat);

            ThridPartyOAuthActivity wx = click(openServices(), R.id.ll_we_chat_sport, ThridPartyOAuthActivity.class);
            Button button = wx.findViewById(R.id.btn_bind_unbind);
            assertEquals(wx.getString(R.string.login_we_chat), button.getText().toString());
            // A cancelled sign-in asks nothing; a code the token service rejects leaves the login.
            weChatSignsIn(-2, "code-0");
            // A success answer with an empty code still asks the token service. That is the single
            // request counted before the real sign-in.
            weChatSignsIn(0, "");
            // Polls until that one token request has been seen and the button still offers
            // sign-in, which shows that the failed exchange stored no token.
            await(() -> BackendServer.outsideRequests().size() == 1
                    && wx.getString(R.string.login_we_chat).equals(button.getText().toString()));
            assertEquals("", WeChatEventDispatcher.getToken());

            // WeChat answers the user's sign-in through the app's entry, with its authorised code.
            button.performClick();
            // next() builds the WXEntryActivity that the tap started; its answer carries the code
            // wechat-auth-code.
            SettingsFlow.next(wx, WXEntryActivity.class);
            await(() -> wx.getString(R.string.we_chat_unbind).equals(button.getText().toString()));
            // The token service answers "union-" plus the code as the union id, and the sport
            // service is then asked for that id's subscribe state.
            assertEquals("union-wechat-auth-code", WeChatEventDispatcher.getToken());
            // The cancelled answer sent nothing. The list holds, in order, the empty-code
            // exchange, the real exchange and the subscribe-state query.
            assertEquals(Arrays.asList(
                    "GET /sns/oauth2/access_token appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=&grant_type=authorization_code",
                    "GET /sns/oauth2/access_token appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=wechat-auth-code&grant_type=authorization_code",
                    "GET /WeiXinService/wx/subscribeState unionid=union-wechat-auth-code"), BackendServer.outsideRequests());
            // Tapping again while signed in clears the stored token and returns the button to
            // sign-in.
            button.performClick();
            assertEquals("", WeChatEventDispatcher.getToken());
            assertEquals(wx.getString(R.string.login_we_chat), button.getText().toString());

            // This union id never came from the token endpoint. When the screen reopens, the sport
            // service reports it as not subscribed, so the button offers subscribing.
            WeChatEventDispatcher.saveToken("union-unknown");
            ThridPartyOAuthActivity again = click(openServices(), R.id.ll_we_chat_sport, ThridPartyOAuthActivity.class);
            Button button2 = again.findViewById(R.id.btn_bind_unbind);
            await(() -> again.getString(R.string.we_chat_subscribe).equals(button2.getText().toString()));
        } finally {
            SettingsFlow.stopServer();
        }
    }
}
