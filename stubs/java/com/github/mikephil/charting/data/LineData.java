// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.LineData: the x labels and the line
// data sets of a LineChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final List<ILineDataSet> dataSets;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public int getXValCount() {
        return xVals.size();
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    /** Recomputes each set's range after its entries changed. */
    public void notifyDataChanged() {
        for (ILineDataSet set : dataSets) {
            set.calcMinMax();
        }
    }

    /** Lowest value of the sets drawn against the given axis; NaN when none is. */
    public float getYMin(YAxis.AxisDependency axis) {
        float min = Float.NaN;
        for (ILineDataSet set : dataSets) {
            if (set.getAxisDependency() == axis && set.getEntryCount() > 0) {
                min = Float.isNaN(min) ? set.getYMin() : Math.min(min, set.getYMin());
            }
        }
        return min;
    }

    public float getYMax(YAxis.AxisDependency axis) {
        float max = Float.NaN;
        for (ILineDataSet set : dataSets) {
            if (set.getAxisDependency() == axis && set.getEntryCount() > 0) {
                max = Float.isNaN(max) ? set.getYMax() : Math.max(max, set.getYMax());
            }
        }
        return max;
    }
}
