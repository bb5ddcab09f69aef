// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.PieDataSet), which no
// registry serves: the slices of a pie, one entry each.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
