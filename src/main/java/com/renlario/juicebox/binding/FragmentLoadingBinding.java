/*
 * Binds fragment_loading: a RelativeLayout root with a single AvenirRomanTextView for the loading
 * message. inflate builds the tree and passes it to bind, which throws naming loadingMessage if
 * that view is absent.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirRomanTextView;

public final class FragmentLoadingBinding {
  private final RelativeLayout rootView;

  public final AvenirRomanTextView loadingMessage;

  private FragmentLoadingBinding(RelativeLayout rootView,
      AvenirRomanTextView loadingMessage) {
    this.rootView = rootView;
    this.loadingMessage = loadingMessage;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FragmentLoadingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentLoadingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the inflater returns the loading root itself, which is what bind
    // casts.
    View root = inflater.inflate(R.layout.fragment_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentLoadingBinding bind(View rootView) {
    String missingId;
    missingId: {
      missingId = "loadingMessage";
      AvenirRomanTextView loadingMessage = (AvenirRomanTextView) rootView.findViewById(R.id.loading_message);
      if (loadingMessage == null) {
        break missingId;
      }

      // Reached only when loading_message exists; a root of another class then throws
      // ClassCastException.
      return new FragmentLoadingBinding((RelativeLayout) rootView, loadingMessage);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
