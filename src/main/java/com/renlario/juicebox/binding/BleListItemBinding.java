/*
 * Binds the BLE list item layout, whose only looked-up child is the bleName text view. inflate
 * ends in bind, which returns the binding when that view exists and throws NullPointerException
 * naming "bleName" when it does not.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirMediumTextView;

public final class BleListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvenirMediumTextView bleName;

  private BleListItemBinding(@NonNull LinearLayout rootView, @NonNull AvenirMediumTextView bleName) {
    this.rootView = rootView;
    this.bleName = bleName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BleListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachment off and adding by hand keeps root as the item's own top view,
    // which bind casts.
    View root = inflater.inflate(R.layout.ble_list_item, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BleListItemBinding bind(@NonNull View rootView) {
    String missingId;
    missing: {
      missingId = "bleName";
      AvenirMediumTextView bleName = rootView.findViewById(R.id.ble_name);
      if (bleName == null) {
        break missing;
      }

      // The root given to bind must be a LinearLayout, or the cast throws ClassCastException.
      return new BleListItemBinding((LinearLayout) rootView, bleName);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
