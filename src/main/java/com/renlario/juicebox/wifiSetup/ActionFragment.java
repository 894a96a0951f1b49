package com.renlario.juicebox.wifiSetup;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlario.juicebox.binding.FragmentWifiCheckDeviceSuccessBinding;

/**
 * Shows a message and one button. The text and listener live only in fields that newInstance sets,
 * so create it through newInstance.
 */
public class ActionFragment extends Fragment {

    private FragmentWifiCheckDeviceSuccessBinding binding;

    private ActionListener listener;
    private String text;

    /**
     * Allocate a new action fragment that will be used to display a message
     * and a single action button on the UI.
     *
     * @param text The message to place in the fragment.
     * @param listener The listener to invoke when the button is pressed.
     * @return A newly allocated fragment that hasn't been bound.
     */
    public static ActionFragment newInstance(String text, ActionListener listener) {
        ActionFragment fragment = new ActionFragment();
        fragment.text = text;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentWifiCheckDeviceSuccessBinding.inflate(inflater);
        bindView(binding.getRoot());
        return binding.getRoot();
    }

    protected void bindView(View view) {
        binding.deviceIdField.setText(text);
        // The button goes through onActionClicked so a subclass can override the action.
        binding.nextButton.setOnClickListener(x -> onActionClicked());
    }

    public void onActionClicked() {
        // With a null listener the button does nothing.
        if (listener != null) {
            listener.onAction();
        }
    }

    public interface ActionListener {
        void onAction();
    }
}
