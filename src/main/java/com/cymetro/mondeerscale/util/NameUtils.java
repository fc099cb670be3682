/*
 * Text helpers for names: getInitial returns an uppercase first letter, taken from the pinyin
 * reading when the first character is Chinese, and isAsciiLetter tests for exactly one ASCII
 * letter.
 */
package com.cymetro.mondeerscale.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameUtils {

    public static String getInitial(String source){
        // An empty source throws StringIndexOutOfBoundsException.
        char chr = source.charAt(0);
        String[] pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chr);
        if(pinyin != null)
            return (pinyin[0].charAt(0) + "").toUpperCase();

        return (chr + "").toUpperCase();
    }

    public static boolean isAsciiLetter(String str) {
        if(TextUtils.isEmpty(str))
            return false;
        Pattern p = Pattern.compile("[a-zA-Z]");
        Matcher m = p.matcher(str);
        // matches() needs the whole string to match, so "a" gives true but "ab" gives false.
        return m.matches();
    }
}
