/*
 * Shows short toasts from the application context, either a new one per call or one shared
 * instance.
 */
package com.cymetro.mondeerscale.util;

import android.widget.Toast;

import com.cymetro.mondeerscale.App;

public class ToastHelper {
    private static Toast toast;

    public static void showToast(int stringResId) {
        showToast(App.getInstance().getResources().getString(stringResId));
    }

    public static void showToast(String str) {
        Toast.makeText(App.getInstance(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 只会出现一个toast
     */
    public static void showSingletonToast(int stringResId) {
        showSingletonToast(App.getInstance().getResources().getString(stringResId));
    }

    /**
     * The shared Toast is created on the first call and then reused, so a new message replaces the
     * current text instead of queuing another toast.
     */
    public static void showSingletonToast(String str) {
        if (toast==null){
            toast= Toast.makeText(App.getInstance(), str, Toast.LENGTH_SHORT);
        }
        toast.setText(str);
        toast.show();
    }
}
