package com.cymetro.mondeerscale.activity.thrid;

import static com.cymetro.mondeerscale.SettingsFlow.await;
import static com.cymetro.mondeerscale.SettingsFlow.click;
import static com.cymetro.mondeerscale.SettingsFlow.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.widget.Button;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.net.qq.QqAuthManager;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.wechat.WeChatEventDispatcher;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class ThridPartyOAuthActivityTest {

    @Before
    @After
    public void reset() throws Exception {
        SettingsFlow.reset();
        QqAuthManager.getTencent().a(null);
        WeChatEventDispatcher.getInstance().unregisterAll();
    }

    /** The services list; its one opener, MainActivity's menu, is not reachable from the app's start. */
    private static ThridPartyActivity openServices() {
        return Robolectric.buildActivity(ThridPartyActivity.class).setup().get();
    }

    @Test
    public void qqHealthBindsThroughQqLoginAndUnbinds() {
        ThridPartyOAuthActivity qq = click(openServices(), R.id.ll_qq_health, ThridPartyOAuthActivity.class);
        Button button = qq.findViewById(R.id.btn_bind_unbind);
        assertEquals(qq.getString(R.string.qq_next), button.getText().toString());
        button.performClick();
        assertEquals(qq.getString(R.string.qq_bind), button.getText().toString());

        button.performClick();
        idle();
        assertTrue(SettingsStore.getInstance().getQQHealthLoginInfo().contains("\"openid\""));
        assertTrue(QqAuthManager.getTencent().e());
        assertEquals(qq.getString(R.string.qq_unbind), button.getText().toString());

        button.performClick();
        assertEquals("", SettingsStore.getInstance().getQQHealthLoginInfo());
        assertEquals(qq.getString(R.string.qq_bind), button.getText().toString());
    }

    @Test
    public void weChatSportWithoutWeChatOffersTheDownloadAndCloses() {
        ThridPartyOAuthActivity wx = click(openServices(), R.id.ll_we_chat_sport, ThridPartyOAuthActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(wx.getString(R.string.weixin_no_install_my), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        idle();
        assertTrue(wx.isFinishing());
    }

    /**
     * The sport service's host is fixed in the app; plain HTTP to it goes through the JVM's proxy
     * setting to the back-end stand-in, which counts the union ids its token endpoint handed out as
     * subscribed.
     */
    @Test
    public void weChatSportShowsTheSubscriptionTheSportServiceReports() throws Exception {
        SettingsFlow.startServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8444");
        try {
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            shadowOf(App.getInstance().getPackageManager()).installPackage(weChat);
            WeChatEventDispatcher.saveToken(unionIdFromStandIn("code-1"));

            ThridPartyOAuthActivity wx = click(openServices(), R.id.ll_we_chat_sport, ThridPartyOAuthActivity.class);
            Button button = wx.findViewById(R.id.btn_bind_unbind);
            await(() -> wx.getString(R.string.we_chat_unbind).equals(button.getText().toString()));
            button.performClick();
            assertEquals("", WeChatEventDispatcher.getToken());
            assertEquals(wx.getString(R.string.login_we_chat), button.getText().toString());

            WeChatEventDispatcher.saveToken("union-unknown");
            ThridPartyOAuthActivity again = click(openServices(), R.id.ll_we_chat_sport, ThridPartyOAuthActivity.class);
            Button button2 = again.findViewById(R.id.btn_bind_unbind);
            await(() -> again.getString(R.string.we_chat_subscribe).equals(button2.getText().toString()));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            SettingsFlow.stopServer();
        }
    }

    private static String unionIdFromStandIn(String code) throws Exception {
        URL token = new URL("http://127.0.0.1:8444/sns/oauth2/access_token?code=" + code
                + "&grant_type=authorization_code");
        try (Scanner reply = new Scanner(token.openStream(), "UTF-8")) {
            return new JSONObject(reply.useDelimiter("\\A").next()).getString("unionid");
        }
    }
}
