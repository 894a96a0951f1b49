/*
 * Holds the views of the setup complete screen: a RelativeLayout root, a FrameLayout container and
 * two text views. Callers obtain it through inflate, which inflates the layout, optionally adds it
 * to a parent and then calls bind, or through bind on a tree they inflated themselves. bind
 * verifies every child before construction.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirHeavyTextView;
import com.renlario.views.custom_font.AvenirLightTextView;

public final class SetupCompleteScreenBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A FrameLayout found by id, distinct from the root; any views placed inside it are not part of
   * this binding.
   */
  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final AvenirHeavyTextView nextPageBtn;

  @NonNull
  public final AvenirLightTextView statusLabel;

  private SetupCompleteScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout contentFrame, @NonNull AvenirHeavyTextView nextPageBtn,
      @NonNull AvenirLightTextView statusLabel) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.nextPageBtn = nextPageBtn;
    this.statusLabel = statusLabel;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupCompleteScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupCompleteScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it is used only for layout parameters here; adding to it happens on
    // the next lines.
    View root = inflater.inflate(R.layout.setup_complete_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupCompleteScreenBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "contentFrame";
      FrameLayout contentFrame = rootView.findViewById(R.id.content_frame);
      if (contentFrame == null) {
        break missingId;
      }

      missingId = "nextPageBtn";
      // The next_page_btn id is read as AvenirHeavyTextView; a view of another class under that id
      // fails with ClassCastException.
      AvenirHeavyTextView nextPageBtn = rootView.findViewById(R.id.next_page_btn);
      if (nextPageBtn == null) {
        break missingId;
      }

      missingId = "statusLabel";
      AvenirLightTextView statusLabel = rootView.findViewById(R.id.status_label);
      if (statusLabel == null) {
        break missingId;
      }

      return new SetupCompleteScreenBinding((RelativeLayout) rootView, contentFrame, nextPageBtn,
          statusLabel);
    }
    // Reached only through a break, with missingId holding the field name of the absent view, for
    // example "statusLabel".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
