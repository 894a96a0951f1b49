package com.renlario.juicebox.model;

/**
 * Per-event counters. A bit is set while its events outnumber its acknowledgements. Public methods
 * take bits 1..12, stored at index bit - 1.
 */
public class StatusFlags {
    private final FlagListener listener;

    public interface FlagListener {
        void onFlagsChanged();
    }

    public StatusFlags(FlagListener listener) {
        this.flags = 0;
        this.listener = listener;
        for (int i = 0; i < BIT_COUNT; ++i) {
            counts[i] = 0;
            reported[i] = 0;
        }
    }

    private static final int BIT_COUNT = 12;
    private final long[] counts = new long[BIT_COUNT];     // count of times the flag has gone from 0 -> 1 (event count)
    private final long[] reported = new long[BIT_COUNT];   // last event count we acknowledged.

    // As a closed-over bit-flags. When you have an event (to show), use increment(event) to
    // mark that bit as 'unread'. When you read the event, call acknowledge() with the event
    // to mark that the bit has been acknowledged. If the event happens a second time, it'll get
    // marked as unread again.
    private int flags;

    public int getFlags() {
        return flags;
    }

    // Hides an event from the flag (until it occurs again)
    public void acknowledge(int bit) {
        // No upper limit: acknowledging more often than events occurred keeps later events hidden
        // until the count passes the acknowledgements.
        reported[bit - 1]++;
        updateFlags();
    }

    // Get the number of times an event has occurred
    public long getCount(int bit) {
        return counts[bit - 1];
    }

    // When something happens, call this method. It will return the new count.
    public long increment(int bit) {
        counts[bit - 1]++;
        long count = counts[bit - 1];
        updateFlags();
        return count;
    }

    // Returns true if there are new events of the requested type
    public boolean isFlagSet(int bit) {
        return counts[bit - 1] > reported[bit - 1];
    }

    private void updateFlags() {
        // Build a flag out of any events that have occurred but are not acknowledged
        int updatedFlags = 0;
        for (int i = 0; i < BIT_COUNT; ++i) {
            if (counts[i] > reported[i]) {
                updatedFlags |= 1 << i;
            }
        }

        // The listener is called only when the combined value actually changes.
        if (updatedFlags != flags) {
            flags = updatedFlags;
            listener.onFlagsChanged();
        }
    }

    public static boolean testBit(int flags, int num) {
        // Bit num maps to mask 1 << (num - 1); e.g. testBit(4, 3) is true.
        return (flags & (1 << (num - 1))) != 0;
    }
}
