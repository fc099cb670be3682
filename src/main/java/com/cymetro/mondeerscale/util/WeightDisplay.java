/*
 * Converts weights stored in kilograms into the unit chosen in settings and formats them for
 * display. The unit is read from SettingsStore when the class loads and cached in currentUnit.
 * Every conversion and name lookup goes through that cached WeightUnit, whose constants each
 * implement convert and getDisplayName.
 */
package com.cymetro.mondeerscale.util;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;

public class WeightDisplay {
    /**
     * Only setCurrentUnit refreshes this cache, so a unit written to SettingsStore some other way
     * is not seen here.
     */
    private static WeightUnit currentUnit = getCurrentUnit();

    static double toKilograms(double kg, int decimalDigit) {
        return MathUtil.truncateToDecimals(kg, decimalDigit);
    }

    // 从 SettingsStore 获取当前单位，失败时为公斤
    public static WeightUnit getCurrentUnit() {
        try {
            return SettingsStore.getInstance().getScalesUnit();
        } catch (Exception e) {
            return WeightUnit.UNIT_KG;
        }
    }

    public static String formatWeight(double kg) {
        return formatWeight(kg, 1);
    }

    public static String formatWeight(double kg, int decimalDigit) {
        double converted = currentUnit.convert(kg, decimalDigit);
        // The digit count drives both the conversion and the format pattern, e.g. 1 gives "%.1f".
        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%." + decimalDigit + "f", converted);
    }

    public static void setCurrentUnit(WeightUnit unit) {
        // Persists first, then updates the cache so later formatting uses the new unit.
        SettingsStore.getInstance().setScalesUnit(unit);
        currentUnit = unit;
    }

    public static double convertWeight(double kg) {
        return convertWeight(kg, 1);
    }

    public static double convertWeight(double kg, int decimalDigit) {
        return currentUnit.convert(kg, decimalDigit);
    }

    public static String getUnitName(){
        // The fallback text when the display name lookup throws.
        String s ="公斤";
        try {
            s = currentUnit.getDisplayName();
        } catch (Exception e) {}
        return s;
    }

    public enum WeightUnit {
        UNIT_KG(R.id.rb_unit_kg) {
            @Override
            public double convert(double kg, int decimalDigit) {
                return toKilograms(kg, decimalDigit);
            }

            @Override
            public String getDisplayName() {
                return App.getInstance().getStringOrNull(R.string.unit_kg);
            }
        },
        UNIT_LB(R.id.rb_unit_lb) {
            @Override
            public double convert(double kg, int decimalDigit) {
                // decimalDigit is not passed on here; the value is narrowed to float.
                return WeightUnits.kgToLb((float) kg);
            }

            @Override
            public String getDisplayName() {
                return App.getInstance().getStringOrNull(R.string.unit_lb);
            }
        },
        UNIT_ST(R.id.rb_unit_st) {
            @Override
            public double convert(double kg, int decimalDigit) {
                return WeightUnits.kgToStone( (float)kg);
            }
            @Override
            public String getDisplayName() {
                return App.getInstance().getStringOrNull(R.string.unit_st);
            }
        };




        /**
         * An R.id radio-button id tied to each unit, returned by getResId.
         */
        private int resId;

        WeightUnit(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }

        public abstract double convert(double kg, int decimalDigit);

        public abstract String getDisplayName();

    }


}
