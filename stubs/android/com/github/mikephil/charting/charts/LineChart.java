// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.charts.LineChart), which no
// registry serves: draws its one series as a polyline over the x labels, filled below with the
// set's fill alpha, and the labels underneath. No axes or grid.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, LineData data) {
        LineDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        List<String> labels = data.getXVals();
        float left = getPaddingLeft() + dp(16f);
        float right = getWidth() - getPaddingRight() - dp(16f);
        float top = getPaddingTop() + dp(8f);
        float bottom = getHeight() - getPaddingBottom() - dp(20f);
        int slots = Math.max(labels.size(), 1);
        float step = slots > 1 ? (right - left) / (slots - 1) : 0f;
        float max = 0f;
        for (Entry entry : entries) {
            max = Math.max(max, entry.getVal());
        }

        Path line = new Path();
        Path fill = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float x = left + entry.getXIndex() * step;
            float y = bottom - (max > 0f ? entry.getVal() / max : 0f) * (bottom - top) * mPhaseY;
            if (i == 0) {
                line.moveTo(x, y);
                fill.moveTo(x, bottom);
            }
            line.lineTo(x, y);
            fill.lineTo(x, y);
            if (i == entries.size() - 1) {
                fill.lineTo(x, bottom);
                fill.close();
            }
        }
        // The area under the line is always filled here, whereas MPAndroidChart fills it only
        // after setDrawFilled(true) is called on the set.
        mPaint.setColor(set.getColor(0));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAlpha(set.getFillAlpha());
        canvas.drawPath(fill, mPaint);
        mPaint.setAlpha(255);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(2f));
        canvas.drawPath(line, mPaint);

        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < labels.size(); i++) {
            canvas.drawText(labels.get(i), left + i * step, bottom + dp(14f), mTextPaint);
        }
    }
}
