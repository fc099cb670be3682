// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk), which is not served.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat Open SDK's factory. Its handle sees WeChat as installed when the package
 * com.tencent.mm is; a request is only accepted then. WeChat's user grants a sign-in (SendAuth) at
 * once: one fixed authorised code comes back, as from WeChat, through the app's
 * wxapi.WXEntryActivity.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq request) {
                if (isWXAppInstalled() && request instanceof SendAuth.Req) {
                    context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("errCode", 0).putExtra("code", "wechat-auth-code"));
                }
                return isWXAppInstalled();
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("code")) {
                    return false;
                }
                SendAuth.Resp response = new SendAuth.Resp();
                response.errCode = intent.getIntExtra("errCode", -1);
                response.code = intent.getStringExtra("code");
                handler.onResp(response);
                return true;
            }

            @Override
            public void detach() {
            }
        };
    }
}
