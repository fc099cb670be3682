/*
 * Picks a localized sleep description from total sleep length and deep-sleep share through nested
 * RangeMapper lookups: the total selects one of three string tables, and the deep-sleep percentage
 * then selects a string from that table.
 */
package com.cymetro.mondeerscale.util;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;

public class SleepTextFormatter {

    private static int calcPercent(int total, int deep, int middle, int light, int veryLight) {
        // A zero total returns 0 so the percentage never divides by zero; otherwise integer
        // division truncates, e.g. deep 7000 of total 28800 gives 24.
        if (total == 0)
            return 0;
        return deep * 100 / total;
    }

    public static String formatSleepText(int total, int deep, int middle, int light, int veryLight){
        // All three tables share the 60/75/90 percent thresholds and differ only in their string
        // arrays, which are read from resources on every call.
        RangeMapper<String> lessSleep = new
                RangeMapper<>(new Double[]{60d, 75d, 90d}, App.getInstance().getResources().getStringArray(R.array.less_sleep));
        RangeMapper<String> okSleep = new
                RangeMapper<>(new Double[]{60d, 75d, 90d}, App.getInstance().getResources().getStringArray(R.array.ok_sleep));
        RangeMapper<String> overSleep = new
                RangeMapper<>(new Double[]{60d, 75d, 90d}, App.getInstance().getResources().getStringArray(R.array.over_sleep));
        // The two thresholds are 7 and 9 hours written in seconds (25200 and 32400) and go with
        // three tables, so total is compared in seconds.
        RangeMapper<RangeMapper<String>> sleepLookup = new RangeMapper<RangeMapper<String>>(
                new Double[]{
                        7 * 60 * 60d,
                        9 * 60 * 60d,
                }, new RangeMapper[]{
                lessSleep,
                okSleep,
                overSleep
        });

        RangeMapper<RangeMapper<RangeMapper<String>>> weeksLoop = new RangeMapper<RangeMapper<RangeMapper<String>>>(
                new Double[]{1d},
                new RangeMapper[]{
                        sleepLookup
                });

        //获取睡眠时长的map
        RangeMapper<RangeMapper<String>> mapper = weeksLoop.map(1d);

        //根据睡眠总时长在睡眠map中比较
        RangeMapper<String> percentMapper = mapper.map((double) total);

        //计算深睡眠占用睡眠总时长的百分比
        int percent = calcPercent(total, deep, middle, light, veryLight);

        //根据百分比获取对应的显示描述
        return percentMapper.map((double) percent);
    }
}
