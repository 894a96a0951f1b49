/*
 * Builds a three-segment selector from an inflated layout: back labels take the taps, the selected
 * segment's front label is shown, and an indicator view is anchored to the left, centre or right
 * of this layout. Taps and setCurrentState both go through selectState. It ignores a repeat of the
 * current state, stores the new one, may notify the StateChangeListener, then swaps the visible
 * front label and re-anchors the indicator. On API 16 and later, a CHANGING layout transition
 * animates the indicator's move.
 */
package com.renlario.views;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlario.juicebox.R.id;
import com.renlario.juicebox.R.layout;

/**
 * Control implementing segmented design pattern
 */
public class SegmentedControl extends RelativeLayout {

    public enum SegmentState {
        LEFT, CENTRAL, RIGHT;
    }

    /**
     * Only the selected segment's front label is VISIBLE. The other two are INVISIBLE, so they
     * keep their space in the layout.
     */
    private TextView leftLabelFront;
    private TextView centralLabelFront;
    private TextView rightLabelFront;

    private TextView leftLabelBack;
    private TextView centralLabelBack;
    private TextView rightLabelBack;

    /**
     * Null until the first selection, so getCurrentState can return null, and the first selection
     * of any state is never skipped as a repeat.
     */
    private SegmentState currentState;

    private View indicatorView;

    private StateChangeListener stateChangeListener;

    public SegmentedControl(Context context) {
        super(context);

        initViews();
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public SegmentedControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    @TargetApi(21)
    public SegmentedControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
    }

    /**
     * Runs from every constructor before any selection can happen, because the show and hide
     * helpers use the views found here. Inflating with attachToRoot true places the layout under
     * this view, so findViewById on this finds its ids.
     */
    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layout.segmented_control, this, true);

        indicatorView = this.findViewById(id.segmented_indicator);

        leftLabelFront = (TextView) this.findViewById(id.left_label_front);
        centralLabelFront = (TextView) this.findViewById(id.central_label_front);
        rightLabelFront = (TextView) this.findViewById(id.right_label_front);

        leftLabelBack = (TextView) this.findViewById(id.left_label_back);
        leftLabelBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectState(SegmentState.LEFT, true);
            }
        });

        centralLabelBack = (TextView) this.findViewById(id.central_label_back);
        centralLabelBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectState(SegmentState.CENTRAL, true);
            }
        });

        rightLabelBack = (TextView) this.findViewById(id.right_label_back);
        rightLabelBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectState(SegmentState.RIGHT, true);
            }
        });

        // getLayoutTransition is null unless one was set, for example through animateLayoutChanges
        // in XML. enableTransitionType needs API 16, hence the version check. Without CHANGING,
        // the indicator jumps instead of sliding.
        LayoutTransition transition = this.getLayoutTransition();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (transition == null)
                transition = new LayoutTransition();
            transition.enableTransitionType(LayoutTransition.CHANGING);
            this.setLayoutTransition(transition);
        }
    }

    private void showCentralLabel(){
        hideLabels();

        centralLabelFront.setVisibility(View.VISIBLE);
        setAnimatedIndicatorGravity(CENTER_IN_PARENT);
    }

    private void showLeftLabel(){
        hideLabels();

        leftLabelFront.setVisibility(View.VISIBLE);
        setAnimatedIndicatorGravity(ALIGN_PARENT_LEFT);
    }

    private void showRightLabel(){
        hideLabels();

        rightLabelFront.setVisibility(View.VISIBLE);
        setAnimatedIndicatorGravity(ALIGN_PARENT_RIGHT);
    }

    private void hideLabels(){
        leftLabelFront.setVisibility(View.INVISIBLE);
        rightLabelFront.setVisibility(View.INVISIBLE);
        centralLabelFront.setVisibility(View.INVISIBLE);
    }

    /**
     * A rule value of 0 clears that rule. Without this, the old anchor would stay next to the new
     * one, for example left and right together.
     */
    private void resetIndicatorRules(LayoutParams indicatorParams){
        indicatorParams.addRule(ALIGN_PARENT_RIGHT, 0);
        indicatorParams.addRule(ALIGN_PARENT_LEFT, 0);
        indicatorParams.addRule(CENTER_IN_PARENT, 0);
    }

    private void setAnimatedIndicatorGravity(int rule){
        LayoutParams indicatorParams = (LayoutParams) indicatorView.getLayoutParams();
        resetIndicatorRules(indicatorParams);
        // -1 is RelativeLayout.TRUE. Setting the params back requests a new layout pass, which the
        // CHANGING transition animates.
        indicatorParams.addRule(rule, -1);
        indicatorView.setLayoutParams(indicatorParams);
    }

    public SegmentState getCurrentState() {
        return currentState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Selects without calling the listener, so code that restores a state does not fire the
     * callbacks a tap would.
     */
    public void setCurrentState(SegmentState currentState) {
        selectState(currentState, false);
    }

    public void setStateChangeListener(StateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    private void selectState(SegmentState state, boolean notifyListener){
        // A tap on the already selected segment does nothing and fires no callback.
        if(currentState == state)
            return;

        currentState = state;
        switch (currentState){
            case LEFT:
                // The listener runs before the labels and indicator change, but after currentState
                // is stored, so a callback that reads getCurrentState already sees the new value.
                if(notifyListener && stateChangeListener != null)
                    stateChangeListener.onLeftSelected();

                showLeftLabel();
                break;
            case RIGHT:
                if(notifyListener && stateChangeListener != null)
                    stateChangeListener.onRightSelected();

                showRightLabel();
                break;
            case CENTRAL:
                if(notifyListener && stateChangeListener != null)
                    stateChangeListener.onCentralSelected();

                showCentralLabel();
                break;
            default: break;
        }
    }
}
