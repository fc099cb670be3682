// Stand-in for Google Play services (com.google.android.gms), which is not served.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Google Play services' availability check.
 */
public class GooglePlayServicesUtil {
    /**
     * 0 (success) when the package com.google.android.gms is installed, else 1 (service missing).
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException ex) {
            return 1;
        }
    }
}
