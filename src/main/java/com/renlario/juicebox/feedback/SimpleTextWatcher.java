package com.renlario.juicebox.feedback;

import android.text.TextWatcher;

/**
 * TextWatcher with empty before/on change methods, so a listener only overrides
 * afterTextChanged.
 */
abstract class SimpleTextWatcher implements TextWatcher {

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
