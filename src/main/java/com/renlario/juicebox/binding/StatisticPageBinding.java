/*
 * Binds the statistics layout, whose root is the custom StatisticsPage view, exposing twenty-one
 * children through public final fields. inflate produces the tree from the layout and passes it to
 * bind. bind looks up each child by id in field-name order and, on the first miss, throws
 * NullPointerException naming that field. Label fields use AvenirRomanTextView and the matching
 * *Value fields use AvenirMediumTextView, so the pairs differ in type as well as id. getRoot
 * returns the root typed as StatisticsPage rather than as a plain layout.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;
import com.renlario.juicebox.StatisticsPage;
import com.renlario.views.custom_font.AvenirHeavyTextView;
import com.renlario.views.custom_font.AvenirMediumTextView;
import com.renlario.views.custom_font.AvenirRomanTextView;

public final class StatisticPageBinding {
  /**
   * Typed as StatisticsPage, so getRoot gives callers the custom class without a further cast.
   */
  @NonNull
  private final StatisticsPage rootView;

  @NonNull
  public final AvenirRomanTextView chargingCurrent;

  /**
   * Pairs with chargingCurrent above; the same label-then-value pairing repeats for frequency,
   * power, state and voltage, with each view found under its own id.
   */
  @NonNull
  public final AvenirMediumTextView chargingCurrentValue;

  @NonNull
  public final AvenirRomanTextView chargingFrequency;

  @NonNull
  public final AvenirMediumTextView chargingFrequencyValue;

  @NonNull
  public final AvenirRomanTextView chargingPower;

  @NonNull
  public final AvenirMediumTextView chargingPowerValue;

  @NonNull
  public final AvenirRomanTextView chargingState;

  @NonNull
  public final AvenirMediumTextView chargingStateValue;

  @NonNull
  public final AvenirRomanTextView chargingVoltage;

  @NonNull
  public final AvenirMediumTextView chargingVoltageValue;

  /**
   * lifetime and session are AvenirMediumTextView, the same class as the value fields, and have no
   * label partner in this binding.
   */
  @NonNull
  public final AvenirMediumTextView lifetime;

  @NonNull
  public final AvenirMediumTextView session;

  @NonNull
  public final AvenirRomanTextView statsChargingTime;

  /**
   * Like the other value fields, it sits beside a label field with the same stem,
   * statsChargingTime here, and is found under an id with a _value suffix.
   */
  @NonNull
  public final AvenirMediumTextView statsChargingTimeValue;

  @NonNull
  public final AvenirRomanTextView statsEnergy;

  @NonNull
  public final AvenirMediumTextView statsEnergyValue;

  /**
   * statsHeader and tabBar are plain LinearLayout groups, bound by id like the text views;
   * changing their class in the layout breaks the typed lookup in bind.
   */
  @NonNull
  public final LinearLayout statsHeader;

  /**
   * statsSavingsMoney and its value field are the last label pair in field order, after
   * statsHeader.
   */
  @NonNull
  public final AvenirRomanTextView statsSavingsMoney;

  @NonNull
  public final AvenirMediumTextView statsSavingsMoneyValue;

  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final AvenirHeavyTextView title;

  /**
   * Private, so bind is the only way to build an instance, and every argument has already passed a
   * null check by then.
   */
  private StatisticPageBinding(@NonNull StatisticsPage rootView,
      @NonNull AvenirRomanTextView chargingCurrent,
      @NonNull AvenirMediumTextView chargingCurrentValue,
      @NonNull AvenirRomanTextView chargingFrequency,
      @NonNull AvenirMediumTextView chargingFrequencyValue,
      @NonNull AvenirRomanTextView chargingPower, @NonNull AvenirMediumTextView chargingPowerValue,
      @NonNull AvenirRomanTextView chargingState, @NonNull AvenirMediumTextView chargingStateValue,
      @NonNull AvenirRomanTextView chargingVoltage,
      @NonNull AvenirMediumTextView chargingVoltageValue, @NonNull AvenirMediumTextView lifetime,
      @NonNull AvenirMediumTextView session, @NonNull AvenirRomanTextView statsChargingTime,
      @NonNull AvenirMediumTextView statsChargingTimeValue,
      @NonNull AvenirRomanTextView statsEnergy, @NonNull AvenirMediumTextView statsEnergyValue,
      @NonNull LinearLayout statsHeader, @NonNull AvenirRomanTextView statsSavingsMoney,
      @NonNull AvenirMediumTextView statsSavingsMoneyValue,
      @NonNull LinearLayout tabBar, @NonNull AvenirHeavyTextView title) {
    this.rootView = rootView;
    this.chargingCurrent = chargingCurrent;
    this.chargingCurrentValue = chargingCurrentValue;
    this.chargingFrequency = chargingFrequency;
    this.chargingFrequencyValue = chargingFrequencyValue;
    this.chargingPower = chargingPower;
    this.chargingPowerValue = chargingPowerValue;
    this.chargingState = chargingState;
    this.chargingStateValue = chargingStateValue;
    this.chargingVoltage = chargingVoltage;
    this.chargingVoltageValue = chargingVoltageValue;
    this.lifetime = lifetime;
    this.session = session;
    this.statsChargingTime = statsChargingTime;
    this.statsChargingTimeValue = statsChargingTimeValue;
    this.statsEnergy = statsEnergy;
    this.statsEnergyValue = statsEnergyValue;
    this.statsHeader = statsHeader;
    this.statsSavingsMoney = statsSavingsMoney;
    this.statsSavingsMoneyValue = statsSavingsMoneyValue;
    this.tabBar = tabBar;
    this.title = title;
  }

  @NonNull
  public StatisticsPage getRoot() {
    // Same instance bind received, after its cast to StatisticsPage.
    return rootView;
  }

  @NonNull
  public static StatisticPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach; the caller adds getRoot to a container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatisticPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false whatever attachToParent is, so the return value is the inflated
    // StatisticsPage and not the parent.
    View root = inflater.inflate(R.layout.statistic_page, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatisticPageBinding bind(@NonNull View rootView) {
    String missingId;
    // Every lookup below first records its field name in missingId and then breaks out on null, so
    // the throw after the block always has a name to report.
    missingId: {
      missingId = "chargingCurrent";
      // findViewById searches rootView and its descendants; a view of the wrong class under this
      // id throws ClassCastException on assignment.
      AvenirRomanTextView chargingCurrent = rootView.findViewById(R.id.charging_current);
      if (chargingCurrent == null) {
        break missingId;
      }

      missingId = "chargingCurrentValue";
      // Each value view is looked up right after its label, so when both are absent the label's
      // name is reported.
      AvenirMediumTextView chargingCurrentValue = rootView.findViewById(R.id.charging_current_value);
      if (chargingCurrentValue == null) {
        break missingId;
      }

      missingId = "chargingFrequency";
      AvenirRomanTextView chargingFrequency = rootView.findViewById(R.id.charging_frequency);
      if (chargingFrequency == null) {
        break missingId;
      }

      missingId = "chargingFrequencyValue";
      AvenirMediumTextView chargingFrequencyValue = rootView.findViewById(R.id.charging_frequency_value);
      if (chargingFrequencyValue == null) {
        break missingId;
      }

      missingId = "chargingPower";
      AvenirRomanTextView chargingPower = rootView.findViewById(R.id.charging_power);
      if (chargingPower == null) {
        break missingId;
      }

      missingId = "chargingPowerValue";
      AvenirMediumTextView chargingPowerValue = rootView.findViewById(R.id.charging_power_value);
      if (chargingPowerValue == null) {
        break missingId;
      }

      missingId = "chargingState";
      AvenirRomanTextView chargingState = rootView.findViewById(R.id.charging_state);
      if (chargingState == null) {
        break missingId;
      }

      missingId = "chargingStateValue";
      AvenirMediumTextView chargingStateValue = rootView.findViewById(R.id.charging_state_value);
      if (chargingStateValue == null) {
        break missingId;
      }

      missingId = "chargingVoltage";
      AvenirRomanTextView chargingVoltage = rootView.findViewById(R.id.charging_voltage);
      if (chargingVoltage == null) {
        break missingId;
      }

      missingId = "chargingVoltageValue";
      AvenirMediumTextView chargingVoltageValue = rootView.findViewById(R.id.charging_voltage_value);
      if (chargingVoltageValue == null) {
        break missingId;
      }

      missingId = "lifetime";
      AvenirMediumTextView lifetime = rootView.findViewById(R.id.lifetime);
      if (lifetime == null) {
        break missingId;
      }

      missingId = "session";
      AvenirMediumTextView session = rootView.findViewById(R.id.session);
      if (session == null) {
        break missingId;
      }

      missingId = "statsChargingTime";
      AvenirRomanTextView statsChargingTime = rootView.findViewById(R.id.stats_charging_time);
      if (statsChargingTime == null) {
        break missingId;
      }

      missingId = "statsChargingTimeValue";
      AvenirMediumTextView statsChargingTimeValue = rootView.findViewById(R.id.stats_charging_time_value);
      if (statsChargingTimeValue == null) {
        break missingId;
      }

      missingId = "statsEnergy";
      AvenirRomanTextView statsEnergy = rootView.findViewById(R.id.stats_energy);
      if (statsEnergy == null) {
        break missingId;
      }

      missingId = "statsEnergyValue";
      AvenirMediumTextView statsEnergyValue = rootView.findViewById(R.id.stats_energy_value);
      if (statsEnergyValue == null) {
        break missingId;
      }

      // A missing statsHeader is reported only if all sixteen lookups before it succeeded; an
      // earlier miss ends the search first.
      missingId = "statsHeader";
      LinearLayout statsHeader = rootView.findViewById(R.id.stats_header);
      if (statsHeader == null) {
        break missingId;
      }

      missingId = "statsSavingsMoney";
      AvenirRomanTextView statsSavingsMoney = rootView.findViewById(R.id.stats_savings_money);
      if (statsSavingsMoney == null) {
        break missingId;
      }

      missingId = "statsSavingsMoneyValue";
      AvenirMediumTextView statsSavingsMoneyValue = rootView.findViewById(R.id.stats_savings_money_value);
      if (statsSavingsMoneyValue == null) {
        break missingId;
      }

      missingId = "tabBar";
      LinearLayout tabBar = rootView.findViewById(R.id.tab_bar);
      if (tabBar == null) {
        break missingId;
      }

      missingId = "title";
      // title is the last lookup; once it passes, only the root cast remains before construction.
      AvenirHeavyTextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }

      // Requires the custom StatisticsPage class as root. Any other view type throws
      // ClassCastException here, after all twenty-one lookups succeed.
      return new StatisticPageBinding((StatisticsPage) rootView, chargingCurrent, chargingCurrentValue,
          chargingFrequency, chargingFrequencyValue, chargingPower, chargingPowerValue,
          chargingState, chargingStateValue, chargingVoltage, chargingVoltageValue, lifetime,
          session, statsChargingTime, statsChargingTimeValue, statsEnergy, statsEnergyValue,
          statsHeader, statsSavingsMoney, statsSavingsMoneyValue, tabBar, title);
    }
    // For example, a layout lacking both charging_power_value and title yields "Missing required
    // view with ID: chargingPowerValue", because the search stops at the earlier field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
