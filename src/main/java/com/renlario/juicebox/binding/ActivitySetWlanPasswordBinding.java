/*
 * Holds direct references to the views of the WLAN password layout
 * (R.layout.activity_set_wlan_password), so callers look each view up only once. Both inflate
 * overloads end in bind, and callers who already have the layout can call bind directly. bind
 * finds eight views by id in a fixed order and builds the object only when every one is present.
 * The first one missing stops the search with a NullPointerException that names it.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirHeavyTextView;
import com.renlario.views.custom_font.AvenirMediumEditTextHomeApp;
import com.renlario.views.custom_font.AvenirRomanTextView;

public final class ActivitySetWlanPasswordBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBoxSaveCredential;

  @NonNull
  public final AvenirHeavyTextView join;

  @NonNull
  public final LinearLayout linearLayoutPassword;

  @NonNull
  public final AvenirHeavyTextView networkName;

  @NonNull
  public final AvenirMediumEditTextHomeApp passwordInput;

  @NonNull
  public final ImageView showPassword;

  @NonNull
  public final AvenirRomanTextView tvCheckBoxMessage;

  @NonNull
  public final AvenirHeavyTextView tvTitle;

  private ActivitySetWlanPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkBoxSaveCredential, @NonNull AvenirHeavyTextView join,
      @NonNull LinearLayout linearLayoutPassword, @NonNull AvenirHeavyTextView networkName,
      @NonNull AvenirMediumEditTextHomeApp passwordInput, @NonNull ImageView showPassword,
      @NonNull AvenirRomanTextView tvCheckBoxMessage, @NonNull AvenirHeavyTextView tvTitle) {
    this.rootView = rootView;
    this.checkBoxSaveCredential = checkBoxSaveCredential;
    this.join = join;
    this.linearLayoutPassword = linearLayoutPassword;
    this.networkName = networkName;
    this.passwordInput = passwordInput;
    this.showPassword = showPassword;
    this.tvCheckBoxMessage = tvCheckBoxMessage;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetWlanPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetWlanPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params. Attaching is
    // always left false here and done by addView below, so bind receives the layout's own root and
    // not the parent.
    View root = inflater.inflate(R.layout.activity_set_wlan_password, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetWlanPasswordBinding bind(@NonNull View rootView) {
    // Each lookup records the view's name for the error message before it is checked.
    String missingId;
    // Every failed lookup breaks out to the throw after this block. A full success returns from
    // inside it, so the throw is reached only when a view is missing.
    missing: {
      missingId = "checkBoxSaveCredential";
      CheckBox checkBoxSaveCredential = rootView.findViewById(R.id.check_box_save_credential);
      if (checkBoxSaveCredential == null) {
        break missing;
      }

      missingId = "join";
      AvenirHeavyTextView join = rootView.findViewById(R.id.join);
      if (join == null) {
        break missing;
      }

      missingId = "linearLayoutPassword";
      LinearLayout linearLayoutPassword = rootView.findViewById(R.id.linear_layout_password);
      if (linearLayoutPassword == null) {
        break missing;
      }

      missingId = "networkName";
      AvenirHeavyTextView networkName = rootView.findViewById(R.id.network_name);
      if (networkName == null) {
        break missing;
      }

      missingId = "passwordInput";
      AvenirMediumEditTextHomeApp passwordInput = rootView.findViewById(R.id.password_input);
      if (passwordInput == null) {
        break missing;
      }

      missingId = "showPassword";
      ImageView showPassword = rootView.findViewById(R.id.show_password);
      if (showPassword == null) {
        break missing;
      }

      missingId = "tvCheckBoxMessage";
      AvenirRomanTextView tvCheckBoxMessage = rootView.findViewById(R.id.tv_check_box_message);
      if (tvCheckBoxMessage == null) {
        break missing;
      }

      missingId = "tvTitle";
      AvenirHeavyTextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missing;
      }

      // The root passed to bind must be a LinearLayout. Any other view type fails here with
      // ClassCastException, even though every child was found.
      return new ActivitySetWlanPasswordBinding((LinearLayout) rootView, checkBoxSaveCredential, join,
          linearLayoutPassword, networkName, passwordInput, showPassword, tvCheckBoxMessage,
          tvTitle);
    }
    // missingId still holds the name set just before the failed lookup; for example, if join is
    // null the message ends with "join".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
