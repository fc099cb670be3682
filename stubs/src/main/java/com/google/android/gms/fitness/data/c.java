// Stand-in for Google Fit (com.google.android.gms.fitness), which is not served.
package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit's fields (Field), under the obfuscated names the app uses.
 */
public class c {
    /**
     * Weight in kilograms.
     */
    public static final c p = new c();
}
