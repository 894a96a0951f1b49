package com.renlario.juicebox.wifiSetup;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlario.juicebox.binding.FragmentLoadingBinding;

/**
 * A progress screen with an optional message. The message is kept in a field so it can be set
 * before the view exists.
 */
public class ConnectingFragment extends Fragment {

    private FragmentLoadingBinding binding;
    private String message;

    /**
     * @return A newly allocated connecting fragment.
     */
    public static ConnectingFragment newInstance() {
        return new ConnectingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLoadingBinding.inflate(inflater);
        // This applies a message that was set before the view was created. A null message keeps
        // the layout's default text.
        if (message != null) {
            binding.loadingMessage.setText(message);
        }

        return binding.getRoot();
    }

    /**
     * Set the message to place in the fragment.  This is just descriptive
     * information that is displayed as part of the standard fragment.
     *
     * @param message The description to give the progress.
     */
    public void setMessage(final String message) {
        this.message = message;
        // The binding is null until onCreateView, so before that only the field is stored.
        if (binding != null && binding.loadingMessage != null) {
            binding.loadingMessage.setText(message);
        }
    }
}
