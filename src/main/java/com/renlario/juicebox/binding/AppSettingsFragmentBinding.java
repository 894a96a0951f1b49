/*
 * Binds the app settings layout to its radio group and to the imperial and metric radio buttons.
 * inflate feeds into bind, which finds the three views by id in order and throws
 * NullPointerException naming the first one absent. Otherwise it wraps them, with the root cast to
 * LinearLayout.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;

public final class AppSettingsFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton imperial;

  @NonNull
  public final RadioButton metric;

  @NonNull
  public final RadioGroup toggle;

  private AppSettingsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton imperial, @NonNull RadioButton metric, @NonNull RadioGroup toggle) {
    this.rootView = rootView;
    this.imperial = imperial;
    this.metric = metric;
    this.toggle = toggle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below rather than by the inflater. That keeps root as the
    // layout's own top view, which is what bind and its cast expect.
    View root = inflater.inflate(R.layout.app_settings_fragment, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppSettingsFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records the view's name for the error message before it is checked.
    String missingId;
    missing: {
      missingId = "imperial";
      RadioButton imperial = rootView.findViewById(R.id.imperial);
      if (imperial == null) {
        break missing;
      }

      missingId = "metric";
      RadioButton metric = rootView.findViewById(R.id.metric);
      if (metric == null) {
        break missing;
      }

      missingId = "toggle";
      RadioGroup toggle = rootView.findViewById(R.id.toggle);
      if (toggle == null) {
        break missing;
      }

      // Reached only after all three lookups succeed. A root that is not a LinearLayout throws
      // ClassCastException here.
      return new AppSettingsFragmentBinding((LinearLayout) rootView, imperial, metric, toggle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
