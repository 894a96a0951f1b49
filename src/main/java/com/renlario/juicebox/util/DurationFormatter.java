/*
 * Formats a count of seconds as a clock string or as short "h m s" text. A static block builds
 * shared NumberFormat instances once for callers to reuse.
 */
package com.renlario.juicebox.util;

import java.text.NumberFormat;
import java.util.Locale;

public class DurationFormatter
{
    /**
     * Splits seconds into hours, minutes and remaining seconds by integer division. For example,
     * 3725 gives 1 h, 2 m and 5 s, so the clock form is "1:02:05" and the text form is "1 h 2 m "
     * with no seconds.
     */
    public static CharSequence formatDuration(int seconds, boolean clockFormat)
    {
        int hours = seconds/3600;
        if (hours > 0)
            seconds -= (hours*3600);
        int minutes = seconds/60;
        if (minutes > 0)
            seconds -= (minutes*60);

        if (clockFormat)
            return String.format("%d:%02d:%02d", hours, minutes, seconds);


        StringBuilder builder = new StringBuilder();
        if (hours > 0)
        {
            builder.append(hours).append(" h ");
        }

        // Minutes are printed whenever hours are, even when zero, so 3600 gives "1 h 0 m ".
        if (hours > 0 || minutes > 0)
            builder.append(minutes).append(" m ");

        // Seconds appear only below one hour: 45 gives "45 s" and 0 gives "0 s".
        if (hours == 0)
            builder.append(seconds).append(" s");

        return builder;
    }

    public static NumberFormat decimal2Format;
    public static NumberFormat currencyFormat;
    public static NumberFormat decimalFormat;
    public static NumberFormat decimal1Format;
    public static NumberFormat groupedIntFormat;

    public static NumberFormat[] fractionFormats = new NumberFormat[3];
    public static NumberFormat plainFormat;


    static
    {
        // Only currencyFormat is pinned to US; the other formats follow the device's default
        // locale.
        Locale usLocale = new Locale("en", "US");

        decimal2Format = NumberFormat.getNumberInstance();
        decimal2Format.setMinimumFractionDigits(2);
        decimal2Format.setMaximumFractionDigits(2);

        currencyFormat = NumberFormat.getCurrencyInstance(usLocale);
        currencyFormat.setMaximumFractionDigits(0);

        decimalFormat = NumberFormat.getNumberInstance();
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);

        decimal1Format = NumberFormat.getNumberInstance();
        decimal1Format.setMinimumFractionDigits(1);
        decimal1Format.setMaximumFractionDigits(1);

        groupedIntFormat = NumberFormat.getNumberInstance();
        groupedIntFormat.setMaximumFractionDigits(0);
        groupedIntFormat.setGroupingUsed(true);

        // Fills indices 0 and 1 with formats fixed to exactly that many fraction digits;
        // plainFormat below reuses index 0.
        for (int i = 0; i < 2; i++)
        {
            NumberFormat f = NumberFormat.getNumberInstance();

            f.setMinimumFractionDigits(i);
            f.setMaximumFractionDigits(i);

            fractionFormats[i] = f;
        }

        plainFormat = fractionFormats[0];

    }
}
