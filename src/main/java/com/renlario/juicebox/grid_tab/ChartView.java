package com.renlario.juicebox.grid_tab;

import com.renlario.juicebox.model.PointSeries;

import g.d.a.a.c.e_2;
import g.d.a.a.i.c;
import g.d.a.a.i.d_2;

/**
 * Chart operations a presenter drives; a presenter passes itself to the two listener setters.
 */
public interface ChartView
{
  void setOnChartGestureListener(c listener);

  void setOnChartValueSelectedListener(d_2 listener);

  void setDrawGridBackground(boolean b);

  void setMarkerView(e_2 markerView);

  void setUpWithData(PointSeries pointSeries);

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
