/*
 * Gives typed access to the views of the connect layout, either by inflating that layout or by
 * wrapping a root view inflated elsewhere. Both inflate overloads end in bind, which looks up each
 * required child by id, throws if one is absent, and otherwise passes the found views to the
 * private constructor, so every field is set once and is never null.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirBookTextView;
import com.renlario.views.custom_font.AvenirHeavyTextView;

public final class ActivityConnectJuiceNetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvenirBookTextView addAlreadyConnected;

  @NonNull
  public final AvenirHeavyTextView connectToWifiText;

  @NonNull
  public final LinearLayout connectToWifiView;

  private ActivityConnectJuiceNetBinding(@NonNull LinearLayout rootView,
      @NonNull AvenirBookTextView addAlreadyConnected,
      @NonNull AvenirHeavyTextView connectToWifiText,
      @NonNull LinearLayout connectToWifiView) {
    this.rootView = rootView;
    this.addAlreadyConnected = addAlreadyConnected;
    this.connectToWifiText = connectToWifiText;
    this.connectToWifiView = connectToWifiView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectJuiceNetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectJuiceNetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned view is the layout root; attaching is done by
    // hand below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_connect_juice_net, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectJuiceNetBinding bind(@NonNull View rootView) {
    String missingId;
    // Each failed lookup breaks out of this labeled block with missingId already naming that
    // field, so the first absent view in field order is the one reported.
    missingId: {
      missingId = "addAlreadyConnected";
      AvenirBookTextView addAlreadyConnected = rootView.findViewById(R.id.add_already_connected);
      if (addAlreadyConnected == null) {
        break missingId;
      }

      missingId = "connectToWifiText";
      AvenirHeavyTextView connectToWifiText = rootView.findViewById(R.id.connect_to_wifi_text);
      if (connectToWifiText == null) {
        break missingId;
      }

      missingId = "connectToWifiView";
      LinearLayout connectToWifiView = rootView.findViewById(R.id.connect_to_wifi_view);
      if (connectToWifiView == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityConnectJuiceNetBinding((LinearLayout) rootView, addAlreadyConnected,
          connectToWifiText, connectToWifiView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
