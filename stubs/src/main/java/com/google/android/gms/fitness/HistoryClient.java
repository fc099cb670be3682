// Stand-in for Google Fit (com.google.android.gms.fitness), which is not served.
package com.google.android.gms.fitness;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Fit's history client: every insert succeeds and is recorded in INSERTED.
 */
public class HistoryClient {
    /** The data sets inserted, oldest first (tests read and clear it). */
    public static final List<DataSet> INSERTED = Collections.synchronizedList(new ArrayList<DataSet>());

    /**
     * Inserts the data set.
     */
    public Task<Void> insertData(DataSet dataSet) {
        INSERTED.add(dataSet);
        return new Task<Void>(null);
    }
}
