// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.LineData), which no
// registry serves: x labels plus one line series.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {

    public LineData(List<String> xVals, LineDataSet dataSet) {
        super(xVals, dataSet);
    }
}
