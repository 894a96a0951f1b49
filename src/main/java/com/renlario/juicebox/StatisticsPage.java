/*
 * Shows one box's charge statistics for either the current session or lifetime totals, switched by
 * two tabs. A page is built through create, which inflates the binding and wires the tabs;
 * binding-dependent methods rely on that. Each setJuiceBoxState stores the status and calls
 * refreshAll, and a tab change flips lifetimeSelected and refreshes the same way. Each text comes
 * from StatisticFactory, which gets this page as the state provider and textResolver, which maps
 * keys by suffix onto the stored status.
 */
package com.renlario.juicebox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.renlario.juicebox.binding.StatisticPageBinding;
import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.util.DurationFormatter;
import com.renlario.juicebox.util.UnitSystem;

/**
 * Shows a page of charge statistics of a box.
 */
public class StatisticsPage extends ScrollView
    implements FacilityView, StatisticFactory.ChargeStateProvider
{
    /**
     * Null until the first setJuiceBoxState; getState exposes it to statistics built by
     * StatisticFactory.
     */
    private BoxStatus state;
    private boolean connected;

    interface TextResolver {
        CharSequence resolve(String textKey);
    }
    private StatisticPageBinding binding;

    public StatisticsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean lifetimeSelected;

    /**
     * Picks lifetime or session stats, then matches the key by suffix, so "stats.energy" hits
     * ".energy". Lifetime charging time has no source value and shows a fixed placeholder instead.
     * CO2 figures use the stored stats unless preferences request the default ratio, in which case
     * they are recomputed with 1.0. Keys matching no suffix return null.
     */
    private TextResolver textResolver = new TextResolver() {
        @Override
        public CharSequence resolve(String textKey) {
            BoxStatus.EnergyStats energyStats =
                lifetimeSelected ?
                    state.lifetimeStats :
                    state.energyStats;
            if(textKey.endsWith(".energy")) {
                return DurationFormatter.decimalFormat.format(energyStats.energy);
            }
            if(textKey.endsWith(".charging.time")) {
                return
                    lifetimeSelected ?
                        "\u2013\u2013\u2013" :
                        DurationFormatter.formatDuration(state.secondsCharging, true);
            }
            if(textKey.endsWith(".savings.money")) {
                return DurationFormatter.decimal2Format.format(energyStats.savings);
            }
            BoxStatus.EnergyStats.Co2Stats co2Stats;
            if(JuiceBoxApp.getPreferences().useDefaultCo2Ratio()) {
                co2Stats = energyStats.computeCo2(1.0);
            } else {
                co2Stats = energyStats.co2;
            }
            if(textKey.endsWith(".co2.lbs")) {
                UnitSystem unitSystem = UnitSystem.forContext(getContext().getApplicationContext());
                return DurationFormatter.decimalFormat.format(unitSystem.convertWeight(
                    co2Stats.getSaving()));
            }
            if(textKey.endsWith(".co2.pct")) {
                return DurationFormatter.plainFormat.format(co2Stats.getSavingPercent());
            }
            return null;
        }
    };

    /**
     * Both tabs share this listener; any view other than the lifetime tab selects session. Nothing
     * refreshes when the selection is unchanged.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            boolean newState = v.getId() == R.id.lifetime;
            if(lifetimeSelected != newState)
            {
                lifetimeSelected = newState;
                refreshAll();
            }
        }
    };

    /**
     * Relies on binding from create. It runs on every status update and on every tab change.
     */
    private void refreshAll() {
        updateTabs();
        refreshCharts();
        refreshSummary();
        // The texts are read from the state, so they wait for the first one.
        if (state != null)
            bindTexts();
    }

    private void bindTexts() {

        // text blocks
        binding.chargingStateValue.setText(formatText("charging.state"));
        binding.chargingCurrentValue.setText(formatText("charging.current"));
        binding.chargingVoltageValue.setText(formatText("charging.voltage"));
        binding.chargingPowerValue.setText(formatText("charging.power"));
        binding.chargingFrequencyValue.setText(formatText("charging.frequency"));


        binding.statsEnergyValue.setText(formatText("stats.energy"));
        binding.statsChargingTimeValue.setText(formatText("stats.charging.time"));
        // The money value gets a second line naming the local currency.
        binding.statsSavingsMoneyValue.setText(formatText("stats.savings.money") + "\n" + getContext().getString(R.string.in_local_currency));
    }

    private void refreshCharts() {

    }

    private void refreshSummary()
    {
    }
    @Override
    public Facility getFacility()
    {
        return Facility.STATUS_DETAILED;
    }

    @Override
    public boolean hasFacility(Facility facility)
    {
        return facility == Facility.STATUS_DETAILED;
    }

    @Override
    public void setVisibility(float alpha) {
    }

    @Override
    public void setJuiceBox(Charger JuiceBox) {
    }

    @Override
    public void setJuiceBoxInfo(Device info)
    {
        boolean connect = info.policy.userControlAllowed;
        if(connected != connect)
            connected = connect;
    }

    @Override
    public BoxStatus getState() {
        return state;
    }

    @Override
    public void setJuiceBoxState(BoxStatus status)
    {
        state = status;
        refreshAll();
    }

    @Override
    public void setManager(FacilityListener manager) {
    }

    @Override
    public View getView()
    {
        return this;
    }


    private void updateTabs() {
        // session / lifetime tabs
        binding.tabBar.findViewById(R.id.session).setActivated(!lifetimeSelected);
        binding.tabBar.findViewById(R.id.lifetime).setActivated(lifetimeSelected);
    }

    /**
     * The inflated root is this class itself. binding is stored before bindTabClicks, which reads
     * it.
     */
    public static StatisticsPage create(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        StatisticPageBinding pageBinding = StatisticPageBinding.inflate(layoutInflater);
        StatisticsPage root = pageBinding.getRoot();
        root.binding = pageBinding;
        root.bindTabClicks();
        return root;
    }

    /**
     * A new factory is used per key, with this page as the ChargeStateProvider, and the statistic
     * is resolved with the same key it was created for.
     */
    private CharSequence formatText(String key) {
        CharSequence text = new StatisticFactory().createStatistic(getContext(), key, this, textResolver).resolve(key);
        return text;
    }

    private void bindTabClicks() {
        // session / lifetime tabs
        final View sessionTabButton = binding.tabBar.findViewById(R.id.session);
        sessionTabButton.setOnClickListener(tabClickListener);
        final View lifetimeTabButton = binding.tabBar.findViewById(R.id.lifetime);
        lifetimeTabButton.setOnClickListener(tabClickListener);
    }
}
