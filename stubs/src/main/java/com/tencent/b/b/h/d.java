// Stand-in for the WeChat Open SDK (obfuscated package com.tencent.b.b), which is not served.
package com.tencent.b.b.h;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the WeChat Open SDK's factory (WXAPIFactory), under the obfuscated name d the app
 * uses. Its handle sees WeChat as installed when the package com.tencent.mm is; a request is only
 * accepted then, and no response comes back.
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
                return a();
            }

            @Override
            public void b() {
            }
        };
    }
}
