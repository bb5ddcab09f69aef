// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.charts.PieChart), which no
// registry serves: draws one arc per entry in the set's colours around a hole holding the centre
// text, optionally the slice labels and a legend of them. Touch does nothing beyond the flag.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private final Legend mLegend = new Legend();
    private boolean mDrawSliceText = true;
    private String mCenterText = "";
    private float mCenterTextSizeDp = 12f;
    private boolean mTouchEnabled = true;
    private OnChartValueSelectedListener mSelectionListener;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public void setCenterText(String text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public String getCenterText() {
        return mCenterText;
    }

    public void setCenterTextSize(float sizeDp) {
        mCenterTextSizeDp = sizeDp;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /**
     * The listener is only stored and never called in this stub, whereas MPAndroidChart calls it
     * when a slice is selected by touch.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void drawData(Canvas canvas, PieData data) {
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        List<String> labels = data.getXVals();
        float legendHeight = mLegend.isEnabled() ? dp(16f) : 0f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight) - dp(4f);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight) / 2f;
        float radius = Math.max(size, 0f) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = 0f;
        for (Entry entry : entries) {
            total += entry.getVal();
        }
        float angle = 270f;
        mPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total > 0f ? entries.get(i).getVal() / total * 360f * mPhaseY : 0f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            if (mDrawSliceText && i < labels.size()) {
                double mid = Math.toRadians(angle + sweep / 2f);
                canvas.drawText(labels.get(i), cx + (float) Math.cos(mid) * radius * 0.75f,
                        cy + (float) Math.sin(mid) * radius * 0.75f, mTextPaint);
            }
            angle += sweep;
        }
        // The hole in the middle, half the radius, holds the centre text.
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius / 2f, mPaint);
        Paint centerPaint = new Paint(mTextPaint);
        centerPaint.setTextSize(dp(mCenterTextSizeDp));
        canvas.drawText(mCenterText, cx, cy - (centerPaint.ascent() + centerPaint.descent()) / 2f, centerPaint);

        if (mLegend.isEnabled()) {
            float x = getPaddingLeft() + dp(4f);
            float y = getHeight() - getPaddingBottom() - dp(4f);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < entries.size(); i++) {
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(x, y - dp(8f), x + dp(8f), y, mPaint);
                x += dp(12f);
                String label = i < labels.size() ? labels.get(i) : "";
                canvas.drawText(label, x, y, mTextPaint);
                x += mTextPaint.measureText(label) + dp(8f);
            }
        }
    }
}
