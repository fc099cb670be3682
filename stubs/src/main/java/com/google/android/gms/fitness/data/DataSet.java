// Stand-in for Google Fit (com.google.android.gms.fitness), which is not served.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Fit's data set: the points of one data source.
 */
public class DataSet {
    private final DataSource dataSource;
    private final List<DataPoint> points = new ArrayList<DataPoint>();

    private DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Creates an empty set for the source.
     */
    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource);
    }

    /**
     * Creates a point for this set without adding it.
     */
    public DataPoint createDataPoint() {
        return new DataPoint();
    }

    /**
     * Adds a point.
     */
    public void add(DataPoint point) {
        points.add(point);
    }
}
