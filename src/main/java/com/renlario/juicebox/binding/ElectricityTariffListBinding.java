/*
 * Wraps the tariff list layout, whose root must be a RelativeLayout, in an object holding the list
 * view and an error-message text view. inflate builds the tree and calls bind; bind alone can wrap
 * a tree inflated elsewhere, and it throws NullPointerException naming the first field whose view
 * is absent.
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
import com.renlario.views.custom_font.AvenirMediumTextView;

public final class ElectricityTariffListBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView electricityTariffListView;

  @NonNull
  public final AvenirMediumTextView tvErrorMessage;

  private ElectricityTariffListBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView electricityTariffListView, @NonNull AvenirMediumTextView tvErrorMessage) {
    this.rootView = rootView;
    this.electricityTariffListView = electricityTariffListView;
    this.tvErrorMessage = tvErrorMessage;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElectricityTariffListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ElectricityTariffListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_electricity_tariff_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ElectricityTariffListBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "electricityTariffListView";
      // The list is checked before the error text, so when both are missing the message names
      // electricityTariffListView.
      ListView electricityTariffListView = rootView.findViewById(R.id.electricity_tariff_list_view);
      if (electricityTariffListView == null) {
        break missingId;
      }

      missingId = "tvErrorMessage";
      AvenirMediumTextView tvErrorMessage = rootView.findViewById(R.id.tv_error_message);
      if (tvErrorMessage == null) {
        break missingId;
      }

      // The cast runs after both lookups, so a root of another class fails with ClassCastException
      // rather than with the missing-view error.
      return new ElectricityTariffListBinding((RelativeLayout) rootView, electricityTariffListView,
          tvErrorMessage);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
