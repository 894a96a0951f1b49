/*
 * Fills a spinner adapter with one TimeZone per distinct raw offset, sorted by each zone's offset
 * at the current moment. Rows are labelled with a GMT offset plus the zone's display name.
 * findPositionForOffset maps an offset back to the nearest row and relies on that ascending order.
 */
package com.renlario.juicebox.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class TimeZoneAdapter extends ArrayAdapter<TimeZone> {
    public TimeZoneAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Keeps the first ID seen for each raw offset, so zones sharing a standard offset collapse
        // into one row.
        Set<Integer> encounteredOffsets = new HashSet<Integer>();
        String[] ids = TimeZone.getAvailableIDs();

        for (String id : ids) {
            TimeZone tz = TimeZone.getTimeZone(id);
            int offset = tz.getRawOffset();

            if (encounteredOffsets.contains(offset))
                continue;

            encounteredOffsets.add(offset);

            add(tz);
        }

        // Sorting uses the current offset, which includes daylight saving, while the deduplication
        // above used the raw offset.
        sort(new Comparator<TimeZone>() {
            @Override
            public int compare(TimeZone lhs, TimeZone rhs) {

                int leftOffset = getCurrentOffset(lhs);
                int rightOffset = getCurrentOffset(rhs);

                return leftOffset < rightOffset ? -1 : leftOffset > rightOffset ? 1 : 0;
            }
        });

    }

    private static int getCurrentOffset(TimeZone tz) {
        return tz.getOffset(System.currentTimeMillis());
    }

    public int getOffsetAt(int position) {
        TimeZone zone = getItem(position);
        int offset = getCurrentOffset(zone);
        return offset;
    }

    @Override
    public View getDropDownView(int position,
                                View convertView,
                                ViewGroup parent) {
        View row = super.getDropDownView(position, convertView, parent);
        TimeZone zone = getItem(position);

        // The cast holds because simple_spinner_dropdown_item is a TextView layout.
        TextView label = (TextView) row;
        label.setText(formatZoneLabel(zone));
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         return getDropDownView(position, convertView, parent);
     }

    public static String formatZoneLabel(TimeZone zone) {
        String name = zone.getDisplayName(zone.inDaylightTime(new Date()), TimeZone.LONG);

        // Zones without a long name already display as "GMT..." and are returned unchanged, which
        // avoids a doubled prefix.
        if (name.startsWith("GMT"))
            return name;
        else {

            return formatGmtOffset(getCurrentOffset(zone)) + ", " + name;
        }
    }

    @SuppressLint("DefaultLocale")
    public static String formatGmtOffset(int offset) {
        // Works in milliseconds. For example, -16200000 gives sign '-', 4 hours and 30 minutes, so
        // the result is "GMT-4:30".
        char sign = offset < 0 ? '-' : '+';
        if(offset < 0)
            offset = -offset;

        int hours = offset/(60*60*1000);
        offset -= hours*(60*60*1000);
        int minutes = offset/(60*1000);

        return String.format("GMT%c%d:%02d", sign, hours, minutes);
    }

    /**
     * Scans the ascending list and stops once the distance to offset starts growing. For offsets
     * -3600000, 0 and 3600000 with target 600000, the distances are 4200000, 600000 and 3000000,
     * so it returns 1. It returns -1 when the list is empty, and on equal distances the later row
     * wins.
     */
    public int findPositionForOffset(int offset)
    {
        int count = getCount();
        if (count == 0)
            return -1;

        int lastDiff = Integer.MAX_VALUE;

        for (int i = 0; i < count; i++)
        {
            int currentOffset = getCurrentOffset(getItem(i));
            int currentDiff = Math.abs(currentOffset - offset);

            // if there is an exact match
            if (currentDiff == 0)
            {
                return i;
            }

            // if there is a closer match on previous iteration.
            if (currentDiff > lastDiff)
                return i-1;

            lastDiff = currentDiff;
        }

        // no exact match; the last zone is the closest
        return count-1;
    }
}
