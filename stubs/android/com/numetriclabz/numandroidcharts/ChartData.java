// Stand-in for numAndroidCharts (com.numetriclabz.numandroidcharts.ChartData), which no registry
// serves: either one point (y, x) or one series made of a list of points.
package com.numetriclabz.numandroidcharts;

import java.util.List;

public class ChartData {
    private Float yValue;
    private Float xValue;
    private List<ChartData> list;

    public ChartData(Float yValue, Float xValue) {
        this.yValue = yValue;
        this.xValue = xValue;
    }

    public ChartData(List<ChartData> list) {
        this.list = list;
    }

    public Float getYValue() {
        return yValue;
    }

    public Float getXValue() {
        return xValue;
    }

    public List<ChartData> getList() {
        return list;
    }
}
