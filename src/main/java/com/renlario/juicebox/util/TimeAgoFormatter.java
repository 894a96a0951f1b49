/*
 * Turns the gap between two epoch values, read as seconds, into a localized relative-time phrase.
 * The phrase is chosen from string resources according to the size of the gap.
 */
package com.renlario.juicebox.util;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.model.StringResources2;

import java.util.Locale;

public class TimeAgoFormatter
{

    public static String formatTimeAgo(long refUtcEpoch, long utcEpoch)
    {
        String timeAgo;
        BaseJuiceBoxApp app = BaseJuiceBoxApp.getInstance();

        // Counts seconds from refUtcEpoch to utcEpoch. A negative gap, where utcEpoch is earlier,
        // falls into the "just now" case.
        long durationSecs = utcEpoch - refUtcEpoch;

        if (durationSecs < 15) {
            timeAgo = app.getString(StringResources2.time_just_now);
        } else if (durationSecs < 60) {
            timeAgo = app.getString(StringResources2.time_less_min_ago);
        } else if (durationSecs < 90) {
            timeAgo = app.getString(StringResources2.time_about_min_ago);
        } else if (durationSecs < 60*60) {
            // Minutes are rounded, so 150 seconds gives 2.5 and prints 3.
            int num = (int) Math.round(1.0*durationSecs/60.0);
            timeAgo = String.format(Locale.getDefault(), app.getString(StringResources2.time_minutes_ago), num);
        } else {
            int hours = (int)(durationSecs/3600);
            if (hours < 2)
            {
                // Between one and two hours the remainder is shown too, so 5400 seconds gives 1
                // hour and 30 minutes.
                int minutes = (int) ((durationSecs % 3600) / 60);
                timeAgo = String.format(Locale.getDefault(), app.getString(StringResources2.time_hour_and_minutes_format), hours, minutes);
            } else if(hours < 24)
            {
                timeAgo = String.format(Locale.getDefault(), app.getString(StringResources2.time_hours_ago), hours);
            } else
            {
                // Days are truncated from whole hours, so 24 to 47 hours reads as yesterday and 72
                // hours gives 3 days.
                int days = hours/24;
                if (days < 2) {
                    timeAgo = app.getString(StringResources2.time_yesterday);
                } else {
                    timeAgo = String.format(Locale.getDefault(), app.getString(StringResources2.time_days_ago), days);
                }
            }
        }

        return timeAgo;
    }
}
