/*
 * Binds the beta settings layout to its four buttons: close, logout, logs and servers. Both
 * inflate overloads end in bind, which looks the buttons up in a fixed order. It stops at the
 * first missing one with a NullPointerException carrying its name; with all four found, it returns
 * them alongside the root cast to LinearLayout.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;

public final class BetaSettingsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeBtn;

  @NonNull
  public final Button logoutBtn;

  @NonNull
  public final Button logsBtn;

  @NonNull
  public final Button serversBtn;

  private BetaSettingsBinding(@NonNull LinearLayout rootView, @NonNull Button closeBtn,
      @NonNull Button logoutBtn, @NonNull Button logsBtn, @NonNull Button serversBtn) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.logoutBtn = logoutBtn;
    this.logsBtn = logsBtn;
    this.serversBtn = serversBtn;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BetaSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BetaSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only to build layout params. Attaching is left to addView, so
    // bind sees the layout root and not the parent.
    View root = inflater.inflate(R.layout.beta_settings_layout, parent, false);
    // A true flag with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BetaSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records the view's name for the error message before it is checked.
    String missingId;
    missing: {
      missingId = "closeBtn";
      Button closeBtn = rootView.findViewById(R.id.close_btn);
      if (closeBtn == null) {
        break missing;
      }

      missingId = "logoutBtn";
      Button logoutBtn = rootView.findViewById(R.id.logout_btn);
      if (logoutBtn == null) {
        break missing;
      }

      missingId = "logsBtn";
      Button logsBtn = rootView.findViewById(R.id.logs_btn);
      if (logsBtn == null) {
        break missing;
      }

      missingId = "serversBtn";
      Button serversBtn = rootView.findViewById(R.id.servers_btn);
      if (serversBtn == null) {
        break missing;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new BetaSettingsBinding((LinearLayout) rootView, closeBtn, logoutBtn, logsBtn,
          serversBtn);
    }
    // For example, if logsBtn is absent the message reads "Missing required view with ID:
    // logsBtn", since closeBtn and logoutBtn were already found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
