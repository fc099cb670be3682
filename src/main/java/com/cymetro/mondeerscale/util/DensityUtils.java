package com.cymetro.mondeerscale.util;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;

import com.cymetro.mondeerscale.App;

import java.util.Locale;

public class DensityUtils {

    /** Size of input hints, smaller than the typed text. */
    private static final int HINT_TEXT_SP = 14;

    public static int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                App.getInstance().getResources().getDisplayMetrics());
    }

    public static int dpToPx(int dp) {
        return dp2px(dp);
    }

    public static int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                App.getInstance().getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** R.id value of the view id with that name, 0 when there is none. */
    public static int getIdByName(String name) {
        App app = App.getInstance();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** R.string value of the string with that name, 0 when there is none. */
    public static int getResIdByName(String name) {
        App app = App.getInstance();
        return app.getResources().getIdentifier(name, "string", app.getPackageName());
    }

    /** A hint text in the smaller hint size. */
    public static CharSequence formatHint(String hint) {
        SpannableString span = new SpannableString(hint);
        span.setSpan(new AbsoluteSizeSpan(HINT_TEXT_SP, true), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** A weight with one decimal. */
    public static String formatValue(double value) {
        return String.format(Locale.getDefault(), "%.1f", value);
    }
}
