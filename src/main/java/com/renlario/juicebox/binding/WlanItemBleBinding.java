/*
 * Binds the wlan_item_ble layout, exposing its two ImageViews and its name text view as final
 * fields. It matches WlanItemBinding field for field and id for id, and adds getRoot and two
 * inflate overloads that inflate this layout before calling bind.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirBlackTextView;

public final class WlanItemBleBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView isLockedLogo;

  @NonNull
  public final AvenirBlackTextView wlanName;

  @NonNull
  public final ImageView wlanSignal;

  private WlanItemBleBinding(@NonNull LinearLayout rootView, @NonNull ImageView isLockedLogo,
      @NonNull AvenirBlackTextView wlanName, @NonNull ImageView wlanSignal) {
    this.rootView = rootView;
    this.isLockedLogo = isLockedLogo;
    this.wlanName = wlanName;
    this.wlanSignal = wlanSignal;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WlanItemBleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater drops the layout_ attributes of the layout root; pass a parent
    // to the three-argument overload to keep them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WlanItemBleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.wlan_item_ble, parent, false);
    // The returned view is the item root, not the parent, because attach was false above; a true
    // attachToParent with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WlanItemBleBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "isLockedLogo";
      ImageView isLockedLogo = rootView.findViewById(R.id.is_locked_logo);
      if (isLockedLogo == null) {
        break missingId;
      }

      missingId = "wlanName";
      AvenirBlackTextView wlanName = rootView.findViewById(R.id.wlan_name);
      if (wlanName == null) {
        break missingId;
      }

      missingId = "wlanSignal";
      ImageView wlanSignal = rootView.findViewById(R.id.wlan_signal);
      if (wlanSignal == null) {
        break missingId;
      }

      // Both ImageViews and the name view must be found before this cast of the root to
      // LinearLayout is reached.
      return new WlanItemBleBinding((LinearLayout) rootView, isLockedLogo, wlanName, wlanSignal);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
