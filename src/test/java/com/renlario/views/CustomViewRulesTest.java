/*
 * Checks two custom views in a themed context with no activity. A tap on SegmentedControl must
 * notify its listener only when the state changes, show the right label and move the indicator,
 * while setCurrentState notifies nothing. DialView's layer must map a touch's angle about the
 * centre to a position in its range, including a range that wraps past 0 degrees, and snap touches
 * in the uncovered gap to the nearer end.
 */
package com.renlario.views;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.renlario.juicebox.R;
import com.renlario.ui.DialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewRulesTest {

    /**
     * The app theme is applied so both views' themed attributes resolve outside an activity.
     */
    private final ContextThemeWrapper context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void segmentedControlTapNotifiesAndMovesIndicatorButSetStateIsSilent() {
        SegmentedControl control = new SegmentedControl(context);
        final StringBuilder calls = new StringBuilder();
        control.setStateChangeListener(new StateChangeListener() {
            @Override public void onLeftSelected() { calls.append("L"); }
            @Override public void onRightSelected() { calls.append("R"); }
            @Override public void onCentralSelected() { calls.append("C"); }
        });
        // Set through the setter, so no letter is recorded; starting from the centre tests that
        // leaving it clears its rule.
        control.setCurrentState(SegmentedControl.SegmentState.CENTRAL);
        control.findViewById(R.id.left_label_back).performClick();
        // The second tap on the already selected left segment adds no second L.
        control.findViewById(R.id.left_label_back).performClick();

        assertEquals("L", calls.toString());
        assertEquals(SegmentedControl.SegmentState.LEFT, control.getCurrentState());
        assertEquals(View.VISIBLE, control.findViewById(R.id.left_label_front).getVisibility());
        assertEquals(View.INVISIBLE, control.findViewById(R.id.central_label_front).getVisibility());
        // leaving the centre clears its rule, so the indicator really moves left
        int[] rules = ((RelativeLayout.LayoutParams) control.findViewById(R.id.segmented_indicator)
                .getLayoutParams()).getRules();
        assertEquals(0, rules[RelativeLayout.CENTER_IN_PARENT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
    }

    @Test
    public void dialTouchAngleMapsToPositionAcrossZeroAndSnapsInTheGap() {
        DialView dial = new DialView(context);
        // An exact 200 by 200 size puts the dial's centre at (100, 100).
        dial.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        dial.layout(0, 0, 200, 200);
        // Positions 0 to 10 span the arc from 300 degrees clockwise through 0 to 60, 120 degrees
        // in all, so each step is 12 degrees. A touch at 0 degrees lies 60 degrees in: position 5.
        DialView.DialLayer layer = dial.addDefaultLayer(0, true).setRange(0, 10).setAngleRange(300, 60);

        assertEquals(5, layer.positionForTouch(touch(100, 0)));    // straight up: 0 degrees, mid-range
        assertEquals(10, layer.positionForTouch(touch(200, 100))); // right: 90, nearer the end (60)
        assertEquals(0, layer.positionForTouch(touch(0, 100)));    // left: 270, nearer the start (300)
    }

    private static MotionEvent touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; only the coordinates vary between touches.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }
}
