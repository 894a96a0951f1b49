/*
 * Base presenter that fetches a PointSeries from a Charger and pushes it into a ChartView.
 * loadData asks the subclass's fetchData for data. Its callback clears the loading state and marks
 * the round complete. It then either hands a failure to onDataResult or stores the series,
 * notifies the DataListener and redraws the chart. A background thread, created in the constructor
 * but not started here, repeats loadData every 20 seconds and refreshes the chart after each
 * round. The constructor calls the overridable configureChart, so a subclass override runs before
 * that subclass's own fields are assigned.
 */
package com.renlario.juicebox.grid_tab;

import android.view.MotionEvent;
import android.widget.SeekBar;

import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.PointSeries;
import com.renlario.juicebox.util.TaskResult;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class ChartPresenter implements SeekBar.OnSeekBarChangeListener, OnChartGestureListener, OnChartValueSelectedListener
{
  protected ChartView chart;
  protected Charger dataService;
  protected PointSeries chartData;
  protected Thread refreshThread;
  protected boolean loaded = false;
  /**
   * Written by the fetch callback and polled by the refresh thread; volatile makes the callback's
   * write visible to the polling loop.
   */
  protected volatile Boolean loadComplete = false;

  public ChartPresenter(ChartView chart)
  {
    this.chart = chart;
    createRefreshThread();
    configureChart();
  }

  protected void configureChart()
  {
    chart.setOnChartGestureListener(this);
    chart.setOnChartValueSelectedListener(this);
    chart.setDrawGridBackground(false);
  }

  public PointSeries getChartData()
  {
    return chartData;
  }

  // Reloads the data every 20 seconds and refreshes the chart once it has arrived
  protected void createRefreshThread()
  {
    refreshThread = new Thread()
    {
      @Override
      public void run()
      {
        try {
          // Interrupting the thread ends the loop: either this check fails or sleep throws
          // InterruptedException, which the catch below absorbs.
          while (!Thread.currentThread().isInterrupted()) {
            sleep(20000);
            loadComplete = false;
            loadData();
            // Polls every 500 ms until loadComplete is set, so if fetchData never invokes its
            // callback this wait never ends.
            while (!loadComplete) {
              sleep(500);
            }
            // This call is made from the refresh thread, not from the UI thread.
            chart.refresh();
          }

        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    };
  }

  public Boolean isRefreshing()
  {
    // A thread that was created but not yet started is not alive, so this is false after
    // construction until a subclass starts the thread.
    return refreshThread != null && refreshThread.isAlive();
  }

  public boolean isLoaded()
  {
    return loaded;
  }

  /**
   * The loading state set here is cleared by the fetch callback when the result arrives.
   */
  public void reload()
  {
    chart.setLoading(true);
    loadData();
  }

  protected void applyData()
  {
    chart.setUpWithData(getChartData());
  }

  @Override
  public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight)
  {
    // intentional no-op

  }

  @Override
  public void onNothingSelected()
  {
    // intentional no-op

  }

  @Override
  public void onChartLongPressed(MotionEvent me)
  {
    // intentional no-op, subclasses can override

  }

  @Override
  public void onChartDoubleTapped(MotionEvent me)
  {
    // intentional no-op
  }

  @Override
  public void onChartSingleTapped(MotionEvent me)
  {

// intentional no-op
  }

  @Override
  public void onChartFling(MotionEvent me, MotionEvent me2, float velocityX, float velocityY)
  {

// intentional no-op
  }

  @Override
  public void onChartScale(MotionEvent me, float dX, float dY)
  {

// intentional no-op
  }

  @Override
  public void onChartTranslate(MotionEvent me, float dX, float dY)
  {

// intentional no-op
  }

  @Override
  public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture gesture)
  {

// intentional no-op
  }

  @Override
  public void onChartGestureEnd(MotionEvent lastPerformedGesture, ChartTouchListener.ChartGesture gesture)
  {


// intentional no-op
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // intentional no-op

  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {
    // intentional no-op

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    // intentional no-op

  }

  public abstract void setService(Charger dataService);

  /**
   * Implementations must eventually invoke the callback, because loadComplete and the chart update
   * are driven from it.
   */
  protected abstract void fetchData(TaskResult.ResultCallback<PointSeries> callback);

  /**
   * Receives failed results (an exception, no value, an empty series or one that isValid rejects),
   * and null when no service is set.
   */
  protected abstract void onDataResult(TaskResult<PointSeries> result);

  public void loadData()
  {
    // With no service, onDataResult gets null instead of a TaskResult, so overrides must accept
    // null. The round still counts as complete, so the refresh loop moves on.
    if (dataService == null) {
      loadComplete = true;
      onDataResult(null);
      return;
    }
    fetchData(new TaskResult.ResultCallback<PointSeries>()
    {
      @Override
      public void onComplete(TaskResult<PointSeries> result)
      {
        // Loading and completion are set before the result is checked, so a failed fetch still
        // ends the loading state and lets the refresh loop continue.
        chart.setLoading(false);
        loadComplete = true;
        // A failed round leaves chartData holding the previous series; only a non-empty, valid
        // series replaces it.
        if (result.getException() != null ||
            result.getValue() == null ||
            result.getValue().size() == 0 ||
            !result.getValue().isValid())
        {
          onDataResult(result);
          return;
        }
        chartData = result.getValue();
        if (dataListener != null) {
          dataListener.onDataChanged(chartData);
        }
        loaded = true;
        chart.redraw();
        applyData();
      }
    });
  }

  /**
   * Installs a series directly without fetching; unlike loadData, it neither sets loaded nor
   * notifies the data listener.
   */
  protected void setData(PointSeries data)
  {
    chartData = data;
    chart.redraw();
    applyData();
    chart.setLoading(false);
  }

  /**
   * Holds one listener at a time: setDataListener replaces it, and setting null stops
   * notifications because loadData checks for null.
   */
  private DataListener dataListener;

  public void setDataListener(DataListener listener)
  {
    dataListener = listener;
  }

}
