// Stand-in for Google Fit (com.google.android.gms.fitness), which is not served.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.tasks.b;

/**
 * Stand-in for Google Fit's history client. There is no Google Fit to store data in, so every
 * insert fails.
 */
public class HistoryClient {
    /**
     * Inserts the data set.
     */
    public b<Void> a(DataSet dataSet) {
        return new b<Void>(new IllegalStateException("Google Fit is not available"));
    }
}
