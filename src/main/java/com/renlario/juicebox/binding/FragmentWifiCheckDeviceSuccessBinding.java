/*
 * Binds fragment_wifi_check_device_success, a LinearLayout root with a device ID text view and a
 * next button. inflate creates the tree and hands it to bind, which throws naming the first of
 * deviceIdField and nextButton that is missing.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirBlackTextView;
import com.renlario.views.custom_font.AvenirRomanButtonHomeApp;

public final class FragmentWifiCheckDeviceSuccessBinding {
  private final LinearLayout rootView;

  public final AvenirBlackTextView deviceIdField;

  public final AvenirRomanButtonHomeApp nextButton;

  private FragmentWifiCheckDeviceSuccessBinding(LinearLayout rootView,
      AvenirBlackTextView deviceIdField, AvenirRomanButtonHomeApp nextButton) {
    this.rootView = rootView;
    this.deviceIdField = deviceIdField;
    this.nextButton = nextButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentWifiCheckDeviceSuccessBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentWifiCheckDeviceSuccessBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root, not parent, because attaching is left to the addView below.
    View root = inflater.inflate(R.layout.fragment_wifi_check_device_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentWifiCheckDeviceSuccessBinding bind(View rootView) {
    String missingId;
    missingId: {
      missingId = "deviceIdField";
      // Must be an AvenirBlackTextView; a view of another class under device_id_field throws
      // ClassCastException instead of the missing-view error.
      AvenirBlackTextView deviceIdField = (AvenirBlackTextView) rootView.findViewById(R.id.device_id_field);
      if (deviceIdField == null) {
        break missingId;
      }

      missingId = "nextButton";
      AvenirRomanButtonHomeApp nextButton = (AvenirRomanButtonHomeApp) rootView.findViewById(R.id.next_button);
      if (nextButton == null) {
        break missingId;
      }

      // The LinearLayout cast is the last step, after both lookups have passed.
      return new FragmentWifiCheckDeviceSuccessBinding((LinearLayout) rootView, deviceIdField,
          nextButton);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
