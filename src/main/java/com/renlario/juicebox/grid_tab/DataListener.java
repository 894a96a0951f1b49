/*
 * Notified with each non-empty, valid series that loadData stores.
 */
package com.renlario.juicebox.grid_tab;

import com.renlario.juicebox.model.PointSeries;

interface DataListener
{
  void onDataChanged(PointSeries data);
}
