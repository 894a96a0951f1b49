/*
 * Chart surface the presenters drive. It covers gesture and selection listeners, styling and touch
 * setters, and app-level calls to set up data, redraw, refresh, show an error or a loading state,
 * and set the cost unit.
 */
package com.renlario.juicebox.grid_tab;

import com.renlario.juicebox.model.PointSeries;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public interface ChartView
{
  void setOnChartGestureListener(OnChartGestureListener listener);

  void setOnChartValueSelectedListener(OnChartValueSelectedListener listener);

  void setDrawGridBackground(boolean b);

  void setMarkerView(MarkerView markerView);

  void setUpWithData(PointSeries pointSeries);

  /**
   * ChartPresenter's refresh thread calls this from a background thread.
   */
  void refresh();

  void redraw();

  void setCostUnit(String currencySymbol);

  void setVisibility(int visibility);

  void showError();

  void setLoading(boolean loading);

  void setScaleEnabled(boolean b);

  void setTouchEnabled(boolean b);

  void setDragEnabled(boolean b);
}
