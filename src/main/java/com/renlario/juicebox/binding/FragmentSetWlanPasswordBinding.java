/*
 * Binds a Wi-Fi password screen: a title, a password field inside its input layout, a join view,
 * and an included password-check panel bound as a nested CheckPasswordBinding. bind resolves the
 * four direct views first. It then finds wrong_password_layout and runs CheckPasswordBinding.bind
 * on it, so that panel's seven views must also be present and its root must be a LinearLayout.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renlario.juicebox.R;
import com.renlario.juicebox.views.AvenirHeavyTextInputEditText;
import com.renlario.juicebox.views.AvenirRomanTextInputLayout;
import com.renlario.views.custom_font.AvenirHeavyTextView;
import com.renlario.views.custom_font.AvenirLightTextView;

public final class FragmentSetWlanPasswordBinding {
  private final RelativeLayout rootView;

  public final AvenirHeavyTextView join;

  public final AvenirHeavyTextInputEditText passwordInput;

  public final AvenirRomanTextInputLayout passwordInputLayout;

  public final AvenirLightTextView tvTitle;

  /**
   * The type is the whole nested binding, not a layout; its getRoot returns the view found under
   * wrong_password_layout.
   */
  public final CheckPasswordBinding wrongPasswordLayout;

  private FragmentSetWlanPasswordBinding(RelativeLayout rootView,
      AvenirHeavyTextView join, AvenirHeavyTextInputEditText passwordInput,
      AvenirRomanTextInputLayout passwordInputLayout,
      AvenirLightTextView tvTitle, CheckPasswordBinding wrongPasswordLayout) {
    this.rootView = rootView;
    this.join = join;
    this.passwordInput = passwordInput;
    this.passwordInputLayout = passwordInputLayout;
    this.tvTitle = tvTitle;
    this.wrongPasswordLayout = wrongPasswordLayout;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FragmentSetWlanPasswordBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentSetWlanPasswordBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_set_wlan_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSetWlanPasswordBinding bind(View rootView) {
    String missingId;
    missingId: {
      missingId = "join";
      AvenirHeavyTextView join = (AvenirHeavyTextView) rootView.findViewById(R.id.join);
      if (join == null) {
        break missingId;
      }

      missingId = "passwordInput";
      // findViewById walks depth-first from the root and returns the first match. If the nested
      // panel, which also looks up a password_input, came first in the tree, this field would
      // point at the panel's field.
      AvenirHeavyTextInputEditText passwordInput = (AvenirHeavyTextInputEditText) rootView.findViewById(R.id.password_input);
      if (passwordInput == null) {
        break missingId;
      }

      missingId = "passwordInputLayout";
      AvenirRomanTextInputLayout passwordInputLayout = (AvenirRomanTextInputLayout) rootView.findViewById(R.id.password_input_layout);
      if (passwordInputLayout == null) {
        break missingId;
      }

      missingId = "tvTitle";
      AvenirLightTextView tvTitle = (AvenirLightTextView) rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      missingId = "wrongPasswordLayout";
      View wrongPasswordLayout = rootView.findViewById(R.id.wrong_password_layout);
      if (wrongPasswordLayout == null) {
        break missingId;
      }
      // A failure inside this call throws with the nested field's name, such as doneButton, not
      // wrongPasswordLayout. If the included root itself carries wrong_password_layout,
      // findViewById returns that root, so the nested wrongPasswordLayout would be the same view
      // as its getRoot.
      CheckPasswordBinding wrongPassword = CheckPasswordBinding.bind(wrongPasswordLayout);

      return new FragmentSetWlanPasswordBinding((RelativeLayout) rootView, join, passwordInput,
          passwordInputLayout, tvTitle, wrongPassword);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
