/*
 * Binds the phase selection layout (R.layout.activity_select_phase): a confirm text view, an
 * included loading screen, the phaseSelector ListView and a plug-in text view. bind finds the four
 * ids in order and wraps the loading screen view with ProgressStatusBinding.bind as soon as it is
 * found. It throws NullPointerException naming the first missing view; otherwise it returns the
 * fields with the root cast to RelativeLayout.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;
import com.renlario.views.RobotoMediumTextView;
import com.renlario.views.RobotoRegularTextView;

public final class SelectPhaseBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RobotoMediumTextView confirmBtn;

  /**
   * A binding object for the included loading screen, not the raw view found by id.
   */
  @NonNull
  public final ProgressStatusBinding loadingScreen;

  @NonNull
  public final ListView phaseSelector;

  @NonNull
  public final RobotoRegularTextView plugInText;

  private SelectPhaseBinding(@NonNull RelativeLayout rootView,
      @NonNull RobotoMediumTextView confirmBtn, @NonNull ProgressStatusBinding loadingScreen,
      @NonNull ListView phaseSelector, @NonNull RobotoRegularTextView plugInText) {
    this.rootView = rootView;
    this.confirmBtn = confirmBtn;
    this.loadingScreen = loadingScreen;
    this.phaseSelector = phaseSelector;
    this.plugInText = plugInText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectPhaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectPhaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView, so root is the layout's own top view, which bind casts.
    View root = inflater.inflate(R.layout.activity_select_phase, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectPhaseBinding bind(@NonNull View rootView) {
    // Each lookup records the view's name for the error message before it is checked.
    String missingId;
    missing: {
      missingId = "confirmBtn";
      RobotoMediumTextView confirmBtn = rootView.findViewById(R.id.confirm_btn);
      if (confirmBtn == null) {
        break missing;
      }

      missingId = "loadingScreen";
      View loadingScreen = rootView.findViewById(R.id.loading_screen);
      if (loadingScreen == null) {
        break missing;
      }
      // Called before phaseSelector is looked up, so any exception from the nested bind surfaces
      // before the later views are checked.
      ProgressStatusBinding binding_loadingScreen = ProgressStatusBinding.bind(loadingScreen);

      missingId = "phaseSelector";
      ListView phaseSelector = rootView.findViewById(R.id.phase_selector);
      if (phaseSelector == null) {
        break missing;
      }

      missingId = "plugInText";
      RobotoRegularTextView plugInText = rootView.findViewById(R.id.plug_in_text);
      if (plugInText == null) {
        break missing;
      }

      // Requires a RelativeLayout root; any other type throws ClassCastException here.
      return new SelectPhaseBinding((RelativeLayout) rootView, confirmBtn, binding_loadingScreen,
          phaseSelector, plugInText);
    }
    // For example, if only plugInText is absent, the message ends with "plugInText", after the
    // three earlier views were found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
