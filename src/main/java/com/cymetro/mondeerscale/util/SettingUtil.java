package com.cymetro.mondeerscale.util;

/**
 * Device settings are stored as "1"/"0" texts.
 */
public class SettingUtil {

    public static String bool2Str(boolean b) {
        return DataFormatUtils.boolToString(b);
    }

    public static boolean str2Bool(String s) {
        return DataFormatUtils.isTrueString(s);
    }
}
