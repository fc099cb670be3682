package com.cymetro.mondeerscale.activity.thrid;

import static com.cymetro.mondeerscale.SettingsFlow.click;
import static com.cymetro.mondeerscale.SettingsFlow.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.net.qq.QqAuthManager;
import com.cymetro.mondeerscale.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ThridPartyOAuthActivityTest {

    @Before
    @After
    public void reset() throws Exception {
        SettingsFlow.reset();
        QqAuthManager.getTencent().a(null);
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
}
