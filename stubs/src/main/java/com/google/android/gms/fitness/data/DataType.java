// Stand-in for Google Fit (com.google.android.gms.fitness), which is not served.
package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit's data types.
 */
public class DataType {
    /**
     * Weight.
     */
    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight");
    /**
     * Body fat percentage.
     */
    public static final DataType TYPE_BODY_FAT_PERCENTAGE = new DataType("com.google.body.fat.percentage");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
