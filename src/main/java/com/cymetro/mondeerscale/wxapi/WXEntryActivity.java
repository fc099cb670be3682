package com.cymetro.mondeerscale.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.cymetro.mondeerscale.AppConfig;
import com.cymetro.mondeerscale.wechat.WeChatEventDispatcher;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The entry that WeChat starts in this app's package with its answers (a sign-in's code): hands
 * them to WeChatEventDispatcher, which passes them on to its observers, and closes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, AppConfig.wechatAppId, false).handleIntent(getIntent(), WeChatEventDispatcher.getInstance());
        finish();
    }
}
