/*
 * Holds typed references to the views of a password-check panel whose root must be a LinearLayout.
 * The static bind searches that root with findViewById in a fixed order. It stops at the first
 * required view it cannot find and throws with that field's name; otherwise it passes all of them
 * to the private constructor. There are no inflate helpers, so callers bind a view tree they
 * already have. The selected_wlan subtree is wrapped in its own WlanItemBinding.
 */
package com.renlario.juicebox.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlario.juicebox.R;
import com.renlario.juicebox.views.AvenirHeavyTextInputEditText;
import com.renlario.juicebox.views.AvenirRomanTextInputLayout;
import com.renlario.views.custom_font.AvenirHeavyTextView;
import com.renlario.views.custom_font.AvenirLightTextView;

public final class CheckPasswordBinding {
  private final LinearLayout rootView;

  public final AvenirLightTextView checkPasswordTitle;

  public final AvenirHeavyTextView doneButton;

  public final TextView network;

  public final AvenirHeavyTextInputEditText passwordInput;

  public final AvenirRomanTextInputLayout passwordInputLayout;

  /**
   * A nested binding for the selected_wlan subtree, not a bare view.
   */
  public final WlanItemBinding selectedWlan;

  public final LinearLayout wrongPasswordLayout;

  private CheckPasswordBinding(LinearLayout rootView,
      AvenirLightTextView checkPasswordTitle, AvenirHeavyTextView doneButton,
      TextView network, AvenirHeavyTextInputEditText passwordInput,
      AvenirRomanTextInputLayout passwordInputLayout,
      WlanItemBinding selectedWlan, LinearLayout wrongPasswordLayout) {
    this.rootView = rootView;
    this.checkPasswordTitle = checkPasswordTitle;
    this.doneButton = doneButton;
    this.network = network;
    this.passwordInput = passwordInput;
    this.passwordInputLayout = passwordInputLayout;
    this.selectedWlan = selectedWlan;
    this.wrongPasswordLayout = wrongPasswordLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CheckPasswordBinding bind(View rootView) {
    // missingId is both this String and the block label below. Java keeps labels apart from
    // variables, so each break missingId jumps to the throw while the String still holds the name
    // of the lookup that failed.
    String missingId;
    missingId: {
      missingId = "checkPasswordTitle";
      AvenirLightTextView checkPasswordTitle = (AvenirLightTextView) rootView.findViewById(R.id.check_password_title);
      if (checkPasswordTitle == null) {
        break missingId;
      }

      missingId = "doneButton";
      AvenirHeavyTextView doneButton = (AvenirHeavyTextView) rootView.findViewById(R.id.done_button);
      if (doneButton == null) {
        break missingId;
      }

      missingId = "network";
      TextView network = (TextView) rootView.findViewById(R.id.network);
      if (network == null) {
        break missingId;
      }

      missingId = "passwordInput";
      AvenirHeavyTextInputEditText passwordInput = (AvenirHeavyTextInputEditText) rootView.findViewById(R.id.password_input);
      if (passwordInput == null) {
        break missingId;
      }

      missingId = "passwordInputLayout";
      AvenirRomanTextInputLayout passwordInputLayout = (AvenirRomanTextInputLayout) rootView.findViewById(R.id.password_input_layout);
      if (passwordInputLayout == null) {
        break missingId;
      }

      missingId = "selectedWlan";
      // Looked up as a plain View and handed to WlanItemBinding.bind. Any exception that call
      // throws is not caught here and leaves this method.
      View selectedWlan = rootView.findViewById(R.id.selected_wlan);
      if (selectedWlan == null) {
        break missingId;
      }
      WlanItemBinding binding_selectedWlan = WlanItemBinding.bind(selectedWlan);

      missingId = "wrongPasswordLayout";
      LinearLayout wrongPasswordLayout = (LinearLayout) rootView.findViewById(R.id.wrong_password_layout);
      if (wrongPasswordLayout == null) {
        break missingId;
      }

      // The root cast runs only after every lookup succeeds, so a root that is not a LinearLayout
      // throws ClassCastException rather than the missing-view error.
      return new CheckPasswordBinding((LinearLayout) rootView, checkPasswordTitle, doneButton,
          network, passwordInput, passwordInputLayout, binding_selectedWlan, wrongPasswordLayout);
    }
    // Example: if done_button is absent, the message reads "Missing required view with ID:
    // doneButton". It gives the field name, not the resource ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
