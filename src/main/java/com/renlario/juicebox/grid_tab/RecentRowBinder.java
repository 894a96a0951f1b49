/*
 * Fills the four value cells and four header labels of a history row from a ChargingSession, and
 * each subclass chooses which session field lands in which view. bindRow calls the four hooks in a
 * fixed order. A hook's name does not fix its target view: SessionRowBinder's bindTimeStamp writes
 * energyView, for example. A lazily built SimpleDateFormat, cached per binder instance, formats
 * every timestamp, and callers can read it through getDateFormat.
 */
package com.renlario.juicebox.grid_tab;

import android.widget.TextView;

import com.renlario.juicebox.R;
import com.renlario.juicebox.model.ChargingSession;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public abstract class RecentRowBinder
{
  SimpleDateFormat dateFormat;

  private SimpleDateFormat createDateFormat()
  {
    // The pattern puts the date on the first line and the 12-hour time with its marker on the
    // second. GMT makes the shown time independent of the device's time zone, and callers
    // uppercase the result so the marker reads in capitals.
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy\nhh:mm aa");
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    return dateFormat;
  }


  protected abstract void bindValueOne(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session);

  protected abstract void bindValueTwo(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session);

  protected abstract void bindTimeStamp(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session);

  protected abstract void bindDuration(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session);

  /**
   * When two hooks write the same view the later write wins, and CostRowBinder relies on this
   * order.
   */
  public void bindRow(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session)
  {
    bindTimeStamp(cell, session);
    bindDuration(cell, session);
    bindValueOne(cell, session);
    bindValueTwo(cell, session);
  }

  public abstract void setHeaders(TextView firstHeader, TextView secondHeader, TextView thirdHeader, TextView fourthHeader);


  /**
   * Built on first use and reused for every later row this instance binds.
   */
  public SimpleDateFormat getDateFormat()
  {
    if (dateFormat == null) {
      dateFormat = createDateFormat();
    }
    return dateFormat;
  }

  /**
   * The plug-in time goes to startDateView, the plug-out time to stopDateView, the charging
   * duration to durationView and the energy to energyView.
   */
  public static class SessionRowBinder extends RecentRowBinder
  {
    @Override
    public void setHeaders(TextView firstHeader, TextView secondHeader, TextView thirdHeader, TextView fourthHeader)
    {
      thirdHeader.setText(R.string.plug_in_text);
      secondHeader.setText(R.string.plug_out_text);
      firstHeader.setText(R.string.charging_time_text);
      fourthHeader.setText(R.string.energy_column_value);
    }

    @Override
    protected void bindValueOne(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session)
    {
      cell.durationView.setText(session.formatDuration());
    }

    @Override
    protected void bindValueTwo(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session)
    {
      cell.startDateView.setText(
          getDateFormat().format(session.getStartTime()).toUpperCase());
    }

    @Override
    protected void bindTimeStamp(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session)
    {
      cell.energyView.setText(session.formatEnergy());
    }

    @Override
    protected void bindDuration(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session)
    {
      // A session with no end time shows the still_plugged string in place of a plug-out time.
      if (session.getEndTime() != null) {
        cell.stopDateView.setText(getDateFormat().format(session.getEndTime()).toUpperCase());
      } else {
        cell.stopDateView.setText(R.string.still_plugged);
      }
    }
  }

  /**
   * Carbon impact goes to durationView, carbon savings to energyView, juice time to stopDateView,
   * and the chosen timestamp to startDateView.
   */
  public static class TransactionRowBinder extends RecentRowBinder
  {
    @Override
    public void setHeaders(TextView firstHeader, TextView secondHeader, TextView thirdHeader, TextView fourthHeader)
    {
      thirdHeader.setText(R.string.transaction_time_text);
      secondHeader.setText(R.string.juice_time_text);
      firstHeader.setText(R.string.carbon_impact);
      fourthHeader.setText(R.string.carbon_savings);
    }

    @Override
    protected void bindValueOne(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session)
    {
      cell.durationView.setText(session.formatCarbonImpact());
    }


    @Override
    protected void bindValueTwo(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session)
    {
      cell.energyView.setText(session.formatCarbonSavings());
    }

    @Override
    protected void bindTimeStamp(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session)
    {
      // The timestamp is the getJpCreationTime value when present. Otherwise it is the
      // still_plugged string if the session has no id, and the session start time if it has one.
      if (session.getJpCreationTime() == null)
      {
        if (session.getSessionId() == null)
        {
          cell.startDateView.setText(R.string.still_plugged);
        }
        else
        {
          cell.startDateView.setText(getDateFormat().format(session.getStartTime()).toUpperCase());
        }
      }
      else
      {
        cell.startDateView.setText(getDateFormat().format(session.getJpCreationTime()).toUpperCase());
      }
    }

    @Override
    protected void bindDuration(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session)
    {
      cell.stopDateView.setText(session.formatJuiceTime());
    }


  }

  public static class EnergyRowBinder extends RecentRowBinder
  {
    @Override
    public void setHeaders(TextView firstHeader, TextView secondHeader, TextView thirdHeader, TextView fourthHeader)
    {
      thirdHeader.setText(R.string.transaction_time_text);
      secondHeader.setText(R.string.juice_time_text);
      firstHeader.setText(R.string.energy_column_value);
      fourthHeader.setText(R.string.juice_points_column_value);
    }

    @Override
    protected void bindValueOne(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session)
    {
      cell.durationView.setText(session.formatEnergy());
    }


    @Override
    protected void bindValueTwo(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session)
    {
      cell.energyView.setText(session.formatJuicePoints());
    }

    @Override
    protected void bindTimeStamp(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session)
    {

      // Same three-way timestamp choice as TransactionRowBinder.bindTimeStamp.
      if (session.getJpCreationTime() == null)
      {
        if (session.getSessionId() == null)
        {
          cell.startDateView.setText(R.string.still_plugged);
        }
        else
        {
          cell.startDateView.setText(getDateFormat().format(session.getStartTime()).toUpperCase());
        }
      }
      else
      {
        cell.startDateView.setText(getDateFormat().format(session.getJpCreationTime()).toUpperCase());
      }
    }

    @Override
    protected void bindDuration(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session)
    {
      cell.stopDateView.setText(session.formatJuiceTime());
    }


  }

  /**
   * Keeps SessionRowBinder's cells, except that energyView ends up showing the cost and the fourth
   * header names it.
   */
  public static class CostRowBinder extends SessionRowBinder
  {
    @Override
    public void setHeaders(TextView firstHeader, TextView secondHeader, TextView thirdHeader, TextView fourthHeader)
    {
      thirdHeader.setText(R.string.plug_in_text);
      secondHeader.setText(R.string.plug_out_text);
      firstHeader.setText(R.string.charging_time_text);
      fourthHeader.setText(R.string.session_cost_text);
    }


    @Override
    protected void bindValueTwo(RecentPage.HistoryAdapter.CellHolder cell, ChargingSession session)
    {
      // super writes the start date to startDateView. The cost then overwrites the energy that
      // bindTimeStamp wrote to energyView earlier in bindRow. Because bindValueTwo runs last,
      // moving it earlier in bindRow would leave energy showing instead.
      super.bindValueTwo(cell, session);
      cell.energyView.setText(session.formatCost());
    }
  }
}
