/*
 * Answers two status queries: whether a service class is running, and whether this app has a
 * notification listener enabled. The first scans the running-service list from ActivityManager.
 * The second parses the secure setting that lists enabled listeners.
 */
package com.cymetro.mondeerscale.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.cymetro.mondeerscale.App;

import java.util.Iterator;
import java.util.List;

public class ServiceUtil {
    /**
     * 监测服务是否开启
     *
     * @param context     上下文
     * @param serviceName 服务名
     * @return 服务是否开启
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        // Null context or name gives false instead of an exception.
        if (context == null || serviceName == null) {
            return false;
        }
        ActivityManager totalManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningList = totalManager
                .getRunningServices(Integer.MAX_VALUE);
        if (runningList == null) {
            return false;
        } else {
            Iterator<ActivityManager.RunningServiceInfo> iterator = runningList
                    .iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningServiceInfo s = iterator.next();
                // Compares full class names with surrounding whitespace trimmed on both sides.
                if (serviceName.trim().equals(s.service.getClassName().trim()))
                    return true;
            }
            return false;
        }
    }

    public static boolean isNotificationListenerEnabled() {
        String pkgName = App.getInstance().getPackageName();
        // The setting holds flattened component names joined by colons.
        final String flat = Settings.Secure.getString(App.getInstance().getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that fail to parse give null and are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    // Matching is by package only, so any listener component of this app counts.
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
