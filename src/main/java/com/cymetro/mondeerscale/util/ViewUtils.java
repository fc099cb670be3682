/*
 * Thin findViewById wrappers for an activity or a view subtree; findActivityView is the activity
 * form under another name.
 */
package com.cymetro.mondeerscale.util;

import android.app.Activity;
import android.view.View;

public class ViewUtils {

    public static View findView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }

    public static View findActivityView(Activity activity, int id) {
        return findView(activity, id);
    }
}
