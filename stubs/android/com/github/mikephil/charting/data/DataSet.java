// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.DataSet), which no registry
// serves: the entries of one series, its label, colours and value text size.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> yVals;
    private final String label;
    private int[] colors = new int[]{Color.rgb(140, 234, 255)};
    private float valueTextSize = 17f;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<T>() : yVals;
        this.label = label;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int[] getColors() {
        return colors;
    }

    /** The colour of entry i; the colours repeat when there are fewer colours than entries. */
    public int getColor(int i) {
        return colors[i % colors.length];
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
