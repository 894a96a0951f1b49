/*
 * Binds fragment_activity, a RelativeLayout root holding one FrameLayout under frame_layout.
 * inflate builds the tree and hands it to bind. bind throws a NullPointerException naming
 * frameLayout when that view is absent.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renlario.juicebox.R;

public final class FragmentActivityBinding {
  private final RelativeLayout rootView;

  public final FrameLayout frameLayout;

  private FragmentActivityBinding(RelativeLayout rootView,
      FrameLayout frameLayout) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FragmentActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root rather than parent because attachToParent is passed as false; the
    // optional attach follows.
    View root = inflater.inflate(R.layout.fragment_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentActivityBinding bind(View rootView) {
    String missingId;
    missingId: {
      missingId = "frameLayout";
      FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
      if (frameLayout == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, after the frame lookup
      // has passed.
      return new FragmentActivityBinding((RelativeLayout) rootView, frameLayout);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
