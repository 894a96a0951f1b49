// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.interfaces.datasets.ILineDataSet: what the
// stand-in LineChart reads from a line data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    void calcMinMax();

    float getYMin();

    float getYMax();

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    int getCircleColor();

    float getLineWidth();

    float getCircleRadius();

    boolean isDrawFilledEnabled();

    boolean isDrawCubicEnabled();

    boolean isDrawValuesEnabled();

    Drawable getFillDrawable();

    int getFillColor();
}
