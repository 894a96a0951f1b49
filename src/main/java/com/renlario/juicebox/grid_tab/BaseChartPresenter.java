package com.renlario.juicebox.grid_tab;

public abstract class BaseChartPresenter extends ChartPresenter
{


    /**
     * Builds the presenter with a null ChartView.
     */
    protected BaseChartPresenter()
  {
    super(null);
  }

  /**
   * With no ChartView there is nothing to configure.
   */
  @Override
  protected void configureChart()
  {
  }

}
