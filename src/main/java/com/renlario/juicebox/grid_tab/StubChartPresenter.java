/*
 * Presenter with no chart: construction works because BaseChartPresenter skips chart
 * configuration. Each of its own methods throws, with AbstractMethodError from the inherited hooks
 * and NullPointerException, through throw null, from isReady and setLoading.
 */
package com.renlario.juicebox.grid_tab;

import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.PointSeries;
import com.renlario.juicebox.util.TaskResult;

public class StubChartPresenter extends BaseChartPresenter
{


  @Override
  public void setService(Charger dataService)
  {
    throw new AbstractMethodError();
  }

  @Override
  protected void fetchData(TaskResult.ResultCallback<PointSeries> callback)
  {
    throw new AbstractMethodError();
  }

  public boolean isReady()
  {
    throw null;
  }

  @Override
  protected void onDataResult(TaskResult<PointSeries> result)
  {
    throw new AbstractMethodError();

  }

  public void setLoading(boolean loading)
  {
    throw null;
  }
}
