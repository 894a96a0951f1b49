/*
 * Binds a RelativeLayout holding a ProgressBar and a status text view. Only bind is offered, so
 * callers supply a view tree that is already inflated.
 */
package com.renlario.juicebox.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirMediumTextView;

public final class ProgressStatusBinding {
  private final RelativeLayout rootView;

  public final ProgressBar progress;

  public final AvenirMediumTextView status;

  private ProgressStatusBinding(RelativeLayout rootView, ProgressBar progress,
      AvenirMediumTextView status) {
    this.rootView = rootView;
    this.progress = progress;
    this.status = status;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * progress is checked before status, so when both are missing only progress is named in the
   * exception.
   */
  public static ProgressStatusBinding bind(View rootView) {
    String missingId;
    missingId: {
      missingId = "progress";
      ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.progress);
      if (progress == null) {
        break missingId;
      }

      missingId = "status";
      AvenirMediumTextView status = (AvenirMediumTextView) rootView.findViewById(R.id.status);
      if (status == null) {
        break missingId;
      }

      // A root other than a RelativeLayout throws ClassCastException here, after both views were
      // found.
      return new ProgressStatusBinding((RelativeLayout) rootView, progress, status);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
