// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.components.YAxis: a value axis of the
// stand-in LineChart, which works out its range and label values from the data (computeAxis).
// setUnitLabel stands in for the app's patched fork's axis unit label (not in upstream 2.2.x).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.util.Locale;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private final AxisDependency dependency;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private int labelCount = 6;
    private boolean forceLabels;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private boolean startAtZero = true;
    private boolean drawTopYLabelEntry = true;
    private YAxisValueFormatter valueFormatter;
    private String unitLabel;

    /** Computed by computeAxis. */
    public float[] mEntries = new float[0];
    public float mAxisMinimum, mAxisMaximum = 1f;
    private int decimals;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return dependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }

    /** force: exactly count labels from the lowest to the highest value; else about count, at round steps. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    /** The smallest step between two labels, when granularity is enabled. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        drawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return drawTopYLabelEntry;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** Drawn above the axis labels. */
    public void setUnitLabel(String unit) {
        unitLabel = unit;
    }

    public String getUnitLabel() {
        return unitLabel;
    }

    public void computeAxis(float min, float max) {
        if (startAtZero) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        if (max <= min) {
            max = min + 1f;
        }
        double step = (max - min) / (labelCount - 1);
        if (forceLabels) {
            mEntries = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                mEntries[i] = (float) (min + i * step);
            }
            mAxisMinimum = min;
            mAxisMaximum = max;
        } else {
            // round the step to 1, 2 or 5 times a power of ten
            double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
            double m = step / magnitude;
            step = (m > 7.5 ? 10 : m > 3.5 ? 5 : m > 1.5 ? 2 : 1) * magnitude;
            if (granularityEnabled && step < granularity) {
                step = granularity;
            }
            double first = Math.floor(min / step) * step;
            int n = (int) Math.ceil((max - first) / step - 1e-6) + 1;
            mEntries = new float[n];
            for (int i = 0; i < n; i++) {
                mEntries[i] = (float) (first + i * step);
            }
            mAxisMinimum = mEntries[0];
            mAxisMaximum = mEntries[n - 1];
        }
        decimals = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
    }

    public String getFormattedLabel(int index) {
        float value = mEntries[index];
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
