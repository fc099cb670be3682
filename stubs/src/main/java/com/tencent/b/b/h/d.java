// Stand-in for the WeChat Open SDK (obfuscated package com.tencent.b.b), which is not served.
package com.tencent.b.b.h;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the WeChat Open SDK's factory (WXAPIFactory), under the obfuscated name d the app
 * uses. Its handle sees WeChat as installed when the package com.tencent.mm is; a request is only
 * accepted then. WeChat's user grants a sign-in (SendAuth) at once: one fixed authorised code comes
 * back, as from WeChat, through the app's wxapi.WXEntryActivity.
 */
public class d {
    public static a_2 a(Context context, String appId) {
        return a(context, appId, true);
    }

    public static a_2 a(final Context context, String appId, boolean checkSignature) {
        return new a_2() {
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
            public boolean a(com.tencent.b.b.d.a_2 request) {
                if (a() && request instanceof com.tencent.b.b.f.c.a_2) {
                    context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("errCode", 0).putExtra("code", "wechat-auth-code"));
                }
                return a();
            }

            @Override
            public boolean a(Intent intent, b handler) {
                if (!intent.hasExtra("code")) {
                    return false;
                }
                com.tencent.b.b.f.c.b response = new com.tencent.b.b.f.c.b();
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
