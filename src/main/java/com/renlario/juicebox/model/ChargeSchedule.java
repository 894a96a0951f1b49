/*
 * Holds a charging schedule made of a weekday window and a weekend window, in minutes of the day,
 * and converts it to and from JSON in two server formats. The presence of the type key selects the
 * format. The tou_active-style format carries times scaled by 60 and no car_ready_by. A schedule
 * whose times all fall on day boundaries is replaced by fixed default windows. allowsCharging
 * finds the unit's local time in the Charger's status and checks it against today's window.
 */
package com.renlario.juicebox.model;

import static com.renlario.juicebox.network.ServerEndpoint.AZURE_SERVER_MARCH_2015;
import static com.renlario.juicebox.network.ServerEndpoint.PERL_SERVER_MARCH_2015;
import static com.renlario.juicebox.util.JsonUtils.optStringOrDefault;

import com.renlario.juicebox.network.ServerEndpoint;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeSchedule {
  /**
   * Sentinel for a missing time; because -1 % 1440 is -1, never 0, a missing time never counts as
   * a day boundary.
   */
  public static int noValue = -1;
  public static int minutesPerDay = 1440;

  // 11pm to 7am on weekdays
  public static int defaultWeekdayStart = 23 * 60;
  public static int defaultWeekdayEnd = 7 * 60;

  // and 9pm to 2pm on weekends
  public static int defaultWeekendStart = 21 * 60;
  public static int defaultWeekendEnd = 14 * 60;

  public long infoTimestamp;
  public boolean custom;
  public ScheduleWindow weekday;
  public ScheduleWindow weekend;
  public ServerEndpoint serverType;

  /**
   * Copies the windows into new objects, so editing the copy leaves the source unchanged.
   */
  public ChargeSchedule(ChargeSchedule source) {
    serverType = source.serverType;
    custom = source.custom;
    infoTimestamp = source.infoTimestamp;
    weekday = new ScheduleWindow(source.weekday);
    weekend = new ScheduleWindow(source.weekend);
  }

  public ChargeSchedule(JSONObject source) {
    // The format is detected by the type key here, while BoxStatus detects it by tou_active.
    serverType = source.has("type") ? AZURE_SERVER_MARCH_2015 : PERL_SERVER_MARCH_2015;

    weekday = new ScheduleWindow(source.optJSONObject("weekday"), serverType);
    weekend = new ScheduleWindow(source.optJSONObject("weekend"), serverType);

    if ( serverType == PERL_SERVER_MARCH_2015 ) {
      // In this format, custom means at least one window had real times rather than boundary
      // values.
      custom = !weekday.useDefaults || !weekend.useDefaults;
    } else {
      String type = source.optString("type", "custom");
      custom = type.equals("custom");
      infoTimestamp = source.optLong("info_timestamp");
    }

    // For example, all four values 0 or 1440 switch both windows to the defaults: 1380–420 on
    // weekdays and 1260–840 on weekends. Only start and end are replaced; useDefaults and
    // carReadyBy keep their parsed values.
    if ( weekday.start % minutesPerDay == 0 && weekday.end % minutesPerDay == 0 &&
        weekend.start % minutesPerDay == 0 && weekend.end % minutesPerDay == 0 ) {
      // All times fall on day boundaries: use the default windows instead
      weekday.applyDefaults(false);
      weekend.applyDefaults(true);
    }
  }


  public static ChargeSchedule fromJson(JSONObject json) {
    // Returns null for a null source instead of failing.
    return json == null ? null : new ChargeSchedule(json);
  }


  public JSONObject toJson() {
    JSONObject result = new JSONObject();

    try {
      // This write changes both windows as a side effect of serializing, tying useDefaults to
      // custom.
      weekday.useDefaults = weekend.useDefaults = !custom;
      if ( serverType != PERL_SERVER_MARCH_2015 ) {
        result.put("type", custom ? "custom" : "disabled");
      }
      result.put("weekday", weekday.toJson(serverType));
      result.put("weekend", weekend.toJson(serverType));
    } catch (JSONException e) {
      // On a JSONException, the partly filled object is still returned.
      e.printStackTrace();
    }

    return result;
  }

  @Override
  public boolean equals(Object o) {
    if ( this == o ) {
      return true;
    }
    if ( o == null || getClass() != o.getClass() ) {
      return false;
    }

    ChargeSchedule that = (ChargeSchedule) o;

    // info_timestamp takes part in equality, so two otherwise identical schedules fetched at
    // different times are unequal.
    if ( infoTimestamp != that.infoTimestamp ) {
      return false;
    }
    if ( custom != that.custom ) {
      return false;
    }
    if ( serverType != that.serverType ) {
      return false;
    }
    if ( !weekday.equals(that.weekday) ) {
      return false;
    }
    return weekend.equals(that.weekend);

  }

  @Override
  public int hashCode() {
    int result = (custom ? 1 : 0);
    result = 31 * result + weekday.hashCode();
    result = 31 * result + weekend.hashCode();
    result = 31 * result + (int) (infoTimestamp ^ (infoTimestamp >>> 32));
    result = 31 * result + serverType.hashCode();
    return result;
  }

  public static class ScheduleWindow {
    public int start, end;
    public int carReadyBy;
    public boolean useDefaults;

    public ScheduleWindow() {
      start = 0;
      end = 0;
      carReadyBy = 0;
      useDefaults = false;
    }

    public ScheduleWindow(ScheduleWindow source) {
      start = source.start;
      end = source.end;
      carReadyBy = source.carReadyBy;
      useDefaults = source.useDefaults;
    }

    public ScheduleWindow(JSONObject source, ServerEndpoint serverType) {
      // Values in that format are multiplied by 60 to minutes (start 23 becomes 1380); toJson
      // divides by the same factor.
      int multiplier = serverType == PERL_SERVER_MARCH_2015 ? 60 : 1;

      start = source.optInt("start", ChargeSchedule.noValue);
      if ( start != ChargeSchedule.noValue ) {
        start *= multiplier;
      }

      end = source.optInt(optStringOrDefault(source, "stop", "end"), ChargeSchedule.noValue);
      if ( end != ChargeSchedule.noValue ) {
        end *= multiplier;
      }

      carReadyBy = source.optInt("car_ready_by", ChargeSchedule.noValue);
      if ( carReadyBy != ChargeSchedule.noValue ) {
        carReadyBy *= multiplier;
      }

      // As in ChargeSchedule's constructor, a window on day boundaries stands for the default one.
      useDefaults = start % minutesPerDay == 0 && end % minutesPerDay == 0;
    }

    public void applyDefaults(boolean isWeekend) {
      start = isWeekend ? defaultWeekendStart : defaultWeekdayStart;
      end = isWeekend ? defaultWeekendEnd : defaultWeekdayEnd;
    }

    /**
     * useDefaults is ignored here and in hashCode, so windows that differ only in that flag
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
      if ( this == o ) {
        return true;
      }
      if ( o == null || getClass() != o.getClass() ) {
        return false;
      }

      ScheduleWindow that = (ScheduleWindow) o;

      if ( carReadyBy != that.carReadyBy ) {
        return false;
      }
      if ( end != that.end ) {
        return false;
      }
      return start == that.start;

    }

    @Override
    public int hashCode() {
      int result = start;
      result = 31 * result + end;
      result = 31 * result + carReadyBy;
      return result;
    }

    public JSONObject toJson(ServerEndpoint serverType) throws JSONException {
      int multiplier = serverType == PERL_SERVER_MARCH_2015 ? 60 : 1;

      JSONObject result =  new JSONObject();
      // Integer division drops leftover minutes in the scaled format: 1390 is sent as 23.
      result.put("start", start / multiplier);
      result.put("end", end / multiplier);
      if ( serverType != PERL_SERVER_MARCH_2015 ) {
        result.put("car_ready_by", carReadyBy / multiplier);
      }
      return result;
    }
  }

  /**
   * When not custom, this always returns false. Otherwise charging is refused only when the unit
   * time lies strictly inside today's window; a window whose start is later than its end wraps
   * past midnight.
   */
  public boolean allowsCharging(Charger charger) {
    if (custom) {
      // unitTime is in seconds; isWeekend needs milliseconds, while timestampToDate takes seconds.
      if (isWeekend(charger.getState().unitTime * 1000L)) {
        if ( inWindow(timestampToDate(charger.getState().unitTime), weekend) ) {
          return false;
        }
      } else {
        if ( inWindow(timestampToDate(charger.getState().unitTime), weekday) ) {
          return false;
        }
      }
    } else {
      return false;
    }
    return true;
  }

  public Date timestampToDate(long timestamp) {
    // Takes seconds and keeps only the minute of the day. For example, 3725 seconds becomes 62
    // minutes, which is hour 1 and minute 2, or a Date of 3,720,000 ms.
    timestamp = timestamp / 60; // we only support minute accuracy
    int minute = (int) (timestamp % 60);
    int hour = (int) ( (timestamp / 60) % 24 );
    return new Date(hour * 60 * 60 * 1000 + minute * 60 * 1000);
  }

  private boolean inWindow(Date time, ScheduleWindow window) {
    Date start = minutesToDate(window.start);
    Date end = minutesToDate(window.end);
    if ( window.start > window.end ) {
      // For a window that wraps past midnight, such as 1380 to 420, a time at minute 60 lies
      // before the end and so falls inside. The window edges themselves are outside in both
      // branches.
      return time.after(start) || time.before(end);
    }
    return time.after(start) && time.before(end);
  }

  public Date minutesToDate(int minutes) {
    // The largest minute of the day, 1440, gives 86,400,000, which still fits in an int.
    return new Date(minutes * 60 * 1000);
  }

  public boolean isWeekend(long timestamp) {
    // Reads the day of the week in the device's default time zone.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(timestamp);

    if ( calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
        || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ) {
      return true;
    }
    return false;
  }
}
