package com.cymetro.mondeerscale.util;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;

public class SleepTextFormatter {

    private static int calcPercent(int total, int deep, int middle, int light, int veryLight) {
        if (total == 0)
            return 0;
        return deep * 100 / total;
    }

    public static String formatSleepText(int total, int deep, int middle, int light, int veryLight){
        RangeMapper<Integer, String> lessSleep = new
                RangeMapper<>(new Integer[]{60, 75, 90}, App.getInstance().getResources().getStringArray(R.array.less_sleep));
        RangeMapper<Integer, String> okSleep = new
                RangeMapper<>(new Integer[]{60, 75, 90}, App.getInstance().getResources().getStringArray(R.array.ok_sleep));
        RangeMapper<Integer, String> overSleep = new
                RangeMapper<>(new Integer[]{60, 75, 90}, App.getInstance().getResources().getStringArray(R.array.over_sleep));
        RangeMapper<Integer, RangeMapper<Integer, String>> sleepLookup = new RangeMapper<>(
                new Integer[]{
                        7 * 60 * 60,
                        9 * 60 * 60,
                }, new RangeMapper[]{
                lessSleep,
                okSleep,
                overSleep
        });

        RangeMapper<Integer, RangeMapper<Integer, RangeMapper<Integer, String>>> weeksLoop = RangeMapper.build(
                new Integer[]{1},
                new RangeMapper[]{
                        sleepLookup
                });

        //获取睡眠时长的map
        RangeMapper<Integer, RangeMapper<Integer, String>> mapper = weeksLoop.get(1);

        //根据睡眠总时长在睡眠map中比较
        RangeMapper<Integer, String> percentMapper = mapper.lookup(total);

        //计算深睡眠占用睡眠总时长的百分比
        int percent = calcPercent(total, deep, middle, light, veryLight);

        //根据百分比获取对应的显示描述
        String statusText = percentMapper.lookup(percent);

        return statusText;
    }
}
