// Stand-in for Google Fit (com.google.android.gms.fitness), which is not served.
package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit's field value.
 */
public class Value {
    private float floatValue;

    /**
     * Sets the value.
     */
    public void setFloat(float value) {
        floatValue = value;
    }
}
