/*
 * Estimates stride length from age, height and gender, then converts between step counts and
 * distance. The constructor copies profile values and replaces zeros with defaults. It then
 * computes stepDistanceInterval once; both conversions rely on that stored value.
 */
package com.cymetro.mondeerscale.util;

import com.cymetro.mondeerscale.model.UserInfo;

public class StepDistanceCalculator {

    int stepDistanceInterval;
    int age;
    int weight;
    int height;
    int gender;

    public StepDistanceCalculator(UserInfo info) {
        age = info.getAge();
        weight = (int) Math.round(info.getWeight());
        height = info.getHeight();
        // Gender value 1 maps to 1 and every other value maps to 0.
        gender = (info.getGender() == 1) ? 1 : 0;

        applyDefaults();
    }

    public static int computeStepDistanceInterval(int age, int height, int gender) {
        //没有进行年龄、体重合法性检查
        int step_factor = 70;

        // 计算步幅系数（百分比）, 0 是女，1 是男
        switch (age / 10) {
            // Ages 0 to 9 and 70 to 89 use 70. Age 90 and up, or age -10 and below, matches no
            // case and keeps the starting 70.
            case 0:
            case 7:
            case 8:
                step_factor = 70;
                break;
            case 1:
                step_factor = 90;
                break;
            case 2:
            case 3:
                step_factor = 100;
                break;
            case 4:
                step_factor = 95;
                break;
            case 5:
                step_factor = 90;
                break;
            case 6:
                step_factor = 85;
                break;
        }

        if (gender != 0) {
            // Gender 1 scales the factor by 95%. Example: 100 becomes 95.
            step_factor = step_factor * 95 / 100;
        }

        // 按身高计算基础步幅
        int step_dis;
        // Example: gender 0, height 170, age 30: 170/21 = 8 gives (170-8)/2 = 81. Then
        // (17000-13053)/141 = 27 gives 54, and factor 100 keeps 54. Gender 1 gives 81-23 = 58,
        // times 95% = 55.
        if (height >= 166)
            step_dis = (height - height / 21) / 2;
        else if (height >= 140 && height < 166)
            step_dis = (height - height / 14) / 2;
        else
            step_dis = (height - height * 2 / 21) / 2;


        if (gender != 0)
            step_dis -= (height > 94) ? (height * 100 - 9355) / 326 : 18;
        else // 女
            step_dis -= (height > 131) ? (height * 100 - 13053) / 141 : 15;


        // A char keeps the low 16 bits unsigned, so a negative product comes back as a large
        // positive int.
        char stepDistanceInterval = (char) (step_dis * step_factor / 100);

        Logger.p(String.format("init: height %s, step_dis %s \r\n", height, (int) stepDistanceInterval));
        return stepDistanceInterval;
    }

    private void applyDefaults() {
        // Zero means unset: age 30, weight 60 and height 170 replace it before the interval is
        // computed.
        if (age == 0)
            age = 30;

        if (weight == 0)
            weight = 60;

        if (height == 0)
            height = 170;

        stepDistanceInterval = computeStepDistanceInterval(age, height, gender);
    }

    public int convertDistanceToSteps(char sportMode, int distance) {
        // Integer division undoes convertStepsToDistance. Example: 540 with interval 54 gives 1000
        // steps.
        return distance * 100 / stepDistanceInterval;
    }

    public int convertStepsToDistance(char sportMode, int steps) {
        int distance = 0;

        if (steps != 0) {
            int distanceCm = steps * stepDistanceInterval;
            // 四舍五入到整数
            if (distanceCm % 100 >= 50) {
                distance = distanceCm / 100 + 1;
            } else {
                distance = distanceCm / 100;
            }

            Logger.p(String.format("step2Distance: sportMode = %s,distance = %s,steps=%s,stepDisInterval=%s, height = %s\r\n",
                    sportMode, distance, steps, stepDistanceInterval, this.height));
        }

        return distance;
    }
}
