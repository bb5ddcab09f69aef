// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.Entry), which no registry
// serves: one value at an index of the chart's x labels.
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
