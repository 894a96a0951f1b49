/*
 * Holds typed references to the views of the action dialog layout: a scroll container, an image, a
 * title, a subtitle and negative, neutral and positive actions. inflate creates the layout without
 * attaching it and adds it to the parent only on request. It then passes the root to bind, which
 * looks up each child by id in a fixed order and throws on the first one that is absent. The root
 * view must be a ConstraintLayout, because bind casts it before wrapping it.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirBlackTextView;
import com.renlario.views.custom_font.AvenirHeavyButton;
import com.renlario.views.custom_font.AvenirMediumButton;
import com.renlario.views.custom_font.AvenirMediumTextView;
import com.renlario.views.custom_font.AvenirRomanTextView;

public final class ActionDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NestedScrollView dialog;

  @NonNull
  public final ImageView image;

  @NonNull
  public final AvenirMediumButton negativeAction;

  @NonNull
  public final AvenirMediumTextView neutralAction;

  @NonNull
  public final AvenirHeavyButton positiveAction;

  @NonNull
  public final AvenirRomanTextView subtitle;

  @NonNull
  public final AvenirBlackTextView title;

  private ActionDialogBinding(@NonNull ConstraintLayout rootView, @NonNull NestedScrollView dialog,
      @NonNull ImageView image, @NonNull AvenirMediumButton negativeAction,
      @NonNull AvenirMediumTextView neutralAction, @NonNull AvenirHeavyButton positiveAction,
      @NonNull AvenirRomanTextView subtitle, @NonNull AvenirBlackTextView title) {
    this.rootView = rootView;
    this.dialog = dialog;
    this.image = image;
    this.negativeAction = negativeAction;
    this.neutralAction = neutralAction;
    this.positiveAction = positiveAction;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view by hand keeps the inflated layout
    // itself as the value passed to bind. With attachToRoot true, LayoutInflater would return the
    // parent instead.
    View root = inflater.inflate(R.layout.action_dialog, parent, false);
    if (attachToParent) {
      // parent is only read when attachToParent is true, so a null parent is accepted only
      // together with false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionDialogBinding bind(@NonNull View rootView) {
    // missingId is set to a view's name just before that view is looked up. A break out of the
    // labeled block therefore leaves it naming the view that was not found; for example, a layout
    // lacking R.id.subtitle ends with "subtitle" in the exception message.
    String missingId;
    missingId: {
      missingId = "dialog";
      NestedScrollView dialog = rootView.findViewById(R.id.dialog);
      if (dialog == null) {
        break missingId;
      }

      missingId = "image";
      ImageView image = rootView.findViewById(R.id.image);
      if (image == null) {
        break missingId;
      }

      missingId = "negativeAction";
      AvenirMediumButton negativeAction = rootView.findViewById(R.id.negative_action);
      if (negativeAction == null) {
        break missingId;
      }

      missingId = "neutralAction";
      AvenirMediumTextView neutralAction = rootView.findViewById(R.id.neutral_action);
      if (neutralAction == null) {
        break missingId;
      }

      missingId = "positiveAction";
      AvenirHeavyButton positiveAction = rootView.findViewById(R.id.positive_action);
      if (positiveAction == null) {
        break missingId;
      }

      missingId = "subtitle";
      AvenirRomanTextView subtitle = rootView.findViewById(R.id.subtitle);
      if (subtitle == null) {
        break missingId;
      }

      missingId = "title";
      AvenirBlackTextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type raises
      // ClassCastException here.
      return new ActionDialogBinding((ConstraintLayout) rootView, dialog, image, negativeAction,
          neutralAction, positiveAction, subtitle, title);
    }
    // Reached only through a break, so the message always names exactly one view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
