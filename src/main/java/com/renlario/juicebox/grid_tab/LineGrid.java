/*
 * Custom layout wrapping an MPAndroidChart LineChart that plots a PointSeries as a filled cubic
 * line on the right axis and, when the series carries raw price points, a second cost line on the
 * left axis. onFinishInflate inflates an overlay holding the chart, a no-data label and a loading
 * overlay, binds them, and leaves the chart hidden and non-interactive until setUpWithData builds
 * data and shows it. Most ChartView setters forward to the chart, so they need onFinishInflate to
 * have run. Cost values are matched to series points by time, interpolating between raw points.
 */
package com.renlario.juicebox.grid_tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renlario.juicebox.R;
import com.renlario.juicebox.model.ChargePoint;
import com.renlario.juicebox.model.PointSeries;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineGrid
    extends RelativeLayout
    implements ChartView
{
    /**
     * Gradient drawn under the energy line on API 18 and up; only read when chart data is built.
     */
    private int fillDrawableId = R.drawable.fade_violet;
    private LineChart chart;
    private TextView noDataView;
    private View overlayView;
    private View loadingOverlay;
    private ProgressBar loadingIndicator;
    private TextView loadingText;
    /**
     * ARGB hex with alpha first: 0x88 is 136/255, about 53% opacity. Used as a flat fill only in
     * the branch where Utils.getSDKInt() is below 18.
     */
    private int fillColor = Color.parseColor("#880BD318");
    /**
     * Color resource id, resolved with getResources when the data set is built, for both line and
     * circles.
     */
    private int lineColorId = R.color.graph_header_line_color;
    private int costFillDrawableId = R.drawable.fade_green;
    /**
     * Flat cost fill for devices below API 18, same ARGB layout as fillColor.
     */
    private int costFillColor = Color.parseColor("#4479A348");
    private int costLineColorId = R.color.graph_header_cost_line_color;
    /**
     * Unit label for the left axis; read only by setUpWithData in cost mode, so set it before
     * loading data.
     */
    private String costUnit;

    public LineGrid(Context context)
    {
        super(context);
    }

    public LineGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LineGrid(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private void configureChart()
    {
        // Runs once after binding: blank description and no-data text, invisible border, both axes
        // on, and the chart hidden until setUpWithData shows it.
        chart.setDescription("");
        chart.setNoDataTextDescription("");
        disableInteractions();
        chart.setDrawBorders(true);
        // Zero alpha, so borders are enabled but draw nothing.
        chart.setBorderColor(Color.parseColor("#00FFFFFF"));
        chart.getAxisRight().setEnabled(true);
        chart.getAxisLeft().setEnabled(true);
        chart.setVisibility(View.INVISIBLE);
    }

    private void bindViews()
    {
        // With a root given, View.inflate attaches the layout to this view and returns the root,
        // so overlayView is this view and lookups search its whole tree.
        overlayView = View.inflate(getContext(), R.layout.grid_overlay, this);
        chart = (LineChart) overlayView.findViewById(R.id.chart);
        loadingOverlay =  overlayView.findViewById(R.id.loading_overlay);
        noDataView = (TextView) overlayView.findViewById(R.id.no_data_indicator);
        // Spinner and text are looked up inside the loading overlay, so the layout must nest them
        // there.
        loadingIndicator = (ProgressBar) loadingOverlay.findViewById(R.id.loading_plot_indicator);
        loadingText = (TextView) loadingOverlay.findViewById(R.id.loading_plot_text_indicator);
    }

    @Override
    public void showError()
    {
        // Stays shown until redraw or setLoading(true) hides it.
        noDataView.setVisibility(View.VISIBLE);
    }

    /**
     * Expects setUpWithData to have run, since it casts and uses the current chart data; entries
     * are re-read, then the view scrolls to the last x index, e.g. index 23 when there are 24
     * labels.
     */
    @Override
    public void refresh()
    {
        ((LineData)chart.getData()).notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.moveViewToX(((LineData)chart.getData()).getXValCount() - 1);
    }

    @Override
    public void redraw()
    {
        noDataView.setVisibility(View.GONE);
    }

    protected void disableInteractions()
    {
        // These go through the overridden setters that forward to chart, so this needs bindViews
        // to have run.
        setTouchEnabled(false);
        setDragEnabled(false);
        setScaleEnabled(false);
    }

    public String getCostUnit()
    {
        return costUnit;
    }

    public LineChart getLineChart()
    {
        // Null until onFinishInflate has run.
        return chart;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Binding must come first because configureChart and disableInteractions use chart.
        bindViews();
        configureChart();
    }

    @Override
    public void setCostUnit(String costUnit)
    {
        // Only stored; takes effect on the next setUpWithData.
        this.costUnit = costUnit;
    }

    @Override
    public void setDragEnabled(boolean enabled)
    {
        chart.setDragEnabled(enabled);
    }

    @Override
    public void setDrawGridBackground(boolean enabled)
    {
        chart.setDrawGridBackground(enabled);
    }

    /**
     * Like the other style setters, affects only data built afterwards; a chart already set up
     * keeps its old fill.
     */
    public void setFillColor(int fillColor)
    {
        this.fillColor = fillColor;
    }

    public void setFillDrawableID(int drawableID)
    {
        this.fillDrawableId = drawableID;
    }

    public void setLineColorID(int lineColorId)
    {
        this.lineColorId = lineColorId;
    }

    @Override
    public void setMarkerView(MarkerView markerView)
    {
        chart.setMarkerView(markerView);
    }

    @Override
    public void setOnChartGestureListener(OnChartGestureListener onChartGestureListener)
    {
        chart.setOnChartGestureListener(onChartGestureListener);
    }

    @Override
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener onChartValueSelectedListener)
    {
        chart.setOnChartValueSelectedListener(onChartValueSelectedListener);
    }

    @Override
    public void setScaleEnabled(boolean enabled)
    {
        chart.setScaleEnabled(enabled);
    }

    @Override
    public void setTouchEnabled(boolean enabled)
    {
        chart.setTouchEnabled(enabled);
    }

    @Override
    public void setUpWithData(PointSeries data)
    {
        // Each call builds fresh data and replaces what the chart held, then restyles axes and
        // legend.
        final LineData lineData = buildChartData(data);
        chart.setData(lineData);
        chart.setVisibility(View.VISIBLE);
        final Legend l = chart.getLegend();
        l.setEnabled(false);
        final XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        // Skipping one label between drawn ones shows every other x label.
        xAxis.setLabelsToSkip(1);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        final YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawAxisLine(true);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Sets the right axis step from the value range before labels are drawn.
        adjustLineWidth(rightAxis, data);
        rightAxis.setDrawLabels(true);
        // Lets the right axis range fit the data instead of starting at zero.
        rightAxis.setStartAtZero(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setGranularityEnabled(true);
        // Top label stays hidden unless the cost branch below turns it back on.
        rightAxis.setDrawTopYLabelEntry(false);
        final YAxis leftAxis = chart.getAxisLeft();

        // Cost mode, entered when raw price points exist: the left axis carries cost with
        // costUnit, the right axis gets the charging-rate unit, and the legend tells the two lines
        // apart. buildChartData uses the same test to decide whether a cost line exists, so both
        // stay in step.
        if (data.getRawPoints() != null && data.getRawPoints().isEmpty() == false)
        {
            leftAxis.setDrawAxisLine(false);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.setEnabled(true);
            leftAxis.setStartAtZero(false);
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawLabels(true);
            leftAxis.setDrawTopYLabelEntry(true);
            leftAxis.setUnitLabel(costUnit);
            rightAxis.setDrawTopYLabelEntry(true);
            rightAxis.setUnitLabel(getContext().getString(R.string.charging_rate_metric));
            leftAxis.setValueFormatter(new YAxisValueFormatter()
            {
                @Override
                public String getFormattedValue(float value, YAxis yAxis)
                {
                    // At least one and at most two decimals, e.g. 1.234 gives "1.23" and 3 gives
                    // "3.0"; a new DecimalFormat is built per label.
                    return new DecimalFormat("0.0#").format(value);
                }
            });
            l.setEnabled(true);
            l.setDrawInside(false);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            l.setForm(Legend.LegendForm.LINE);
            l.setFormSize(6f);

        }
        else
        {
            // Energy only: the left axis is hidden entirely, leaving values on the right axis.
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawLabels(false);
            leftAxis.setEnabled(false);
            leftAxis.setDrawTopYLabelEntry(false);
        }
        // Both the layout and the chart are invalidated so overlay and plot redraw.
        invalidate();
        chart.invalidate();
    }

    private LineData buildChartData(PointSeries pointSeries)
    {
        final List<ChargePoint> adjustedPoints = new ArrayList<>();
        ArrayList<Entry> values = new ArrayList<Entry>();
        // x is the point's index, so entry i lines up with time label i from getTimeLabels.
        for (int i = 0; i < pointSeries.size(); i++)
        {
            final ChargePoint point = pointSeries.get(i);
            adjustedPoints.add(point);
            // A point with no value is given getMinValue() via setValue on the object get
            // returned, so it plots at that level; e.g. if getMinValue() is 2.5, the missing point
            // plots at 2.5.
            if (point.getHasValue() == false)
                point.setValue(pointSeries.getMinValue());
            values.add(new Entry(point.getValue().floatValue(), i));
        }

        LineDataSet set1 = new LineDataSet(values, getContext().getString(R.string.energy_chart_line_description));
        set1.setColor(getResources().getColor(lineColorId));
        set1.setDrawFilled(true);
        set1.setLineWidth(4f);
        set1.setCircleColor(getResources().getColor(lineColorId));
        set1.setCircleRadius(1f);
        set1.setDrawCubic(true);
        set1.setDrawValues(false);
        // Energy is scaled on the right axis, cost on the left.
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);

        // API 18 and up use gradient drawables, with the orange fade for gap fill; older levels
        // get flat colors.
        if (Utils.getSDKInt() >= 18)
        {
            Drawable drawable = ContextCompat.getDrawable(getContext(), fillDrawableId);
            Drawable noConnectionPaint = ContextCompat.getDrawable(getContext(), R.drawable.fade_orange);
            set1.setFillDrawable(drawable);
            set1.setGapFillDrawable(noConnectionPaint);
        }
        else
        {
            set1.setFillColor(fillColor);
            set1.setGapFillColor(Color.parseColor("#88FF6400"));
        }
        final ArrayList<ILineDataSet> dataSets = new ArrayList<>(
                Arrays.asList((ILineDataSet) set1));
        // Builds one cost entry per series point, at the same x index as its energy entry.
        if (pointSeries.getRawPoints() != null &&
                pointSeries.getRawPoints().isEmpty() == false)
        {
            ArrayList<Entry> priceVals = new ArrayList<>();
            for (int i = 0; i < pointSeries.size(); i++)
            {
                final ChargePoint point = pointSeries.get(i);
                // Binary search needs raw points sorted by ascending time and compares by time
                // alone; a miss returns -(insertionPoint) - 1.
                final int index =
                        Collections.binarySearch(pointSeries.getRawPoints(),
                                point, new Comparator<ChargePoint>()
                                {
                                    @Override
                                    public int compare(ChargePoint lhs, ChargePoint rhs)
                                    {
                                        return (int)(lhs.getTime() - rhs.getTime());
                                    }
                                });
                if (index < 0)
                {
                    // E.g. raw times 100, 200, 300 and a point at 250: binarySearch returns -3,
                    // insertionPoint is 2, and the price is interpolated between the raw points at
                    // 200 and 300.
                    int insertionPoint = -1 - index;
                    final ArrayList<ChargePoint> pointList = pointSeries.getRawPoints();
                    Double value;
                    if (insertionPoint == 0)
                    {
                        // Point before the first raw time: take the first price rather than
                        // extrapolate.
                        value = pointList.get(0).getValue();
                    }
                    else if (insertionPoint >= pointSeries.getRawPoints().size())
                    {
                        // Point after the last raw time: hold the last price.
                        value = pointList.get(pointSeries.getRawPoints().size() - 1).getValue();
                    }
                    else
                    {
                        value = PointSeries.interpolate(pointList.get(insertionPoint - 1), pointList.get(insertionPoint),
                                point.getTime());
                    }
                    priceVals.add(new Entry(value.floatValue(), i));
                }
                else
                {

                    // Exact time match: use that raw price as is.
                    ChargePoint val = pointSeries.getRawPoints().get(index);
                    priceVals.add(new Entry(val.getValue().floatValue(), i));
                }

            }

            LineDataSet priceSet = new LineDataSet(priceVals, getContext().getString(R.string.cost_chart_line_description));
            priceSet.setColor(getResources().getColor(costLineColorId));
            priceSet.setDrawFilled(true);
            priceSet.setLineWidth(4f);
            priceSet.setCircleColor(getResources().getColor(costLineColorId));
            priceSet.setCircleRadius(1f);
            priceSet.setDrawCubic(true);
            priceSet.setDrawValues(false);
            // Left axis gives cost its own scale, separate from energy.
            priceSet.setAxisDependency(YAxis.AxisDependency.LEFT);

            if (Utils.getSDKInt() >= 18)
            {
                Drawable greenGradient = ContextCompat.getDrawable(getContext(), costFillDrawableId);
                Drawable noConnectionPaint = ContextCompat.getDrawable(getContext(), R.drawable.fade_orange);
                priceSet.setFillDrawable(greenGradient);
                priceSet.setGapFillDrawable(noConnectionPaint);
            }
            else
            {
                priceSet.setFillColor(costFillColor);
                priceSet.setGapFillColor(Color.parseColor("#88FF6400"));
            }
            dataSets.add(priceSet);
        }
        // Time labels provide the x values; entries refer to them by index.
        return new LineData(pointSeries.getTimeLabels(), dataSets);
    }


    protected void adjustLineWidth(YAxis rightAxis, PointSeries data)
    {
        // Sets the right axis label step, not a line width: a value range over 6 gives step 2,
        // otherwise 1. E.g. min 1, max 9 is 8, so step 2; min 1, max 7 is exactly 6, so step 1.
        if (data.getMaxValue() - data.getMinValue() > 6)
            rightAxis.setGranularity(2f);
        else
            rightAxis.setGranularity(1f);
    }

    @Override
    public void setLoading(boolean isLoading)
    {
        loadingOverlay.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        loadingText.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        loadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // Starting a load hides the no-data label; ending one leaves it as it was, so an error
        // shown by showError stays visible.
        if (isLoading)
            noDataView.setVisibility(View.GONE);
    }
}
