/*
 * Presents the chart for one charging session inside a layout whose chart container is sized to a
 * background image. setSession loads that session's merged history through loadSession. It starts
 * the periodic refresh only for a session without an id once data has loaded, and interrupts a
 * running refresh otherwise. The container height is set at construction and again before each
 * applyData.
 */
package com.renlario.juicebox.grid_tab;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.ChargingSession;
import com.renlario.juicebox.model.PointSeries;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.juicebox.util.UnitSystem;

public class SessionChartPresenter extends GridChartBase
{


  private final View parentView;

  public SessionChartPresenter(ChartView chart, View v)
  {
    // The superclass constructor runs before parentView is assigned, so parentView is still null
    // in anything that constructor calls.
    super(chart);
    this.parentView = v;
    attachContainer();
  }

  public void setSession(ChargingSession session)
  {
    // Without a service from setService the call does nothing, so setService must be called first.
    if (dataService == null) {
      return;
    }

    if (session == null) {
      chart.setLoading(false);
      chart.showError();
      return;
    }

    loadSession(session.getSessionId());

    // isLoaded reports loaded as it is now, and loadSession's callback sets it only when its
    // result arrives. A new thread is created because a Thread can be started only once.
    if ((session.getSessionId() == null && isLoaded())) {
      createRefreshThread();
      refreshThread.start();
    } else if (refreshThread != null && refreshThread.isAlive()) {
      refreshThread.interrupt();
    }

    if (!session.getCurrencySymbol().isEmpty()) {
      chart.setCostUnit(session.getCurrencySymbol());
    }

  }

  @Override
  protected void applyData()
  {
    attachContainer();
    super.applyData();
  }

  public void attachContainer()
  {
    LinearLayout container = (LinearLayout) parentView.findViewById(R.id.chart_parent);

    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
    // Uses the image's current height, which is 0 until that view has been laid out; applyData
    // repeats this so later loads use the laid-out height.
    params.height = parentView.findViewById(R.id.image_background).getHeight();
    container.setLayoutParams(params);

  }


  @Override
  public void setService(Charger dataService)
  {
    this.dataService = dataService;
  }


  public void loadSession(String sessionId)
  {

    chart.setLoading(true);

    dataService.fetchMergedHistory(sessionId, new TaskResult.ResultCallback<PointSeries>()
    {
      @Override
      public void onComplete(TaskResult<PointSeries> result)
      {
        chart.setLoading(false);
        // Unlike the base loadData, a failure here shows the error without calling onDataResult or
        // notifying the data listener.
        if (result.getException() != null ||
            result.getValue() == null ||
            result.getValue().size() == 0 ||
            !result.getValue().isValid())
        {
          chart.showError();
          return;
        }
        loaded = true;
        chartData = result.getValue();

        getChartData().recomputeSpan();
        getChartData().setTimeFormat(UnitSystem.forContext(JuiceBoxApp.getInstance()).getTimePattern());
        chart.redraw();
        applyData();

      }


    });

  }


  @Override
  protected void onDataResult(TaskResult<PointSeries> result)
  {
    chart.showError();
  }

  @Override
  protected void fetchData(TaskResult.ResultCallback<PointSeries> callback)
  {
    // The refresh loop fetches through fetchHistory with null, not through fetchMergedHistory.
    dataService.fetchHistory(null, callback);
  }


}
