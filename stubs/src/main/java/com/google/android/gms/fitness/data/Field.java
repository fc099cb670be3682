// Stand-in for Google Fit (com.google.android.gms.fitness), which is not served.
package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit's fields.
 */
public class Field {
    /**
     * Weight in kilograms.
     */
    public static final Field FIELD_WEIGHT = new Field();
}
