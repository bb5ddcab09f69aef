// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.listener.OnChartValueSelectedListener),
// which no registry serves. The app only passes null for it, so none of its callbacks are declared.
package com.github.mikephil.charting.listener;

public interface OnChartValueSelectedListener {
}
