/*
 * Holds x labels plus one or more parallel series of integer y values, with each series' maximum
 * computed lazily and never below a given floor.
 */
package com.cymetro.mondeerscale.activity.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * 柱形图数据, 每个x位置可包含多组y值
 */
public class ChartData {
    List<String> labels;
    //每个xPos放入一个yVal, 有多个线就放入多个yVal
    List<List<Integer>> series;
    //每组y值的最大值缓存, -1表示尚未计算
    int[] maxValues;
    //每组y值最大值的下限
    int[] defaultMaxes;

    /**
     * One series per argument, each argument being that series' floor; with no arguments there are
     * no series, and addLabel accepts only calls without y values.
     */
    public ChartData(int... minVals) {
        super();
        labels = new ArrayList<String>();
        series = new ArrayList<List<Integer>>();
        int labelCount = minVals.length;
        maxValues = new int[labelCount];
        defaultMaxes = new int[labelCount];
        for (int i = 0; i < labelCount; i++) {
            series.add(new ArrayList<Integer>());
            maxValues[i] = -1;
            defaultMaxes[i] = minVals[i];
        }
    }

    public int getCount() {
        return labels.size();
    }

    public int getValue(int xPos, int yPos) {
        return series.get(yPos).get(xPos);
    }

    public String getLabel(int xPos) {
        return labels.get(xPos);
    }

    public void addLabel(String label, int... yVals) {
        labels.add(label);
        if (yVals.length != series.size()) {
            throw new RuntimeException("设置的y值个数应该和添加的y值个数一致：" +
                    "yVals.size = " + series.size() + " 不等于：ys.lenght = " + yVals.length);
        }
        for (int i = 0; i < yVals.length; i++) {
            series.get(i).add(yVals[i]);
        }
    }

    /**
     * Computed once and then cached, so values added by later addLabel calls are not counted. A
     * floor of 100 with values 40 and 250 gives 250; with values 40 and 60 it gives 100.
     */
    public float getMaxValue(int yPos) {
        if (maxValues[yPos] == -1) {
            maxValues[yPos] = defaultMaxes[yPos];
            for (int val : series.get(yPos)) {
                maxValues[yPos] = val > maxValues[yPos] ? val : maxValues[yPos];
            }
        }
        return maxValues[yPos];
    }
}
