/*
 * Binds the password-edit layout: inflate creates the view tree from the layout, and bind collects
 * its five required children into final public fields next to the root. bind checks the children
 * in field order and stops at the first missing one, so a half-filled binding is never built.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirHeavyTextView;
import com.renlario.views.custom_font.AvenirMediumEditTextHomeApp;

public final class EditWlanPasswordBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvenirHeavyTextView buttonDone;

  @NonNull
  public final LinearLayout linearLayoutPassword;

  @NonNull
  public final AvenirHeavyTextView tvTitle;

  @NonNull
  public final AvenirHeavyTextView wlanName;

  /**
   * Typed as the custom AvenirMediumEditTextHomeApp; if the view under wlan_password_edit is
   * another class, the assignment in bind throws ClassCastException rather than yielding null.
   */
  @NonNull
  public final AvenirMediumEditTextHomeApp wlanPasswordEdit;

  private EditWlanPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull AvenirHeavyTextView buttonDone, @NonNull LinearLayout linearLayoutPassword,
      @NonNull AvenirHeavyTextView tvTitle, @NonNull AvenirHeavyTextView wlanName,
      @NonNull AvenirMediumEditTextHomeApp wlanPasswordEdit) {
    this.rootView = rootView;
    this.buttonDone = buttonDone;
    this.linearLayoutPassword = linearLayoutPassword;
    this.tvTitle = tvTitle;
    this.wlanName = wlanName;
    this.wlanPasswordEdit = wlanPasswordEdit;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditWlanPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, which leaves the caller to add
    // getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditWlanPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false still lets the inflater build layout parameters from
    // that parent, without adding the view to it.
    View root = inflater.inflate(R.layout.activity_edit_wlan_password, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditWlanPasswordBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "buttonDone";
      AvenirHeavyTextView buttonDone = rootView.findViewById(R.id.button_done);
      if (buttonDone == null) {
        break missingId;
      }

      missingId = "linearLayoutPassword";
      LinearLayout linearLayoutPassword = rootView.findViewById(R.id.linear_layout_password);
      if (linearLayoutPassword == null) {
        break missingId;
      }

      missingId = "tvTitle";
      AvenirHeavyTextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      missingId = "wlanName";
      // wlan_name is searched for under this root only, so the same id used in the item layouts
      // resolves to this layout's own view.
      AvenirHeavyTextView wlanName = rootView.findViewById(R.id.wlan_name);
      if (wlanName == null) {
        break missingId;
      }

      missingId = "wlanPasswordEdit";
      AvenirMediumEditTextHomeApp wlanPasswordEdit = rootView.findViewById(R.id.wlan_password_edit);
      if (wlanPasswordEdit == null) {
        break missingId;
      }

      return new EditWlanPasswordBinding((LinearLayout) rootView, buttonDone, linearLayoutPassword,
          tvTitle, wlanName, wlanPasswordEdit);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
