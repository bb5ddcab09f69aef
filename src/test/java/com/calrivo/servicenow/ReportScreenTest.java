/*
 * Drives the home screen under Robolectric, finds the grid item whose title is the reports string,
 * clicks it and checks that the recorded intent names ReportScreen. It then builds ReportScreen
 * from that same intent and checks the action bar title and the data held by the line chart, the
 * three pie charts and the area chart, not what they draw. The three helpers turn chart data into
 * plain lists or strings, so each check is one equality on values.
 */
package com.calrivo.servicenow;

import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.calrivo.servicenow.menu.HomeScreenMenuItemData;
import com.calrivo.servicenow.ui.HomeScreen;
import com.calrivo.servicenow.ui.ReportScreen;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.numetriclabz.numandroidcharts.AreaChart;
import com.numetriclabz.numandroidcharts.ChartData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 11: the reports item of the home screen opens ReportScreen, whose charts hold the data it
 * gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportScreenTest {

    @Test
    public void reportsItemOpensTheChartsWithTheirData() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_screen_grid_view);
        String reportsTitle = home.getString(R.string.menu_reports_title);
        ListAdapter adapter = grid.getAdapter();
        int position = 0;
        // The reports item is found by comparing resolved title strings, not by a fixed index, so
        // a reordered menu still passes; the loop has no upper bound, so the item must be
        // somewhere in the adapter.
        while (!reportsTitle.equals(home.getString(((HomeScreenMenuItemData) adapter.getItem(position)).getTitleResId()))) {
            position++;
        }
        // performItemClick needs a row view, which getView builds here from no convertView;
        // Robolectric does not launch the next activity but records its intent for
        // getNextStartedActivity.
        grid.performItemClick(adapter.getView(position, null, grid), position, adapter.getItemId(position));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportScreen.class.getName(), started.getComponent().getClassName());

        // Building from the started intent hands ReportScreen whatever extras the home screen put
        // in it.
        ReportScreen screen = Robolectric.buildActivity(ReportScreen.class, started).setup().get();
        assertEquals(home.getString(R.string.reports_screen_title_string), screen.getSupportActionBar().getTitle().toString());

        LineChart line = (LineChart) screen.findViewById(R.id.line_chart);
        assertEquals(Arrays.asList("January", "February", "March", "April", "May", "June"), line.getData().getXVals());
        // The entries are reduced to their floats so that the list compares by value, for example
        // the May entry as 18.0.
        assertEquals(Arrays.asList(4f, 8f, 6f, 2f, 18f, 9f), values(line.getData().getDataSet().getYVals()));
        assertEquals(100, line.getData().getDataSet().getFillAlpha());

        // Each pie holds its percentage and the rest of 100, e.g. 57 and 43 for "57%", coloured in
        // that order as the accent colour and then gray.
        assertPie((PieChart) screen.findViewById(R.id.pie1), "57%", 57f, 43f, Color.argb(255, 222, 31, 41));
        assertPie((PieChart) screen.findViewById(R.id.pie2), "16%", 16f, 84f, Color.argb(255, 255, 165, 0));
        assertPie((PieChart) screen.findViewById(R.id.pie3), "27%", 27f, 73f, Color.argb(255, 108, 171, 50));

        AreaChart area = (AreaChart) screen.findViewById(R.id.area_chart);
        assertEquals(Arrays.asList("January", "February"), area.getLegends());
        assertEquals(2, area.getData().size());
        assertEquals("[4.0@0.5, 9.0@1.0, 18.0@2.0, 2.0@4.0, 12.0@5.0, 9.0@7.0]", points(area.getData().get(0)));
        assertEquals("[5.0@1.0, 6.0@2.0, 15.0@3.0, 2.0@5.0, 3.0@8.0]", points(area.getData().get(1)));
    }

    /**
     * Checks the centre text, both slice values in order, the exact two-colour array and that the
     * legend is off.
     */
    private static void assertPie(PieChart pie, String centerText, float first, float second, int color) {
        PieDataSet set = pie.getData().getDataSet();
        assertEquals(centerText, pie.getCenterText());
        assertEquals(Arrays.asList(first, second), values(set.getYVals()));
        assertArrayEquals(new int[]{color, Color.GRAY}, set.getColors());
        assertEquals(false, pie.getLegend().isEnabled());
    }

    private static List<Float> values(List<Entry> entries) {
        List<Float> values = new ArrayList<>();
        for (Entry entry : entries) {
            values.add(entry.getVal());
        }
        return values;
    }

    /**
     * Float concatenation prints 4f as "4.0", which is why the expected strings carry ".0".
     */
    private static String points(ChartData series) {
        List<String> points = new ArrayList<>();
        for (ChartData point : series.getList()) {
            points.add(point.getYValue() + "@" + point.getXValue());
        }
        return points.toString();
    }
}
