/*
 * Binds the manual setup layout to typed fields: inflate builds the view tree, and bind looks up
 * the settings button and three instruction texts by id. bind checks each id in turn and stops at
 * the first one that is absent, throwing a NullPointerException that names it, so any binding it
 * returns has all four views set. The root view must be a RelativeLayout because bind casts it.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirBookTextView;
import com.renlario.views.custom_font.AvenirHeavyButtonHomeApp;
import com.renlario.views.custom_font.AvenirRomanTextView;

public final class ManualSetupBinding {
  private final RelativeLayout rootView;

  public final AvenirHeavyButtonHomeApp settingsButton;

  public final AvenirBookTextView setupInstruction1;

  public final AvenirRomanTextView setupInstruction2;

  public final AvenirRomanTextView setupInstruction3;

  private ManualSetupBinding(
      RelativeLayout rootView,
      AvenirHeavyButtonHomeApp settingsButton,
      AvenirBookTextView setupInstruction1,
      AvenirRomanTextView setupInstruction2,
      AvenirRomanTextView setupInstruction3) {
    this.rootView = rootView;
    this.settingsButton = settingsButton;
    this.setupInstruction1 = setupInstruction1;
    this.setupInstruction2 = setupInstruction2;
    this.setupInstruction3 = setupInstruction3;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout params declared on the layout's root view are not applied.
   */
  public static ManualSetupBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, then adds the root to parent itself when attachToParent is true,
   * so parent must be non-null in that case. In both cases the returned binding comes from bind.
   */
  public static ManualSetupBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.manual_setup_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ManualSetupBinding bind(View rootView) {
    String missingId;
    // The labeled block lets each failed lookup record its id in missingId and break out to the
    // single throw below; reaching the end of the block returns the binding instead.
    missingView: {
      AvenirHeavyButtonHomeApp settingsButton = rootView.findViewById(R.id.settings);
      if (settingsButton == null) {
        missingId = "settings";
        break missingView;
      }
      AvenirBookTextView setupInstruction1 = rootView.findViewById(R.id.setup_instruction1);
      if (setupInstruction1 == null) {
        missingId = "setupInstruction1";
        break missingView;
      }
      AvenirRomanTextView setupInstruction2 = rootView.findViewById(R.id.setup_instruction2);
      if (setupInstruction2 == null) {
        missingId = "setupInstruction2";
        break missingView;
      }
      AvenirRomanTextView setupInstruction3 = rootView.findViewById(R.id.setup_instruction3);
      if (setupInstruction3 == null) {
        missingId = "setupInstruction3";
        break missingView;
      }
      return new ManualSetupBinding((RelativeLayout) rootView, settingsButton, setupInstruction1,
          setupInstruction2, setupInstruction3);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
