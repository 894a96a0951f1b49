/*
 * Collects two ImageViews and a name text view from an inflated item view into final fields. It
 * has only bind, so the item is inflated elsewhere and passed in; bind throws NullPointerException
 * naming the first absent field, then requires the root to be a LinearLayout.
 */
package com.renlario.juicebox.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirBlackTextView;

public final class WlanItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView isLockedLogo;

  @NonNull
  public final AvenirBlackTextView wlanName;

  @NonNull
  public final ImageView wlanSignal;

  private WlanItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView isLockedLogo,
      @NonNull AvenirBlackTextView wlanName, @NonNull ImageView wlanSignal) {
    this.rootView = rootView;
    this.isLockedLogo = isLockedLogo;
    this.wlanName = wlanName;
    this.wlanSignal = wlanSignal;
  }

  /**
   * Uses the same three ids as WlanItemBleBinding.bind, so either binding can wrap a tree that
   * holds them.
   */
  @NonNull
  public static WlanItemBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "isLockedLogo";
      ImageView isLockedLogo = rootView.findViewById(R.id.is_locked_logo);
      if (isLockedLogo == null) {
        break missingId;
      }

      missingId = "wlanName";
      // wlan_name is read as AvenirBlackTextView here, while EditWlanPasswordBinding reads the
      // same id as AvenirHeavyTextView; the class is checked against whichever tree is passed in.
      AvenirBlackTextView wlanName = rootView.findViewById(R.id.wlan_name);
      if (wlanName == null) {
        break missingId;
      }

      missingId = "wlanSignal";
      ImageView wlanSignal = rootView.findViewById(R.id.wlan_signal);
      if (wlanSignal == null) {
        break missingId;
      }

      return new WlanItemBinding((LinearLayout) rootView, isLockedLogo, wlanName, wlanSignal);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
