/*
 * Binds the WLAN list layout (R.layout.activity_wlan_list). It covers the current network row
 * (name, signal image and locked-logo image), a header, a text view with the framework id
 * android.R.id.empty, a SwipeRefreshLayout and the wlanList ListView. Both inflate overloads end
 * in bind, which looks up eleven ids in a fixed order and throws NullPointerException naming the
 * first one absent. When all are present, it returns them with the root cast to RelativeLayout.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirBlackTextView;
import com.renlario.views.custom_font.AvenirHeavyTextView;
import com.renlario.views.custom_font.AvenirLightTextView;

public final class WlanListBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final LinearLayout currentWifiLayout;

  @NonNull
  public final AvenirHeavyTextView currentWlanName;

  @NonNull
  public final ImageView currentWlanSignal;

  /**
   * Unlike every other field here, this view carries the platform id android.R.id.empty instead of
   * an app id, so the layout must declare it with that id.
   */
  @NonNull
  public final AvenirHeavyTextView empty;

  @NonNull
  public final AvenirLightTextView header;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final ImageView isCurrentLockedLogo;

  @NonNull
  public final AvenirBlackTextView otherNetworksTextView;

  @NonNull
  public final SwipeRefreshLayout refresher;

  @NonNull
  public final ListView wlanList;

  private WlanListBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout contentFrame,
      @NonNull LinearLayout currentWifiLayout, @NonNull AvenirHeavyTextView currentWlanName,
      @NonNull ImageView currentWlanSignal, @NonNull AvenirHeavyTextView empty,
      @NonNull AvenirLightTextView header, @NonNull LinearLayout headerContainer,
      @NonNull ImageView isCurrentLockedLogo, @NonNull AvenirBlackTextView otherNetworksTextView,
      @NonNull SwipeRefreshLayout refresher, @NonNull ListView wlanList) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.currentWifiLayout = currentWifiLayout;
    this.currentWlanName = currentWlanName;
    this.currentWlanSignal = currentWlanSignal;
    this.empty = empty;
    this.header = header;
    this.headerContainer = headerContainer;
    this.isCurrentLockedLogo = isCurrentLockedLogo;
    this.otherNetworksTextView = otherNetworksTextView;
    this.refresher = refresher;
    this.wlanList = wlanList;
  }

  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same object bind received, typed as RelativeLayout.
    return rootView;
  }

  @NonNull
  public static WlanListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WlanListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachment off lets the inflater build the root's layout params while
    // still returning the layout's own root. addView below then attaches it if asked.
    View root = inflater.inflate(R.layout.activity_wlan_list, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WlanListBinding bind(@NonNull View rootView) {
    // Each lookup records the view's name for the error message before it is checked.
    String missingId;
    missing: {
      missingId = "contentFrame";
      FrameLayout contentFrame = rootView.findViewById(R.id.content_frame);
      if (contentFrame == null) {
        break missing;
      }

      missingId = "currentWifiLayout";
      LinearLayout currentWifiLayout = rootView.findViewById(R.id.current_wifi_layout);
      if (currentWifiLayout == null) {
        break missing;
      }

      missingId = "currentWlanName";
      AvenirHeavyTextView currentWlanName = rootView.findViewById(R.id.current_wlan_name);
      if (currentWlanName == null) {
        break missing;
      }

      missingId = "currentWlanSignal";
      ImageView currentWlanSignal = rootView.findViewById(R.id.current_wlan_signal);
      if (currentWlanSignal == null) {
        break missing;
      }

      missingId = "empty";
      // This lookup uses the framework R class, so an app resource that is merely named empty
      // would not match it.
      AvenirHeavyTextView empty = rootView.findViewById(android.R.id.empty);
      if (empty == null) {
        break missing;
      }

      missingId = "header";
      AvenirLightTextView header = rootView.findViewById(R.id.header);
      if (header == null) {
        break missing;
      }

      missingId = "headerContainer";
      LinearLayout headerContainer = rootView.findViewById(R.id.header_container);
      if (headerContainer == null) {
        break missing;
      }

      missingId = "isCurrentLockedLogo";
      ImageView isCurrentLockedLogo = rootView.findViewById(R.id.is_current_locked_logo);
      if (isCurrentLockedLogo == null) {
        break missing;
      }

      missingId = "otherNetworksTextView";
      AvenirBlackTextView otherNetworksTextView = rootView.findViewById(R.id.other_networks_text_view);
      if (otherNetworksTextView == null) {
        break missing;
      }

      missingId = "refresher";
      SwipeRefreshLayout refresher = rootView.findViewById(R.id.refresher);
      if (refresher == null) {
        break missing;
      }

      missingId = "wlanList";
      // wlanList is the last lookup, so its absence is reported only after the ten others were
      // found.
      ListView wlanList = rootView.findViewById(R.id.wlan_list);
      if (wlanList == null) {
        break missing;
      }

      // Reached only when all eleven lookups succeed. A root that is not a RelativeLayout throws
      // ClassCastException here.
      return new WlanListBinding((RelativeLayout) rootView, contentFrame, currentWifiLayout,
          currentWlanName, currentWlanSignal, empty, header, headerContainer, isCurrentLockedLogo,
          otherNetworksTextView, refresher, wlanList);
    }
    // For example, with every view present except refresher, the message is "Missing required view
    // with ID: refresher", and wlanList is never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
