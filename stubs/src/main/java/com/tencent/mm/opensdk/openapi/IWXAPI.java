// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk), which is not served.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat Open SDK's API handle.
 */
public interface IWXAPI {
    /**
     * Registers the app id.
     */
    boolean registerApp(String appId);

    /**
     * Whether WeChat is installed.
     */
    boolean isWXAppInstalled();

    /**
     * Hands a request to WeChat; false when it cannot be sent.
     */
    boolean sendReq(BaseReq request);

    /**
     * Hands WeChat's answer, the intent that started the app's wxapi.WXEntryActivity, to the
     * handler; false when the intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /**
     * Releases the handle.
     */
    void detach();
}
