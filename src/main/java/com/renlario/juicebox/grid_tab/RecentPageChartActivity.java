/*
 * Full-screen chart of one session series. launch passes the series as JSON, with an auto-update
 * flag and a box id, in the intent. onCreate rebuilds the series from saved state or from the
 * intent, builds a ChartController over it, and sizes the right Y axis from its value range. While
 * the chart is touched, a marker shows the touched value and a time label replaces the interval
 * label; when the gesture ends, the interval label returns. Turning the device to under 40 or over
 * 320 degrees finishes the activity with RESULT_OK.
 */
package com.renlario.juicebox.grid_tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;

import com.renlario.juicebox.BaseActivity;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.PointSeries;
import com.renlario.juicebox.model.ChargePoint;
import com.renlario.juicebox.util.UnitSystem;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentPageChartActivity extends BaseActivity {
    /**
     * The constructor order matters: timeLabel is found and setData receives the activity's series
     * before setupIntervalLabel reads getChartData. For that reason onCreate restores the series
     * before building this controller.
     */
    class ChartController extends SessionChartPresenter {

        private TextView intervalLabel;
        private TextView timeLabel;

        public ChartController(final ChartView view, final View container) {
            super(view, container);
            timeLabel = (TextView)RecentPageChartActivity.this.findViewById(R.id.time_indicator_viewer);
            setData(RecentPageChartActivity.this.container);
            view.setVisibility(View.VISIBLE);
            setupIntervalLabel();
            enableTouchAndMarker();
        }

        /**
         * Shows start time through last point time, converting seconds to milliseconds; size() - 1
         * needs at least one point.
         */
        private void setupIntervalLabel() {
            intervalLabel = (TextView)RecentPageChartActivity.this.findViewById(R.id.time_interval_indicator);
            SimpleDateFormat df = UnitSystem.forContext(getApplicationContext()).getDateTimeFormat();
            // Formatting in GMT shows the stored seconds without adding the device's zone offset.
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            StringBuilder interval = new StringBuilder();
            interval.append(df.format(new Date(getChartData().getStartTime() * 1000L))).append(" - ");
            interval.append(df.format(new Date(getChartData().get(getChartData().size()-1).getTime() * 1000L)));
            intervalLabel.setText(interval.toString());
        }

        /**
         * Swaps the interval label for the touched point's time, with seconds, in upper case.
         */
        public void showTimeLabel(final Long time) {
            intervalLabel.setVisibility(View.INVISIBLE);
            timeLabel.setVisibility(View.VISIBLE);
            SimpleDateFormat df = UnitSystem.forContext(getApplicationContext()).getDateTimeFormatWithSeconds();
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = df.format(new Date(time * 1000L));
            timeLabel.setText(date.toUpperCase());
        }

        /**
         * When the gesture ends, the interval label returns in place of the touched time.
         */
        @Override
        public void onChartGestureEnd(final MotionEvent me, final ChartTouchListener.ChartGesture highlight) {
            super.onChartGestureEnd(me, highlight);
            hideTimeLabel();
        }

        /**
         * Dragging is on and scaling is off, so the view pans but never zooms.
         */
        protected void enableTouchAndMarker() {
            // enable touch gestures
            chart.setTouchEnabled(true);

            chart.setDragEnabled(true);
            chart.setScaleEnabled(false);
            // marker that shows the touched value, using its own layout
            ValueMarker mv = new ValueMarker(RecentPageChartActivity.this, R.layout.chart_marker);
            chart.setMarkerView(mv);

        }

        public void hideTimeLabel() {
            intervalLabel.setVisibility(View.VISIBLE);
            timeLabel.setVisibility(View.INVISIBLE);

        }

        public class ValueMarker extends MarkerView {
            private TextView contentView;

            public ValueMarker(final Context ctx, final int layoutResourceId) {
                super(ctx, layoutResourceId);
                contentView = (TextView)findViewById(R.id.tvContent);
            }

            /**
             * Centres the marker horizontally on the touched point.
             */
            @Override
            public int getXOffset(final float xpos) {
                return -(getWidth() / 2);
            }

            @Override
            public int getYOffset(final float ypos) {
                // Moves the marker down by half its height less 4 px.
                return getHeight() / 2 - 4;
            }

            @Override
            public void refreshContent(final Entry e, final Highlight entry) {
                // The entry's x index is the point's index in the series (LineGrid builds them so).
                ChargePoint point = RecentPageChartActivity.this.container.get(entry.getXIndex());
                long time = point.getTime();
                // A point with no value shows the no-data string. Values use "###.0", so 12.34
                // shows as "12.3" and 0.5 as ".5".
                Float y = point.getHasValue() ? point.getValue().floatValue() : null;
                String data = y != null ? new DecimalFormat("###.0").format(y) : RecentPageChartActivity.this.getString(R.string.recent_page_no_data);
                contentView.setTextColor(Color.WHITE);
                contentView.setText(data);
                contentView.setVisibility(View.VISIBLE);
                showTimeLabel(time);
            }
        }

        /**
         * Starts the refresh thread inherited from the presenter; onDestroy interrupts it.
         */
        public void startAutoUpdate() {
            refreshThread.start();
        }

        /**
         * Left empty, so pauseChart-style calls have no effect on this screen.
         */
        @Override
        public void attachContainer() {

        }
    }

    private PointSeries container;

    private LineGrid lineChart;
    private ChartController chartController;
    private OrientationEventListener orientationListener;
    /**
     * Cleared once the activity starts finishing, so the listener finishes it at most once.
     */
    private boolean orientationActive = true;
    private Boolean autoUpdate;

    private void setupOrientationListener() {

        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                if (!orientationActive) {
                    return;
                }

                // Example: 10 or 350 degrees closes the chart, while 90 or 270 keeps it open.
                if ((orientation < 40 && orientation >= 0) || (orientation > 320 && orientation <= 359)) {

                    orientationListener.disable();
                    setResult(Activity.RESULT_OK);
                    RecentPageChartActivity.this.finish();
                    orientationActive = false;
                    Log.v("Orientation", "Can detect orientation");
                }
            }
        };

        if (orientationListener.canDetectOrientation()) {
            Log.v("Orientation", "Can detect orientation");
            orientationListener.enable();
        }
        else {
            Log.v("Orientation", "Cannot detect orientation");
            orientationListener.disable();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_page_chart_activity);
        setupOrientationListener();

        // A series that cannot be parsed ends the activity before any chart is built.
        try {
            restoreContainer(savedInstanceState);
        }
        catch (Exception e) {
            finish();
            return;
        }
        // Stops setup when no series was restored, leaving an empty layout.
        if (container == null) {
            return;
        }
        final UnitSystem unitSystem = UnitSystem.forContext(getApplicationContext());
        // The series gets the unit system's time pattern before the controller is built.
        container.setTimeFormat(unitSystem.getTimePattern());
        String boxId = getIntent().getStringExtra("box.id");
        lineChart = (LineGrid)findViewById(R.id.line_chart);
        chartController = new ChartController(lineChart, findViewById(R.id.root));
        chartController.setService(JuiceBoxApp.getBoxes().getBoxById(boxId));
        autoUpdate = getIntent().getBooleanExtra("autoUpdate", false);
        // Auto-update follows the flag that RecentPage passes as the chart's refreshing state.
        if (autoUpdate == true ) {
            chartController.startAutoUpdate();
        }
        // Runs last, because it reads the series through the controller that was just built.
        configureYAxis(lineChart.getLineChart().getAxisRight());
    }

    @Override
    protected void onDestroy() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        // Stops the auto-update thread so it does not outlive the activity.
        if (chartController != null && chartController.refreshThread != null) {
            chartController.refreshThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Saves the series under the same key as the intent extra; restoreContainer checks this saved
     * copy before the intent.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        try {
            outState.putString("plot.point.container",
                               container.toJson().toString(2));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Serializes the series and parses it back once, so a series that cannot round-trip throws
     * JSONException in the caller before anything starts. RecentPage catches it and stays armed
     * for the next rotation.
     */
    public static void launch(final Activity activity,
                              PointSeries container,
                              Boolean autoUpdate,
                              String boxId) throws JSONException {
        Intent intent = new Intent(activity, RecentPageChartActivity.class);
        String containerString = container.toJson().toString(2);
        ChargePoint.parseSeries(new JSONObject(containerString));
        intent.putExtra("plot.point.container", containerString);
        intent.putExtra("autoUpdate", autoUpdate);
        intent.putExtra("box.id", boxId);
        activity.startActivityForResult(intent, 1384);
    }

    /**
     * A range over 10 uses steps of 2. Otherwise steps are 1 and the label count is the range
     * truncated. Example: min 2.0 and max 7.6 give 5 labels, and a range of exactly 10 takes the
     * second branch with 10 labels.
     */
    protected void configureYAxis(YAxis yAxis) {

        if (chartController.getChartData().getMaxValue() - chartController.getChartData().getMinValue() > 10.0) {
            yAxis.setGranularity(2f);
        }
        else {
            yAxis.setGranularity(1f);
            yAxis.setLabelCount((int)(chartController.getChartData().getMaxValue()
                          - chartController.getChartData().getMinValue()),
                         false);
        }
    }

    /**
     * Saved state wins over the intent, so after recreation the copy saved by onSaveInstanceState
     * is used.
     */
    private void restoreContainer(final Bundle savedInstanceState) throws JSONException {
        if (savedInstanceState != null && savedInstanceState.containsKey("plot.point.container")) {
            container = ChargePoint.parseSeries(new JSONObject(savedInstanceState.getString("plot.point.container")));

        }
        else {
            container = ChargePoint.parseSeries(new JSONObject(getIntent().getStringExtra("plot.point.container")));

        }

    }

}
