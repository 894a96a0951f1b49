/*
 * Chart presenter base that runs the chart series through a SessionTrimmer before the parent
 * applies it; the same series reference is stored back, so trimming happens on that object.
 */
package com.renlario.juicebox.grid_tab;

import com.renlario.juicebox.model.PointSeries;

public abstract class GridChartBase extends ChartPresenter {
    public GridChartBase(ChartView view) {
        super(view);
    }

    private void trimChartData() {
        SessionTrimmer trimmer = new SessionTrimmer();
        PointSeries data = chartData;
        trimmer.trimSession(data);
        chartData = data;
    }


    @Override
    protected void applyData() {
        trimChartData();
        super.applyData();
    }
}
