// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.listener.ChartTouchListener: the gesture
// kinds, and the touch handling of the stand-in LineChart (taps and drags highlight the nearest value and
// are reported to the chart's OnChartGestureListener).
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.github.mikephil.charting.charts.LineChart;

public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    /**
     * Lacks the library's X_ZOOM, Y_ZOOM, PINCH_ZOOM and ROTATE gestures, so no pinch zoom is
     * recognised.
     */
    public enum ChartGesture {
        NONE, DRAG, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private final LineChart chart;
    private final GestureDetector detector;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private float lastX, lastY;

    public ChartTouchListener(LineChart chart) {
        this.chart = chart;
        this.detector = new GestureDetector(chart.getContext(), this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        detector.onTouchEvent(e);
        OnChartGestureListener l = chart.getOnChartGestureListener();
        ViewParent parent = v.getParent();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastGesture = ChartGesture.NONE;
                lastX = e.getX();
                lastY = e.getY();
                if (l != null) l.onChartGestureStart(e, lastGesture);
                // a chart that drags keeps the touch from a scrolling parent
                if (parent != null && chart.isDragEnabled()) parent.requestDisallowInterceptTouchEvent(true);
                break;
            // The chart is never panned or zoomed here, so onChartScale is never called, and a
            // drag only highlights and reports the move.
            case MotionEvent.ACTION_MOVE:
                if (chart.isDragEnabled()) {
                    lastGesture = ChartGesture.DRAG;
                    if (l != null) l.onChartTranslate(e, e.getX() - lastX, e.getY() - lastY);
                    lastX = e.getX();
                    lastY = e.getY();
                    chart.highlightAt(e.getX(), e.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (l != null) l.onChartGestureEnd(e, lastGesture);
                if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        lastGesture = ChartGesture.SINGLE_TAP;
        if (chart.getOnChartGestureListener() != null) chart.getOnChartGestureListener().onChartSingleTapped(e);
        chart.highlightAt(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Only reports the tap, whereas the library also zooms in here when double-tap zoom is
        // enabled.
        lastGesture = ChartGesture.DOUBLE_TAP;
        if (chart.getOnChartGestureListener() != null) chart.getOnChartGestureListener().onChartDoubleTapped(e);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        lastGesture = ChartGesture.LONG_PRESS;
        if (chart.getOnChartGestureListener() != null) chart.getOnChartGestureListener().onChartLongPressed(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        lastGesture = ChartGesture.FLING;
        if (chart.getOnChartGestureListener() != null) chart.getOnChartGestureListener().onChartFling(e1, e2, velocityX, velocityY);
        return true;
    }
}
