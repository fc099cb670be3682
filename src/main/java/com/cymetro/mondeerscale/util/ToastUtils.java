package com.cymetro.mondeerscale.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {


    /**
     * duration does not change which toast is shown. Any exception from makeText or show is printed
     * and swallowed, in both overloads.
     */
    public static void showToast(Context context,int stringId, final int duration) {
        try {
            if (duration == 1) {
                Toast.makeText(context,stringId, 1000).show();
            } else {
                Toast.makeText(context,stringId, 1000).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void showToast(Context context, String text, final int duration) {
        try {
            if (duration == 1) {
                Toast.makeText(context,text, 1000).show();
            } else {
                Toast.makeText(context,text, 1000).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
