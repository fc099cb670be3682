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
    public static IWXAPI a(Context context, String appId) {
        return a(context, appId, true);
    }

    public static IWXAPI a(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean a(String appId) {
                return a();
            }

            @Override
            public boolean a() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean a(BaseReq request) {
                if (a() && request instanceof SendAuth.Req) {
                    context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("errCode", 0).putExtra("code", "wechat-auth-code"));
                }
                return a();
            }

            @Override
            public boolean a(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("code")) {
                    return false;
                }
                SendAuth.Resp response = new SendAuth.Resp();
                response.a = intent.getIntExtra("errCode", -1);
                response.e = intent.getStringExtra("code");
                handler.a(response);
                return true;
            }

            @Override
            public void b() {
            }
        };
    }
}
