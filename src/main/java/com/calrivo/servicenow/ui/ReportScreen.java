/*
 * Shows a dashboard of fixed sample data: a six-point line chart, three two-slice pie charts with
 * a percentage in the centre, and a two-series area chart. Everything is built once in onCreate
 * from literal values, and nothing is loaded or changed afterwards. The toolbar title is also sent
 * to the app's tracker as the screen name, and the Up button closes the screen.
 */
package com.calrivo.servicenow.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.numetriclabz.numandroidcharts.AreaChart;
import com.numetriclabz.numandroidcharts.ChartData;
import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity shows fixed sample data as line, pie and area charts.
 *
 * @see AppCompatActivity
 */
public class ReportScreen extends AppCompatActivity {

    @BindView(R.id.tool_bar_view)
    Toolbar mToolbar;
    private Spinner application_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reprots_screen);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setTitle(R.string.reports_screen_title_string);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        CatalogueApplication application = (CatalogueApplication) getApplication();
        // The title set just above is reported as the screen name.
        Util.sendScreenName(application.getDefaultTracker(), actionBar.getTitle().toString());

        LineChart lineChart = findViewById(R.id.line_chart);
        PieChart pie1 = findViewById(R.id.pie1);
        PieChart pie2 = findViewById(R.id.pie2);
        PieChart pie3 = findViewById(R.id.pie3);
        AreaChart areaChart = findViewById(R.id.area_chart);

        //line chart
        ArrayList<Entry> entries = new ArrayList<>();
        // Each Entry pairs a value with an x index. Indexes 0 to 5 line up with the six month
        // labels below, so the value 18 at index 4 appears under May.
        entries.add(new Entry(4f, 0));
        entries.add(new Entry(8f, 1));
        entries.add(new Entry(6f, 2));
        entries.add(new Entry(2f, 3));
        entries.add(new Entry(18f, 4));
        entries.add(new Entry(9f, 5));


        ArrayList<String> labels = new ArrayList<>();
        labels.add("January");
        labels.add("February");
        labels.add("March");
        labels.add("April");
        labels.add("May");
        labels.add("June");

        //pie chart
        ArrayList<Entry> entries2 = new ArrayList<>();
        // Each pie has two slices that add up to 100, and the first slice's value is the
        // percentage written in its centre, for example 57 + 43 with 57%.
        entries2.add(new Entry(57f, 0));
        entries2.add(new Entry(43f, 0));

        ArrayList<Entry> entries3 = new ArrayList<>();
        entries3.add(new Entry(16f, 0));
        entries3.add(new Entry(84f, 0));

        ArrayList<Entry> entries4 = new ArrayList<>();
        entries4.add(new Entry(27f, 0));
        entries4.add(new Entry(73f, 0));


        // One empty label per slice, so no slice is named.
        ArrayList<String> pieChartlabels = new ArrayList<>();
        pieChartlabels.add("");
        pieChartlabels.add("");


        LineDataSet dataset = new LineDataSet(entries, "");
        dataset.setFillAlpha(100);
        LineData data = new LineData(labels, dataset);
        lineChart.setData(data);
        // Animates the line along the y axis over 5000 ms; the pies below use the same duration.
        lineChart.animateY(5000);

        PieDataSet dataset2 = new PieDataSet(entries2, "");
        PieDataSet dataset3 = new PieDataSet(entries3, "");
        PieDataSet dataset4 = new PieDataSet(entries4, "");

        // A text size of 0 hides the values on the slices, leaving only the centre text.
        dataset2.setValueTextSize(0f);
        dataset3.setValueTextSize(0f);
        dataset4.setValueTextSize(0f);

        // Each pie gives its first slice its own colour and its second slice grey, so the grey
        // part reads as the remainder of 100.
        dataset2.setColors(new int[]{Color.argb(255, 222, 31, 41), Color.GRAY});
        dataset3.setColors(new int[]{Color.argb(255, 255, 165, 0), Color.GRAY});
        dataset4.setColors(new int[]{Color.argb(255, 108, 171, 50), Color.GRAY});

        PieData data2 = new PieData(pieChartlabels, dataset2);
        PieData data3 = new PieData(pieChartlabels, dataset3);
        PieData data4 = new PieData(pieChartlabels, dataset4);

        pie1.setDrawSliceText(false);
        pie1.setCenterText("57%");
        pie1.setCenterTextSize(20f);

        pie2.setDrawSliceText(false);
        pie2.setCenterText("16%");
        pie2.setCenterTextSize(20f);

        pie3.setDrawSliceText(false);
        pie3.setCenterText("27%");
        pie3.setCenterTextSize(20f);

        pie1.setData(data2);
        pie2.setData(data3);
        pie3.setData(data4);

        pie1.animateY(5000);
        pie2.animateY(5000);
        pie3.animateY(5000);

        pie1.getLegend().setEnabled(false);
        pie2.getLegend().setEnabled(false);
        pie3.getLegend().setEnabled(false);

        // Touch is turned off and the selection listener is cleared, so the pies are for display
        // only.
        pie1.setTouchEnabled(false);
        pie2.setTouchEnabled(false);
        pie3.setTouchEnabled(false);

        pie1.setOnChartValueSelectedListener(null);
        pie2.setOnChartValueSelectedListener(null);
        pie3.setOnChartValueSelectedListener(null);

        // Empty strings keep any description text off the charts.
        pie1.setDescription("");
        pie2.setDescription("");
        pie3.setDescription("");

        lineChart.setDescription("");

        //area chart
        List<ChartData> series1 = new ArrayList<>();
        // Two lists of points, six and five long, are each wrapped in a ChartData of their own,
        // and the two wrappers in data1 become the chart's two areas.
        series1.add(new ChartData(4f, 0.5f));
        series1.add(new ChartData(9f, 1f));
        series1.add(new ChartData(18f, 2f));
        series1.add(new ChartData(2f, 4f));
        series1.add(new ChartData(12f, 5f));
        series1.add(new ChartData(9f, 7f));

        List<ChartData> series2 = new ArrayList<>();
        series2.add(new ChartData(5f, 1f));
        series2.add(new ChartData(6f, 2f));
        series2.add(new ChartData(15f, 3f));
        series2.add(new ChartData(2f, 5f));
        series2.add(new ChartData(3f, 8f));

        List<ChartData> data1 = new ArrayList<>();
        data1.add(new ChartData(series1));
        data1.add(new ChartData(series2));

        areaChart.setData(data1);

        // Two legend entries, one for each series in data1.
        List<String> legends = new ArrayList<>();
        legends.add("January");
        legends.add("February");

        areaChart.setLegends(legends);
    }

    /**
     * Up navigation finishes the activity and then defers to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //if back icon clicked then close this screen
        if (item.getItemId() == android.R.id.home) {
            //Finish activity
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
