/*
 * Chooses between an imperial and a metric preset and uses it to convert distances, weights and
 * temperatures and to format dates. forContext picks the preset from a boolean saved in private
 * SharedPreferences, where true means metric. When nothing has been saved, it falls back to the
 * locale's country code. It also stores the context in a static field that getDistanceUnitLabel
 * reads. Both presets read resource strings from BaseJuiceBoxApp while the class initializes, so
 * the app instance must exist before the class is first used.
 */
package com.renlario.juicebox.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.model.StringResources;
import com.renlario.juicebox.model.StringResources2;

import java.text.SimpleDateFormat;

public class UnitSystem {
    /**
     * Every forContext call overwrites this field, and only getDistanceUnitLabel reads it. It
     * stays null until forContext has run.
     */
    private static Context appContext;

    /**
     * A saved preference wins over the locale: saved true gives METRIC and saved false gives
     * IMPERIAL. The country is checked only when no value has been saved.
     */
    public static UnitSystem forContext(Context context) {
        appContext = context;
        Boolean storedPreference = loadStoredPreference(context);
        if (storedPreference != null) {
            return storedPreference ? METRIC : IMPERIAL;
        }
        return isImperialSystemLocale(context) ? IMPERIAL : METRIC;
    }

    /**
     * Returns true for the country codes US, LR, MM and GB. Any other code, including an empty
     * one, gives false, which selects METRIC.
     */
    private static boolean isImperialSystemLocale(Context context) {
        String country = context.getResources().getConfiguration().locale.getCountry();
        if (!"US".equals(country)) {
            if (!"LR".equals(country)) {
                if (!"MM".equals(country)) {
                    return "GB".equals(country);
                }
            }
            return true;
        }
        return true;
    }

    /**
     * IMPERIAL scales distance by 0.0006213711, so 1000 becomes about 0.62. Its weight factor of 1
     * is never applied, because convertWeight returns IMPERIAL weights unchanged.
     */
    private static final UnitSystem IMPERIAL = new UnitSystem(BaseJuiceBoxApp.getInstance().getResources().getString(StringResources2.units_miles_short),
            BaseJuiceBoxApp.getInstance().getResources().getString(StringResources2.unit_miles), 0.0006213711d, ".",
            "MMM dd, yyyy", "hh:mm aa", "°F", BaseJuiceBoxApp.getInstance().getResources().getString(StringResources2.units_pounds_short), 1d);

    /**
     * METRIC scales distance by 0.001, so 1000 becomes 1, and weight by 0.453592. Its time pattern
     * uses the 24-hour clock.
     */
    private static final UnitSystem METRIC = new UnitSystem(BaseJuiceBoxApp.getInstance().getResources().getString(StringResources2.units_kmeters_short),
            BaseJuiceBoxApp.getInstance().getResources().getString(StringResources2.units_kmeters), 0.001d, ",",
            "dd MMM, yyyy", "HH:mm", "°C", BaseJuiceBoxApp.getInstance().getResources().getString(StringResources2.units_kgramm_short), 0.453592d);


    private String shortDistanceUnit;
    private String longDistanceUnit;
    private Double distanceFactor;
    private String datePattern;
    private String timePattern;
    private Double weightFactor;

    private UnitSystem(String shortDistanceUnit, String longDistanceUnit, Double distanceFactor,
                       String decimalSeparator, String datePattern, String timePattern,
                       String tempUnit, String weightUnit, Double weightFactor) {
        this.shortDistanceUnit = shortDistanceUnit;
        this.longDistanceUnit = longDistanceUnit;
        this.distanceFactor = distanceFactor;
        this.datePattern = datePattern;
        this.timePattern = timePattern;
        this.weightFactor = weightFactor;
    }

    public String getShortDistanceUnit() {
        return shortDistanceUnit;
    }

    public Double getDistanceFactor() {
        return distanceFactor;
    }

    public String getTimePattern() {
        return timePattern;
    }

    public Double convertDistance(Double distanceInMiles) {
        return distanceInMiles * distanceFactor;
    }

    /**
     * IMPERIAL returns the input unchanged, while METRIC multiplies it, so 10 becomes 4.53592.
     */
    public Double convertWeight(Double weightInKg) {
        if (this == IMPERIAL)
            return weightInKg;
        return weightInKg * weightFactor;
    }

    public String getLongDistanceUnit() {
        return longDistanceUnit;
    }

    /**
     * The amount is cast to int before the plural form is chosen, so 1.9 selects the form for 1.
     * If forContext has never run, both presets return the miles label.
     */
    public String getDistanceUnitLabel(double amount) {
        if (appContext == null) {
            return BaseJuiceBoxApp.getInstance().getString(StringResources2.unit_miles);
        }
        if (this == METRIC) {
            return appContext.getResources().getQuantityString(StringResources.metric_length_unit,
                    (int) amount);
        } else {
            return appContext.getResources().getQuantityString(StringResources.imperial_length_unit,
                    (int) amount);
        }
    }

    public boolean isMetric() {
        return this == METRIC;
    }

    public SimpleDateFormat getDateTimeFormat() {
        return new SimpleDateFormat(datePattern + " " + timePattern);
    }

    public SimpleDateFormat getDateTimeFormatWithSeconds() {
        // The seconds part always comes from METRIC's "HH:mm" plus ":ss", placed after this
        // preset's date pattern. For IMPERIAL this gives "MMM dd, yyyy HH:mm:ss".
        return new SimpleDateFormat(datePattern + " " + METRIC.timePattern + ":ss");
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative values half up. For example, IMPERIAL
     * turns 2500 into 1.553, adds 0.5 and casts the result to 2.
     */
    public Integer toDisplayDistance(Integer distanceInMiles) {
        return (int) (0.5D + distanceInMiles * distanceFactor);
    }

    public Integer toDisplayTemperature(Integer intTemp) {
        if (this == METRIC)
            return intTemp;
        // The value is computed in float and then truncated, so 20 gives 68 while 21 gives 69.8,
        // which is cast to 69.
        return (int) (intTemp * 9.0f / 5.0f + 32.0f);
    }

    public Integer toDisplayDistance(Double distanceInMiles) {
        return (int) (0.5D + distanceInMiles * distanceFactor);
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background.
     * forContext reads this same key on its next call.
     */
    public static void savePreference(Boolean isMetric, Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("UNITS_PREFERENCE_KEY", isMetric);
        editor.apply();
    }


    private static Boolean loadStoredPreference(Context context) {
        // The contains check separates a never-saved value, returned as null so the locale
        // decides, from a saved one. As a result the getBoolean default of true never decides the
        // outcome.
        if (!getPreferences(context).contains("UNITS_PREFERENCE_KEY")) return null;

        return getPreferences(context).getBoolean("UNITS_PREFERENCE_KEY", true);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(
                "UNITS_PREFERENCE", Context.MODE_PRIVATE);
    }
}
