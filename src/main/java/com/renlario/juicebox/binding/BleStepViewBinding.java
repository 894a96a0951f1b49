/*
 * Binds the BLE step view layout: a title, a subtitle text, a progress bar and a progress image.
 * Unlike the other bindings in this package, it offers only the three-argument inflate, so callers
 * always pass a parent (possibly null) and whether to attach. bind checks the four ids in order
 * and throws NullPointerException naming the first one absent. Otherwise it returns the four views
 * with the root cast to LinearLayout.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirBookTextView;
import com.renlario.views.custom_font.AvenirMediumTextView;

public final class BleStepViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvenirBookTextView bleStepTitle;

  @NonNull
  public final AvenirMediumTextView bleSubtitleText;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageView progressImg;

  private BleStepViewBinding(@NonNull LinearLayout rootView,
      @NonNull AvenirBookTextView bleStepTitle, @NonNull AvenirMediumTextView bleSubtitleText,
      @NonNull ProgressBar progress, @NonNull ImageView progressImg) {
    this.rootView = rootView;
    this.bleStepTitle = bleStepTitle;
    this.bleSubtitleText = bleSubtitleText;
    this.progress = progress;
    this.progressImg = progressImg;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BleStepViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, so root is always the layout's top view. When
    // attachToParent is true, addView puts it into parent, which must then be non-null.
    View root = inflater.inflate(R.layout.ble_step_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BleStepViewBinding bind(@NonNull View rootView) {
    // Each lookup records the view's name for the error message before it is checked.
    String missingId;
    missing: {
      missingId = "bleStepTitle";
      AvenirBookTextView bleStepTitle = rootView.findViewById(R.id.ble_step_title);
      if (bleStepTitle == null) {
        break missing;
      }

      missingId = "bleSubtitleText";
      AvenirMediumTextView bleSubtitleText = rootView.findViewById(R.id.ble_subtitle_text);
      if (bleSubtitleText == null) {
        break missing;
      }

      missingId = "progress";
      ProgressBar progress = rootView.findViewById(R.id.progress);
      if (progress == null) {
        break missing;
      }

      missingId = "progressImg";
      ImageView progressImg = rootView.findViewById(R.id.progress_img);
      if (progressImg == null) {
        break missing;
      }

      // Needs the bound root to be a LinearLayout; any other type throws ClassCastException here.
      return new BleStepViewBinding((LinearLayout) rootView, bleStepTitle, bleSubtitleText,
          progress, progressImg);
    }
    // For example, a layout lacking the progress bar yields "Missing required view with ID:
    // progress".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
