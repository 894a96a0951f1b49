/*
 * Binds fragment_enable_bt, a LinearLayout root with an enable view and a button for configuring
 * over Wi-Fi. inflate builds and optionally attaches the tree, then calls bind. bind looks up both
 * views and names the first missing one in a NullPointerException.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirHeavyTextView;
import com.renlario.views.custom_font.AvenirMediumButton;

public final class FragmentEnableBtBinding {
  private final LinearLayout rootView;

  public final AvenirMediumButton configureViaWifiButton;

  /**
   * Declared as AvenirHeavyTextView, not a button class, so the layout must use that class under
   * enable_button or the cast in bind fails.
   */
  public final AvenirHeavyTextView enableButton;

  private FragmentEnableBtBinding(LinearLayout rootView,
      AvenirMediumButton configureViaWifiButton,
      AvenirHeavyTextView enableButton) {
    this.rootView = rootView;
    this.configureViaWifiButton = configureViaWifiButton;
    this.enableButton = enableButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentEnableBtBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentEnableBtBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the call returns this layout's own root; attaching to parent
    // is a separate step below.
    View root = inflater.inflate(R.layout.fragment_enable_bt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentEnableBtBinding bind(View rootView) {
    String missingId;
    missingId: {
      missingId = "configureViaWifiButton";
      AvenirMediumButton configureViaWifiButton = (AvenirMediumButton) rootView.findViewById(R.id.configure_via_wifi_button);
      if (configureViaWifiButton == null) {
        break missingId;
      }

      missingId = "enableButton";
      AvenirHeavyTextView enableButton = (AvenirHeavyTextView) rootView.findViewById(R.id.enable_button);
      if (enableButton == null) {
        break missingId;
      }

      // configureViaWifiButton is looked up before enableButton, so if both are missing only
      // configureViaWifiButton is reported; the root cast comes last.
      return new FragmentEnableBtBinding((LinearLayout) rootView, configureViaWifiButton,
          enableButton);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
