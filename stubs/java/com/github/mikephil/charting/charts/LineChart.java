// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.charts.LineChart: a View that draws its
// LineData simply on the Canvas (lines, fills, circles, values, x and y axes with labels and units, legend,
// borders, description) and the MarkerView at the value a tap or drag highlights. The whole x range is
// always shown (no zoom).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;
import java.util.Locale;

/**
 * Each onDraw first fits both y axes to the data: an axis with no data set of its own follows the
 * other side, and with no data at all it spans 0 to 1. It then shrinks the content rectangle to
 * leave room for outside y labels, unit labels, x labels and an outside legend. Next it draws the
 * axes, the data sets clipped to that rectangle, the border, the highlight, the legend and the
 * description, in that order. xPos and yPos map entries into that rectangle, and highlightAt reads
 * it too, so a touch before the first draw highlights nothing.
 */
public class LineChart extends View {
    private static final String NO_DATA_TEXT = "No chart data available.";

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private String description = "";
    private String noDataTextDescription;
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true;
    private MarkerView markerView;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlight;
    private final ChartTouchListener touchListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchListener = new ChartTouchListener(this);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        text.setColor(Color.DKGRAY);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** The data changed: draw it again. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** The stand-in always shows the whole x range, so every x is in view already. */
    public void moveViewToX(float xIndex) {
        invalidate();
    }

    public void setDescription(String description) { this.description = description; }
    public void setNoDataTextDescription(String text) { noDataTextDescription = text; }
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }
    public void setBorderColor(int color) { borderColor = color; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public boolean isDragEnabled() { return dragEnabled; }
    /** Kept; the stand-in has no zoom, so pinching does nothing either way. */
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setMarkerView(MarkerView view) { markerView = view; }
    public void setOnChartGestureListener(OnChartGestureListener l) { gestureListener = l; }
    public OnChartGestureListener getOnChartGestureListener() { return gestureListener; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectionListener = l; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        return touchListener.onTouch(this, event);
    }

    /** Highlights the entry nearest to the touch (x index first, then the closest line), or clears it. */
    public void highlightAt(float x, float y) {
        if (data == null || content.width() <= 0) {
            return;
        }
        int count = data.getXValCount();
        int xIndex = count <= 1 ? 0 : Math.round((x - content.left) / content.width() * (count - 1));
        xIndex = Math.max(0, Math.min(count - 1, xIndex));
        Entry best = null;
        int bestSet = -1;
        List<ILineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getXIndex() == xIndex && (best == null
                        || Math.abs(yPos(axisOf(set), e.getVal()) - y) < Math.abs(yPos(axisOf(sets.get(bestSet)), best.getVal()) - y))) {
                    best = e;
                    bestSet = s;
                }
            }
        }
        if (best == null) {
            highlight = null;
            if (selectionListener != null) selectionListener.onNothingSelected();
        } else {
            highlight = new Highlight(xIndex, best.getVal(), bestSet);
            if (markerView != null) markerView.refreshContent(best, highlight);
            if (selectionListener != null) selectionListener.onValueSelected(best, bestSet, highlight);
        }
        invalidate();
    }

    private YAxis axisOf(ILineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    private float xPos(int xIndex) {
        int count = data.getXValCount();
        return count <= 1 ? content.centerX() : content.left + content.width() * xIndex / (count - 1);
    }

    private float yPos(YAxis axis, float value) {
        return content.bottom - (value - axis.mAxisMinimum) / (axis.mAxisMaximum - axis.mAxisMinimum) * content.height();
    }

    private void computeAxis(YAxis axis, YAxis other) {
        float min = data.getYMin(axis.getAxisDependency());
        float max = data.getYMax(axis.getAxisDependency());
        if (Float.isNaN(min)) {
            // no set on this side: it follows the other side's values
            min = data.getYMin(other.getAxisDependency());
            max = data.getYMax(other.getAxisDependency());
        }
        axis.computeAxis(Float.isNaN(min) ? 0f : min, Float.isNaN(max) ? 1f : max);
    }

    private boolean labelsOutside(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled() && axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
    }

    private float labelWidth(YAxis axis) {
        float width = axis.getUnitLabel() == null ? 0 : text.measureText(axis.getUnitLabel());
        for (int i = 0; i < axis.mEntries.length; i++) {
            width = Math.max(width, text.measureText(axis.getFormattedLabel(i)));
        }
        return width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = dp(4), lineHeight = text.getTextSize() * 1.2f;
        text.setTextAlign(Paint.Align.CENTER);
        if (data == null) {
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, text);
            if (noDataTextDescription != null && !noDataTextDescription.isEmpty()) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + lineHeight, text);
            }
            return;
        }
        computeAxis(axisLeft, axisRight);
        computeAxis(axisRight, axisLeft);
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean units = axisLeft.getUnitLabel() != null || axisRight.getUnitLabel() != null;
        content.set(pad + (labelsOutside(axisLeft) ? labelWidth(axisLeft) + pad : 0),
                pad + (units ? lineHeight : 0) + (xLabels && xAxis.getPosition() == XAxis.XAxisPosition.TOP ? lineHeight : 0),
                getWidth() - pad - (labelsOutside(axisRight) ? labelWidth(axisRight) + pad : 0),
                getHeight() - pad - (xLabels && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? lineHeight : 0)
                        - (legend.isEnabled() && !legend.isDrawInsideEnabled() ? lineHeight + pad : 0));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawXAxis(canvas, pad, lineHeight);
        drawYAxis(canvas, axisLeft, true, pad);
        drawYAxis(canvas, axisRight, false, pad);
        canvas.save();
        canvas.clipRect(content.left, content.top - pad, content.right, content.bottom);
        for (ILineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set);
        }
        canvas.restore();
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(borderColor);
            canvas.drawRect(content, paint);
        }
        drawHighlight(canvas);
        drawLegend(canvas, pad);
        if (description != null && !description.isEmpty()) {
            text.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - pad, getHeight() - pad, text);
        }
    }

    private void drawXAxis(Canvas canvas, float pad, float lineHeight) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        int step = xAxis.getLabelsToSkip() + 1;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        if (xAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i < data.getXValCount(); i += step) {
                canvas.drawLine(xPos(i), content.top, xPos(i), content.bottom, paint);
            }
        }
        float axisY = bottom ? content.bottom : content.top;
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, axisY, content.right, axisY, paint);
        }
        if (xAxis.isDrawLabelsEnabled()) {
            text.setTextAlign(Paint.Align.CENTER);
            float labelY = bottom ? axisY + lineHeight : axisY - pad;
            for (int i = 0; i < data.getXValCount(); i += step) {
                String label = data.getXVals().get(i);
                float half = text.measureText(label) / 2;
                // labels at the edges stay inside the view
                float x = Math.max(half, Math.min(getWidth() - half, xPos(i)));
                canvas.drawText(label, x, labelY, text);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left, float pad) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        if (axis.isDrawGridLinesEnabled()) {
            for (float value : axis.mEntries) {
                canvas.drawLine(content.left, yPos(axis, value), content.right, yPos(axis, value), paint);
            }
        }
        float x = left ? content.left : content.right;
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
        if (!axis.isDrawLabelsEnabled()) {
            return;
        }
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        boolean alignRight = left == outside;
        text.setTextAlign(alignRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = alignRight ? x - pad : x + pad;
        int count = axis.mEntries.length - (axis.isDrawTopYLabelEntryEnabled() ? 0 : 1);
        for (int i = 0; i < count; i++) {
            canvas.drawText(axis.getFormattedLabel(i), textX, yPos(axis, axis.mEntries[i]) + text.getTextSize() / 3, text);
        }
        if (axis.getUnitLabel() != null) {
            canvas.drawText(axis.getUnitLabel(), textX, content.top - pad, text);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        if (set.getEntryCount() == 0) {
            return;
        }
        YAxis axis = axisOf(set);
        Path line = new Path();
        float firstX = 0, prevX = 0, prevY = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xPos(e.getXIndex()), y = yPos(axis, e.getVal());
            if (i == 0) {
                line.moveTo(x, y);
                firstX = x;
            } else if (set.isDrawCubicEnabled()) {
                // Both control points of each cubic segment sit halfway between the two x
                // positions, at the previous and the new y, whatever the set's cubic intensity;
                // the library derives its control points from that intensity.
                float mid = (prevX + x) / 2;
                line.cubicTo(mid, prevY, mid, y, x, y);
            } else {
                line.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(prevX, content.bottom);
            fill.lineTo(firstX, content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getCircleColor());
        text.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xPos(e.getXIndex()), y = yPos(axis, e.getVal());
            if (set.getCircleRadius() > 0) {
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
            }
            if (set.isDrawValuesEnabled()) {
                // Values are always printed with one decimal in US style here; the library formats
                // them with the data set's value formatter, whose default picks its decimals from
                // the data.
                canvas.drawText(String.format(Locale.US, "%.1f", e.getVal()), x, y - dp(5), text);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (highlight == null || highlight.getDataSetIndex() >= data.getDataSets().size()) {
            return;
        }
        ILineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
        float x = xPos(highlight.getXIndex()), y = yPos(axisOf(set), highlight.getValue());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(set.getColor());
        // Only a vertical line in the set's own line colour marks the highlight here; the library
        // draws vertical and horizontal indicator lines in the set's highlight colour.
        canvas.drawLine(x, content.top, x, content.bottom, paint);
        if (markerView != null) {
            markerView.draw(canvas, x, y);
        }
    }

    private void drawLegend(Canvas canvas, float pad) {
        if (!legend.isEnabled()) {
            return;
        }
        List<ILineDataSet> sets = data.getDataSets();
        float form = dp(legend.getFormSize()), total = 0;
        for (ILineDataSet set : sets) {
            total += form + pad + text.measureText(set.getLabel()) + 2 * pad;
        }
        float x;
        switch (legend.getHorizontalAlignment()) {
            case CENTER: x = (getWidth() - total) / 2; break;
            case RIGHT: x = content.right - total; break;
            default: x = content.left;
        }
        float baseline = legend.isDrawInsideEnabled() ? content.bottom - pad : getHeight() - pad;
        float middle = baseline - text.getTextSize() / 3;
        text.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet set : sets) {
            paint.setColor(set.getColor());
            switch (legend.getForm()) {
                case LINE:
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(dp(3));
                    canvas.drawLine(x, middle, x + form, middle, paint);
                    break;
                // Every legend form other than LINE is drawn as a square here, so CIRCLE comes out
                // square, unlike the library, which draws a circle.
                default:
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x, middle - form / 2, x + form, middle + form / 2, paint);
            }
            x += form + pad;
            canvas.drawText(set.getLabel(), x, baseline, text);
            x += text.measureText(set.getLabel()) + 2 * pad;
        }
    }
}
