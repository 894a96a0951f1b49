/*
 * Parses a charger status JSON reply into display-ready fields, choosing between two server
 * formats by whether the reply has a tou_active key. The constructor reads the chosen format's
 * keys into shared fields. In the tou_active format, the energy at plug-in and the energy to add
 * come from StateCache's state section instead of the reply. It then builds charging and lifetime
 * EnergyStats and, last, fills an empty message with a last-seen notice. The text getters format
 * these fields for display, while isTimeBlocked, isScheduleActive and getEnergyOf derive charge
 * logic from the state and the clocks.
 */
package com.renlario.juicebox.model;

import static com.renlario.juicebox.network.ServerEndpoint.AZURE_SERVER_MARCH_2015;
import static com.renlario.juicebox.network.ServerEndpoint.PERL_SERVER_MARCH_2015;
import static com.renlario.juicebox.util.DurationFormatter.decimal1Format;
import static com.renlario.juicebox.util.DurationFormatter.decimalFormat;
import static com.renlario.juicebox.util.JsonUtils.optFlag;

import android.content.Context;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.network.ServerEndpoint;
import com.renlario.juicebox.util.TimeAgoFormatter;
import com.renlario.juicebox.util.UnitSystem;

import java.text.DecimalFormat;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class BoxStatus {

  /**
   * Selects which figure getEnergyOf returns: energy at plug-in, energy added this session, or
   * their sum.
   */
  public enum EnergyKind { STARTED, ADDED, TOTAL }


  /**
   * Labels are read from app strings once, when the enum class initializes, so the application
   * instance must already exist by then.
   */
  public enum ChargeState {
    CHARGING("charging", BaseJuiceBoxApp.getInstance().getString(R.string.state_charging)),
    STANDBY("standby", BaseJuiceBoxApp.getInstance().getString(R.string.state_stanby)),
    PLUGGED("plugged", BaseJuiceBoxApp.getInstance().getString(R.string.state_plugged)),
    ERROR("error", BaseJuiceBoxApp.getInstance().getString(R.string.state_error)),
    DISCONNECT("disconnect", BaseJuiceBoxApp.getInstance().getString(R.string.state_disconnected));

    final String serverName;
    final String label;

    ChargeState(String serverName, String label) {
      this.serverName = serverName;
      this.label = label;
    }

    /**
     * Matching is exact and case-sensitive; an unknown or empty state throws
     * IllegalArgumentException, which escapes the BoxStatus constructor.
     */
    public static ChargeState fromServerName(String serverName) {
      for ( ChargeState state : values() ) {
        if ( state.serverName.equals(serverName) ) {
          return state;
        }
      }
      throw new IllegalArgumentException("Unable to map \"" + serverName + "\" to EState enum value");
    }

    public String getLabel() {
      return label;
    }
  }

  public static class EnergyStats {
    public double energy;
    public double savings;
    public Co2Stats co2;

    /**
     * In the tou_active format both values are taken as sent. Otherwise wh_energy is divided by
     * 1000 (12500 gives 12.5) and savings by 100 (350 gives 3.5). A missing key yields NaN through
     * optDouble. co2 is only filled in the non-tou_active format when present; otherwise it stays
     * null.
     */
    public EnergyStats(ServerEndpoint serverType, JSONObject source) {
      if ( serverType == PERL_SERVER_MARCH_2015 ) {
        energy = source.optDouble("energy");
        savings = source.optDouble("savings");
      } else {
        energy = source.optDouble("wh_energy") / 1000.0;
        savings = source.optDouble("savings") / 100.0;
        JSONObject o = source.optJSONObject("co2");
        if ( o != null) {
          co2 = new Co2Stats(o);
        }
      }
    }

    /**
     * For example, energy 10 and electricityCost 0.2 give nonstop 11.27 and actual 1.78.
     */
    public Co2Stats computeCo2(double electricityCost) {
      return new Co2Stats(energy * 1.127, energy * 0.89 * electricityCost);
    }

    public static class Co2Stats {
      public double nonstop;
      public double actual;

      public Co2Stats(double nonstop, double actual){
          this.nonstop = nonstop;
          this.actual = actual;
      }

      public Co2Stats(JSONObject source) {
        nonstop = source.optDouble("nonstop");
        actual = source.optDouble("actual");
      }

      public double getSaving() {
        return nonstop - actual;
      }

      public double getSavingPercent() {
        // Guards against a zero or negative nonstop by returning 0; nonstop 10 with actual 4 gives
        // 60.
        return (nonstop > 0 ? 100.0 * ( getSaving() / nonstop ) : 0);
      }
    }
  }

  public EnergyStats lifetimeStats;
  /**
   * Null when the reply has no charging_time_left; the tou_active format never sets it.
   */
  public Integer timeLeft;
  public Integer frequency; // Frequency in Hz x 100.
  /**
   * Stays null in the tou_active format, which getTemperatureText reports as not available; the
   * other format stores 0 when the key is missing.
   */
  public Integer temperature;
  public long timestamp, unitTime, utcTime, targetTime, defaultTargetTime;
  public int voltage;
  public int updateInterval;
  public double power, energyAtPlugin, current, energyToAdd;
  public long lastPingTime;
  public EnergyStats energyStats;
  public boolean override;
  public boolean showOverride;
  public int secondsCharging;
  public String message;
  public String carId;
  public ChargeState state;
  public int plugUnplugTime;
  public ServerEndpoint serverType;

  @SneakyThrows
  public BoxStatus(JSONObject json) {
    this.serverType = json.has("tou_active") ? PERL_SERVER_MARCH_2015 : AZURE_SERVER_MARCH_2015;

    final JSONObject charging = json.optJSONObject("charging");
    if ( charging == null ) {
      throw new JuiceBoxException(JuiceBoxException.ERROR_INVALID_RESPONSE, "Invalid server response: missing charging state", null);
    }

    JSONObject lifetime = json.optJSONObject("lifetime");
    if ( lifetime == null ) {
      throw new JuiceBoxException(JuiceBoxException.ERROR_INVALID_RESPONSE, "Invalid server response: missing lifetime info", null);
    }

    String id = json.optString("ID");
    this.state  = ChargeState.fromServerName(json.optString("state"));
    // Rounds to the nearest volt, so 239.6 becomes 240.
    this.voltage = (int) (charging.optDouble("voltage") + 0.5);
    this.lastPingTime = json.optLong("time_last_ping");

    if ( json.has("car_id") ) {
      carId = json.optString("car_id");
    } else {
      carId = "";
    }

    if ( this.serverType == PERL_SERVER_MARCH_2015 ) {
      this.override = optFlag(json, "override", false);
      this.showOverride = optFlag(json, "tou_active", false);

      double currentLimit = charging.optDouble("limit");
      this.current = charging.optDouble("current");

      this.power = charging.optDouble("power");

      StateCache.Section stateSection = StateCache.INSTANCE.getStateSection();
      // This format takes plug-in and to-add energy from the locally cached state section, in
      // thousandths, rather than from the reply.
      this.energyAtPlugin = stateSection.data.optInt(StateCache.energyAtPluginKey) / 1000.0;
      this.energyToAdd = stateSection.data.optInt("energy_to_add") / 1000.0;


      long nextUpdate = json.optLong("next_update");
      this.timestamp =  json.optLong("timestamp");

      // Derived from the server's own clock; for example, next_update 1030 and timestamp 1000 give
      // 30 seconds.
      this.updateInterval = (int) (nextUpdate - timestamp);
    } else {
      // getLong throws when override_time is absent, unlike the opt readers around it.
      this.override = json.getLong("override_time") > 0;
      this.showOverride = optFlag(json, "show_override", false);

      double currentLimit = charging.optDouble("amps_limit");
      this.current = charging.optDouble("amps_current");

      // watt_power arrives in watts and is stored in kilowatts, so 7200 becomes 7.2.
      this.power = charging.optDouble("watt_power") / 1000;

      int flags = charging.optInt("flags");
      this.energyAtPlugin = charging.optInt("wh_energy_at_plugin") / 1000.0;
      this.energyToAdd = charging.optInt("wh_energy_to_add") / 1000.0;
      secondsCharging = charging.optInt("seconds_charging");


      this.targetTime = json.optLong("target_time");
      this.defaultTargetTime = json.optLong("default_target_time");
      this.unitTime = json.optLong("unit_time");
      this.utcTime = json.optLong("utc_time");
      this.updateInterval = json.optInt("update_interval");
      this.timeLeft = json.optInt("charging_time_left", -1);
      // A value of -1 stands for "no key" and is turned into null, so a real -1 from the server is
      // also dropped.
      this.timeLeft = this.timeLeft == -1 ? null : this.timeLeft;

      long infoTimestamp = json.optLong("info_timestamp");
      // Uses the device clock in seconds, so secondsSincePing compares this clock with the
      // server's time_last_ping.
      this.timestamp =  System.currentTimeMillis()/1000;

      int triggersAll = json.optInt("triggers_all");

      int triggersBlocking = json.optInt("triggers_blocking");

      this.plugUnplugTime = json.optInt("plug_unplug_time");

      this.message = json.optString("message");
      // Messages mentioning "plugged" are discarded so that the last-seen fallback below can take
      // their place.
      if ( this.message != null && this.message.contains("plugged") ) {
        this.message = null;
      }

      this.temperature = json.optInt("temperature");
      this.frequency = json.optInt("frequency");
    }

    this.energyStats = new EnergyStats(serverType, charging);
    this.lifetimeStats = new EnergyStats( serverType, lifetime);

    // This runs last because lastSeenMessage needs timestamp, lastPingTime and updateInterval to
    // be set already.
    if (this.message == null || this.message.isEmpty()) {
      this.message = lastSeenMessage();
    }
  }

  public static BoxStatus fromJson(JSONObject json) {
    return new BoxStatus(json);
  }

  private String lastSeenMessage() {
    int t = secondsSincePing();
    // A notice appears only when the ping is older than 90 seconds and older than three update
    // intervals. With an interval of 20, a ping 100 seconds old qualifies, since 100 > 90 and 100
    // > 60. When secondsSincePing returns -1, there is no notice.
    if ( t > 90 && t > 3 * this.updateInterval ) {
      BaseJuiceBoxApp application = BaseJuiceBoxApp.getInstance();
      String format = application.getString(R.string.box_state_last_seen_format);
      String message = String.format(format, TimeAgoFormatter.formatTimeAgo(this.lastPingTime, this.timestamp));
      return message;
    }
    return null;
  }

  private boolean isDisconnected() {
    return this.state == ChargeState.DISCONNECT;
  }


  public CharSequence getCurrentText() {
    // Shows "---" only for the DISCONNECT state; other states still format the stored current.
    return this.isDisconnected() ? "---" : decimal1Format.format(this.current);
  }


  public CharSequence getPowerText() {
    return decimalFormat.format(this.power);
  }


  public CharSequence getVoltageText() {
    return Integer.toString(this.voltage);
  }

  public CharSequence getSavingsText() {
    if (this.energyStats.co2 == null) {
      return BaseJuiceBoxApp.getInstance().getString(R.string.not_available);
    }
    return decimalFormat.format(this.energyStats.co2.actual);
  }

  public CharSequence getEnergyText() {
    return decimalFormat.format(this.energyStats.energy);
  }

  public CharSequence getFrequencyText() {
    if (this.frequency == null) {
      return BaseJuiceBoxApp.getInstance().getString(R.string.not_available);
    }
    // frequency holds hundredths of a hertz, so 6001 is shown as "60.01".
    return new DecimalFormat("###.00").format(this.frequency/100f);
  }


  public CharSequence getStateText() {
    return this.state.getLabel();
  }

  public CharSequence getTemperatureText(Context context) {
    if (this.temperature == null) {
      return BaseJuiceBoxApp.getInstance().getString(R.string.not_available);
    }
    // Converts to the unit system chosen for the application context.
    return UnitSystem.forContext(context.getApplicationContext()).toDisplayTemperature(this.temperature).toString();
  }

  public long getTimeOffset() {
    // Difference in seconds between the unit's clock and UTC.
    return unitTime - utcTime;
  }

  public boolean isScheduleActive() {
    // True only when a car is connected but not charging (STANDBY or PLUGGED) and charging is
    // time-blocked.
    return (state == ChargeState.STANDBY || state == ChargeState.PLUGGED) && isTimeBlocked();
  }

  public boolean isPluggedIn() {
    return state == ChargeState.CHARGING || state == ChargeState.PLUGGED;
  }

  public boolean isTimeBlocked() {
    // In the tou_active format, charging is blocked while time-of-use is active and not
    // overridden. Otherwise it is blocked while target_time lies after the unit's clock.
    return serverType == PERL_SERVER_MARCH_2015
        ? showOverride && !override
        : targetTime > unitTime;
  }

  public int secondsSincePing() {
    // Returns -1 when either time is unknown (zero), and clamps a negative difference to 0.
    if ( this.lastPingTime != 0 && this.timestamp != 0 ) {
      return (int) Math.max(0, this.timestamp - this.lastPingTime);
    } else {
      return -1;
    }
  }

  /**
   * Returns NaN in the ERROR and DISCONNECT states. For example, energyAtPlugin 5.0 and energy 2.5
   * give 7.5 for TOTAL.
   */
  public double getEnergyOf(EnergyKind kind) {
    if (state == ChargeState.STANDBY
        || state == ChargeState.PLUGGED
        || state == ChargeState.CHARGING) {
      switch (kind) {
        case STARTED:
          return energyAtPlugin;
        case ADDED:
          return energyStats.energy;
        case TOTAL:
          return energyAtPlugin + energyStats.energy;
      }
    }
    return Double.NaN;
  }
}
