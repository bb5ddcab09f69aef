// Stand-in for numAndroidCharts (com.numetriclabz.numandroidcharts.AreaChart), which no registry
// serves: a plain View that keeps its series and legends and draws each series as a filled
// polygon down to the x axis, with a legend line on top. No axes, grid or labels.
package com.numetriclabz.numandroidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws each series as a translucent filled area. The x and y values of every series are scaled by
 * the largest x and the largest y found across all the series, so all of them share one scale, and
 * a missing or zero maximum puts points at the left or bottom edge. Colours cycle through four.
 * For each series that has a legend entry, a swatch and its text are laid out from left to right.
 * setData and setLegends keep the list they are given and only request a redraw.
 */
public class AreaChart extends View {
    private static final int[] COLORS = {Color.rgb(33, 150, 243), Color.rgb(244, 67, 54),
            Color.rgb(76, 175, 80), Color.rgb(255, 152, 0)};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<ChartData> mData = new ArrayList<>();
    private List<String> mLegends = new ArrayList<>();

    public AreaChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Each item is one series, a ChartData built from its list of (y, x) points. */
    public void setData(List<ChartData> data) {
        mData = data;
        invalidate();
    }

    public List<ChartData> getData() {
        return mData;
    }

    /** One legend text per series, in the order of the data. */
    public void setLegends(List<String> legends) {
        mLegends = legends;
        invalidate();
    }

    public List<String> getLegends() {
        return mLegends;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxX = 0f;
        float maxY = 0f;
        for (ChartData series : mData) {
            for (ChartData point : series.getList()) {
                maxX = Math.max(maxX, point.getXValue());
                maxY = Math.max(maxY, point.getYValue());
            }
        }
        float left = getPaddingLeft() + dp(8f);
        float right = getWidth() - getPaddingRight() - dp(8f);
        float top = getPaddingTop() + dp(24f);
        float bottom = getHeight() - getPaddingBottom() - dp(8f);

        mPaint.setTextSize(dp(12f));
        float legendX = left;
        for (int s = 0; s < mData.size(); s++) {
            int color = COLORS[s % COLORS.length];
            Path area = new Path();
            area.moveTo(left, bottom);
            for (ChartData point : mData.get(s).getList()) {
                area.lineTo(left + (maxX > 0f ? point.getXValue() / maxX : 0f) * (right - left),
                        bottom - (maxY > 0f ? point.getYValue() / maxY : 0f) * (bottom - top));
            }
            List<ChartData> points = mData.get(s).getList();
            if (!points.isEmpty()) {
                area.lineTo(left + (maxX > 0f ? points.get(points.size() - 1).getXValue() / maxX : 0f) * (right - left), bottom);
            }
            area.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(color);
            mPaint.setAlpha(120);
            canvas.drawPath(area, mPaint);

            if (mLegends != null && s < mLegends.size()) {
                mPaint.setAlpha(255);
                canvas.drawRect(legendX, getPaddingTop() + dp(4f), legendX + dp(10f), getPaddingTop() + dp(14f), mPaint);
                legendX += dp(14f);
                mPaint.setColor(Color.DKGRAY);
                canvas.drawText(mLegends.get(s), legendX, getPaddingTop() + dp(14f), mPaint);
                legendX += mPaint.measureText(mLegends.get(s)) + dp(12f);
            }
        }
    }
}
