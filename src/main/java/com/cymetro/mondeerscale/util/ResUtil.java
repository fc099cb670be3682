/*
 * Fetches a string resource by id through the given context.
 */
package com.cymetro.mondeerscale.util;

import android.content.Context;

public class ResUtil {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
