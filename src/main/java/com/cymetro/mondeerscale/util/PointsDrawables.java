/*
 * Maps a points total to one of five drawables by band: below 500, under 2000, under 10000, under
 * 40000, or 40000 and above.
 */
package com.cymetro.mondeerscale.util;

import com.cymetro.mondeerscale.R;

public class PointsDrawables {
    public static int getPointsDrawableRes(int points) {
        if (points < 500)
            return R.drawable.points_01;
        else if (points >= 500 && points < 2000)
            return R.drawable.points_02;
        else if (points >= 2000 && points < 10000)
            return R.drawable.points_03;
        else if (points >= 10000 && points < 40000)
            return R.drawable.points_04;
        else {
            return R.drawable.points_05;
        }
    }
}
