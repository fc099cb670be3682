package com.cymetro.mondeerscale.model;

/**
 * The values of one picker wheel: min to max by step, starting on current; cyclic wheels wrap
 * around.
 */
public class NumberRange {

    private final int min;
    private final int max;
    private final boolean cyclic;
    private final int current;
    private final int step;

    public NumberRange(int min, int max, boolean cyclic, int current) {
        this(min, max, cyclic, current, 1);
    }

    public NumberRange(int min, int max, boolean cyclic, int current, int step) {
        this.min = min;
        this.max = max;
        this.cyclic = cyclic;
        this.current = current;
        this.step = step;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public int getCurrent() {
        return current;
    }

    public int getStep() {
        return step;
    }
}
