// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.LineDataSet: entries, a label and how
// the line is drawn. setGapFillDrawable / setGapFillColor stand in for the app's patched fork's second fill
// (not in upstream 2.2.x); they are kept, but entries carry no gap mark, so the stand-in never uses them.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private final String label;
    private float yMin, yMax;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = color;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private boolean drawFilled, drawCubic, drawValues = true;
    private Drawable fillDrawable, gapFillDrawable;
    private int fillColor = color, gapFillColor;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
        calcMinMax();
    }

    /**
     * With no entries this leaves yMin at Float.MAX_VALUE and yMax at -Float.MAX_VALUE, whereas
     * the library returns early and keeps the old values.
     */
    @Override public void calcMinMax() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (Entry e : entries) {
            yMin = Math.min(yMin, e.getVal());
            yMax = Math.max(yMax, e.getVal());
        }
    }

    @Override public String getLabel() { return label; }
    @Override public int getEntryCount() { return entries.size(); }
    @Override public Entry getEntryForIndex(int index) { return entries.get(index); }
    @Override public float getYMin() { return yMin; }
    @Override public float getYMax() { return yMax; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }
    @Override public YAxis.AxisDependency getAxisDependency() { return axisDependency; }

    public void setColor(int color) { this.color = color; }
    @Override public int getColor() { return color; }

    public void setCircleColor(int color) { circleColor = color; }
    @Override public int getCircleColor() { return circleColor; }

    /** In dp. */
    public void setLineWidth(float width) { lineWidth = width; }
    /**
     * Returns the width in dp as it was set, whereas the library clamps it to 0.2 to 10 dp and
     * keeps pixels.
     */
    @Override public float getLineWidth() { return lineWidth; }

    /** In dp. */
    public void setCircleRadius(float radius) { circleRadius = radius; }
    /**
     * Returns the radius in dp as it was set, whereas the library stores and returns pixels.
     */
    @Override public float getCircleRadius() { return circleRadius; }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    @Override public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setDrawCubic(boolean cubic) { drawCubic = cubic; }
    @Override public boolean isDrawCubicEnabled() { return drawCubic; }

    public void setDrawValues(boolean draw) { drawValues = draw; }
    @Override public boolean isDrawValuesEnabled() { return drawValues; }

    /** Fills the area under the line; takes the place of the fill colour. */
    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }
    @Override public Drawable getFillDrawable() { return fillDrawable; }

    public void setFillColor(int color) { fillColor = color; }
    @Override public int getFillColor() { return fillColor; }

    public void setGapFillDrawable(Drawable drawable) { gapFillDrawable = drawable; }

    public void setGapFillColor(int color) { gapFillColor = color; }
}
