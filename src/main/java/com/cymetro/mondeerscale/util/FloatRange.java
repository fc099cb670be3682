/*
 * Mutable float interval for linear interpolation: lerp maps a progress value into min..max and
 * inverseLerp maps a value back, e.g. min 10, max 20 gives lerp(0.25) = 12.5 and inverseLerp(15) =
 * 0.5; neither clamps, so out-of-range input extrapolates.
 */
package com.cymetro.mondeerscale.util;

public class FloatRange {
    private float min;
    private float max;

    public FloatRange() {
    }

    public FloatRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public float lerp(float progress){
        return min + (max - min) * progress;
    }

    public void setRange(float min, float max){
        setMin(min);
        setMax(max);
    }

    public float getMax() {

        return max;
    }

    public float inverseLerp(float value){
        // When min equals max, delta is 0 and the float division yields NaN or Infinity rather
        // than throwing.
        float delta = max - min;
        float offset = value - min;
        return offset / delta;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setMax(float max) {
        this.max = max;
    }
}
