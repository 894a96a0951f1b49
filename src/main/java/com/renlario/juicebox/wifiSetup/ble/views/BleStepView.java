package com.renlario.juicebox.wifiSetup.ble.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.renlario.juicebox.R;
import com.renlario.juicebox.binding.BleStepViewBinding;

/**
 * One step of the BLE Wi-Fi setup screen: a title, a subtitle, and a spinner or an icon telling the
 * step's state. The title and subtitle come from the stepTitle and stepSubtitle attributes and can
 * be replaced by setTitle. A new step is IDLING: dimmed, with neither spinner nor icon.
 */
public class BleStepView extends FrameLayout {

    public enum StepState {
        PROGRESS, ALMOST_DONE, DONE, IDLING, ERROR
    }

    private final BleStepViewBinding binding;

    public BleStepView(Context context) {
        this(context, null);
    }

    public BleStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = BleStepViewBinding.inflate(LayoutInflater.from(context), this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BleStepView);
        binding.bleStepTitle.setText(a.getString(R.styleable.BleStepView_stepTitle));
        binding.bleSubtitleText.setText(a.getString(R.styleable.BleStepView_stepSubtitle));
        a.recycle();
        setState(StepState.IDLING);
    }

    public void setTitle(String title) {
        binding.bleStepTitle.setText(title);
    }

    public void setSubTitleVisibility(int visibility) {
        binding.bleSubtitleText.setVisibility(visibility);
    }

    public void setState(StepState state) {
        // The spinner turns only while the step runs.
        switch (state) {
            case PROGRESS:
                binding.progress.setVisibility(VISIBLE);
                break;
            default:
                binding.progress.setVisibility(GONE);
        }

        switch (state) {
            case PROGRESS:
            case IDLING:
                binding.progressImg.setVisibility(GONE);
                break;
            case ALMOST_DONE:
                showIcon(R.drawable.ble_step_almost_done);
                break;
            case DONE:
                showIcon(R.drawable.ble_step_done);
                break;
            case ERROR:
                showIcon(R.drawable.ble_step_error);
                break;
        }

        // A step not reached yet is dimmed.
        switch (state) {
            case IDLING:
                setAlpha(0.5f);
                break;
            default:
                setAlpha(1f);
        }
    }

    private void showIcon(int drawableResId) {
        binding.progressImg.setImageResource(drawableResId);
        binding.progressImg.setVisibility(VISIBLE);
    }
}
