/*
 * Contract for dated points that DateAxis.buildSeries merges into groups; PointSource supplies the
 * stored points and creates filler points for given dates.
 */
package com.cymetro.mondeerscale.activity.analysis;

import java.util.Date;
import java.util.List;

public interface DataPoint2<T extends DataPoint2> {
    Date getDate();

    void merge(T dataPoint);

    int[] getCounts();

    T newGroup();

    interface PointSource<T extends DataPoint2> {
        void clear();

        List<T> getPoints();

        T createPoint(Date date);
    }
}
