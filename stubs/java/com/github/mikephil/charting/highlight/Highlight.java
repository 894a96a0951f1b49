// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.highlight.Highlight: the selected x index,
// its y value and the data set it belongs to.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final int xIndex;
    private final float value;
    private final int dataSetIndex;

    public Highlight(int xIndex, float value, int dataSetIndex) {
        this.xIndex = xIndex;
        this.value = value;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public float getValue() {
        return value;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
