/*
 * Watches a Charger's flag and state callbacks to tell listeners when a settings save has
 * finished. It mirrors five flags from the bit mask; while any is set it reports SAVING, and once
 * they all clear it waits for the unit's next ping before reporting FINISHED. A Handler schedules
 * a state refresh when the next ping is due, along with a timeout that ends the wait even if no
 * newer ping arrives. lastSeenTimestamp links the two paths: a state update ends the wait only
 * when it carries a ping newer than the one recorded when waiting began.
 */
package com.renlario.juicebox.model;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

public class PingWaiter implements Charger.StateListener {

    public enum WaitState {
        SAVING,
        WAITING,
        FINISHED
    }

    public interface PingListener {
        void onWaitStateChanged(Charger box, WaitState waitState, int delayMillis);
        void onStateChanged(Charger box, PingWaiter waiter);
    }

    private final ArrayList<PingListener> listeners = new ArrayList<>();
    private final Charger box;

    /**
     * Set at the end of each onFlagsChanged to whether any mirrored flag is set; only its changes
     * start SAVING or the wait.
     */
    private boolean updatingSettings;
    /**
     * Stays null until the first transition, so callers may see null before any flags arrive.
     */
    private WaitState waitState;

    private boolean charging = false;
    private boolean paused = false;
    private boolean locked = false;
    private boolean pinned = false;
    private boolean ready = false;

    public PingWaiter(Charger box, Handler handler) {
        this.box = box;
        box.addListener(this);
        this.handler = handler;
    }

    private Handler handler;

    /**
     * Posted by waitForPing to run when the unit's next ping is due.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            box.getStateCallbackTarget();
        }
    };

    /**
     * Ends the wait as a timeout: waitForPing with no settings update computes a zero delay and
     * reports FINISHED.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            waitForPing(false, true);
        }
    };

    /**
     * Ping time recorded when a wait began; 0 means no wait is tracking pings, so onStateUpdated
     * ignores updates.
     */
    private long lastSeenTimestamp;

    private boolean isReady() {
        return ready;
    }

    public boolean removeListener(PingListener listener) {
        return listeners.remove(listener);
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean hasAnyFlag() {
        return charging || paused || locked || pinned || ready;
    }

    private void setPaused(boolean val) {
        if (this.paused == val) return;
        this.paused = val;
        for (PingListener listener : listeners) {
            listener.onStateChanged(box, this);
        }
    }

    private void setLocked(boolean val) {
        if (this.locked == val) return;
        this.locked = val;
        for (PingListener listener : listeners) {
            listener.onStateChanged(box, this);
        }
    }

    private void setPinned(boolean val) {
        if (this.pinned == val) return;
        this.pinned = val;
        for (PingListener listener : listeners) {
            listener.onStateChanged(box, this);
        }
    }

    /**
     * Entering SAVING cancels any pending timeout and clears the timestamp so an old wait cannot
     * finish it; leaving SAVING starts the wait for the next ping.
     */
    private void setUpdatingSettings(boolean val) {
        if (this.updatingSettings == val) return;
        Log.d(box.getId(), "Updating settings = " + val);
        this.updatingSettings = val;
        if (val) {
            handler.removeCallbacks(timeoutTask);
            lastSeenTimestamp = 0;
            setWaitState(WaitState.SAVING, 0);
        } else {
            waitForPing(true, false);
        }
    }

    public boolean isCharging() {
        return charging;
    }

    private void setCharging(boolean val) {
        if (this.charging == val) return;
        this.charging = val;
        for (PingListener listener : listeners) {
            listener.onStateChanged(box, this);
        }
    }

    /**
     * Removing first keeps each listener registered once and moves a re-added one to the end of
     * the notification order.
     */
    public void addListener(PingListener listener) {
        listeners.remove(listener);
        listeners.add(listener);
    }

    private void setReady(boolean val) {
        if (this.ready == val) return;
        this.ready = val;
        for (PingListener listener : listeners) {
            listener.onStateChanged(box, this);
        }
    }

    /**
     * Bits are 1-based through testBit. Each flag turns on with its own bit and turns off only
     * when both that bit and a companion bit are clear: charging set by bit 2 stays on while bit 1
     * is set and clears once flags is 0. Paused and locked share bit 5, and ready uses bit 10 for
     * both.
     */
    @Override
    public void onFlagsChanged(JuiceBoxDevice unit, int flags) {
        if (StatusFlags.testBit(flags, 2)) {
            setCharging(true);
        } else if (isCharging() && !StatusFlags.testBit(flags, 1)) {
            setCharging(false);
        }

        if (StatusFlags.testBit(flags, 4)) {
            setPinned(true);
        } else if (isPinned() && !StatusFlags.testBit(flags, 3)) {
            setPinned(false);
        }

        if (StatusFlags.testBit(flags, 7)) {
            setPaused(true);
        } else if (isPaused() && !StatusFlags.testBit(flags, 5)) {
            setPaused(false);
        }

        if (StatusFlags.testBit(flags, 6)) {
            setLocked(true);
        } else if (isLocked() && !StatusFlags.testBit(flags, 5)) {
            setLocked(false);
        }

        if (StatusFlags.testBit(flags, 10)) {
            setReady(true);
        } else if (isReady() && !StatusFlags.testBit(flags, 10)) {
            setReady(false);
        }

        // setUpdatingSettings returns early when nothing changes, so repeated callbacks with flags
        // still set do not restart SAVING.
        setUpdatingSettings(hasAnyFlag());
    }

    @Override
    public void onStateUpdated(Charger charger, BoxStatus status) {
        // Finishes the wait only while one is tracking pings and the state reports a ping newer
        // than the one recorded.
        if (lastSeenTimestamp > 0 && status.lastPingTime > lastSeenTimestamp) {
            waitForPing(false, false);
        }
    }

    @Override
    public void onResponse(Charger charger, ChargeSchedule response) {

    }

    @Override
    public void onStatus(Charger charger, Charger.ConnectionState state) {

    }

    @Override
    public void onUpdate(Charger charger, Device before) {

    }

    @Override
    public void onFailure(Charger charger, Exception error) {

    }

    @Override
    public void onConnected(Charger charger) {

    }

    @Override
    public void onDisconnected(Charger charger) {

    }

    public WaitState getWaitState() {
        return waitState;
    }

    private void setWaitState(WaitState state, int delay) {
        this.waitState = state;
        for (PingListener listener : listeners) {
            listener.onWaitStateChanged(box, state, delay);
        }
    }

    /**
     * For an update interval under 6 s, e.g. interval 5 with 2 s since the last ping, the refresh
     * runs in 3000 ms and the timeout in 5500 ms. A null state gives a zero delay and FINISHED at
     * once.
     */
    private void waitForPing(boolean isUpdatingSettings, boolean timeout) {
        handler.removeCallbacks(timeoutTask);
        int delay = 0;
        if (isUpdatingSettings) {
            BoxStatus wss = box.getState();
            if (wss != null) {
                if (wss.updateInterval < 6) {
                    lastSeenTimestamp = wss.lastPingTime;
                    int timeLeft = wss.updateInterval - wss.secondsSincePing();
                    delay = Math.max(0, timeLeft);
                    // delay holds seconds here and is multiplied into milliseconds, then reused
                    // below as the timeout in milliseconds.
                    handler.postDelayed(refreshTask, delay * 1000);
                    delay = (wss.updateInterval * 1000) + 500;
                } else {
                    // lastSeenTimestamp stays at the 0 left by SAVING, so state updates are
                    // ignored and only this timeout ends the wait.
                    delay = 4500;
                }
            }
        }

        if (delay > 0) {
            Log.d(box.getId(), "Waiting for unit ping for " + delay + " milliseconds");

            handler.postDelayed(timeoutTask, delay);
            setWaitState(WaitState.WAITING, delay);
        } else {
            Log.d(box.getId(), "Finished waiting for unit ping: " + (timeout ? "timeout" : "state updated"));

            // Cleared so state updates arriving after the finish cannot trigger another one.
            lastSeenTimestamp = 0;
            setWaitState(WaitState.FINISHED, 0);
        }
    }
}
