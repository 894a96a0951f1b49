package com.renlario.juicebox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.SeekBar;

import com.renlario.juicebox.model.BoxStatus;
import com.renlario.views.SegmentedControl;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The control page, built by its factory, sending its commands to the cloud stand-in. */
public class ControlPageTest extends PagesTestBase {

    /**
     * The page is attached through show() before the charger, user info and state are set, in the
     * same order each test relies on.
     */
    private ControlPage page() {
        ControlPage page = show(ControlPage.create(activity));
        page.setJuiceBox(box);
        page.setJuiceBoxInfo(box.getCurrentUser());
        page.setJuiceBoxState(box.getState());
        return page;
    }

    @Test
    public void startNowSendsTheOverrideAndThePageShowsCharging() throws Exception {
        ControlPage page = page();
        // The unit time is read before the click, because the expected override is computed from
        // it.
        long unitTime = box.getState().unitTime;
        page.findViewById(R.id.left_label_back).performClick();
        // Waits for whichever comes first: a schedule on the charger, a shown dialog, or an
        // override already at the server.
        waitFor(() -> box.getSchedule() != null || ShadowAlertDialog.getLatestAlertDialog() != null || cloud.unit(UNIT).overrideTime != 0);
        // while charging, "now" is confirmed first
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog appears only on some paths, so it is confirmed only if one is showing.
        if (confirm != null && confirm.isShowing())
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> cloud.unit(UNIT).overrideTime != 0);
        // The override must be 1200 below the unit time read at the start, within 5 either way.
        assertEquals(unitTime - 1200, cloud.unit(UNIT).overrideTime, 5);

        box.getStateCallbackTarget();
        // A target time that is set and not later than the unit time is taken as the unit having
        // started charging; only then is the refreshed state given to the page.
        waitFor(() -> box.getState().targetTime != 0 && box.getState().targetTime <= box.getState().unitTime);
        page.setJuiceBoxState(box.getState());
        assertEquals(BoxStatus.ChargeState.CHARGING, box.getState().state);
        assertEquals(SegmentedControl.SegmentState.LEFT, ((SegmentedControl) page.findViewById(R.id.auto)).getCurrentState());
    }

    @Test
    public void aReleasedTimeSliderIsNotSnappedBackByTheStateBeforeTheBoxConfirms() throws Exception {
        ControlPage page = page();
        SeekBar bar = page.findViewById(R.id.time_seekbar);
        // Moves 8 steps from the current position and releases through the shadow's listener, as a
        // finger lifting would.
        int picked = bar.getProgress() + 8;
        bar.setProgress(picked);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        page.setJuiceBoxState(box.getState());
        assertEquals(picked, bar.getProgress());
    }

    @Test
    public void theLimitSetOnTheDialReachesTheServerOnceConfirmed() throws Exception {
        ControlPage page = page();
        ChargingProgressDial dial = page.findViewById(R.id.dial);
        ChargingProgressDial.DialPart limit = dial.getLimitPart();
        // The press, the move and the release make up a full drag on the dial.
        limit.layer.press();
        limit.layer.setPosition(800, false, true);
        limit.layer.release(false);

        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message must name the value the dial formats for the released limit.
        assertEquals(app().getString(R.string.permanently_set_charging_limit_to_text, dial.formatValue(limit.getValue())),
                org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        double battery = box.getCurrentUser().getSelectedCarRate();
        // The expected energy to add is the car's figure times the 0.8 limit, minus the start
        // part's value, times 1000. For example, 60 and 12 give (48 − 12) × 1000 = 36000.
        long expected = (long) ((battery * 0.8 - dial.getStartPart().getValue()) * 1000);
        waitFor(() -> cloud.unit(UNIT).whToAdd == expected);
        assertEquals(0.8f, box.getCurrentLimit(), 0.001f);
    }
}
