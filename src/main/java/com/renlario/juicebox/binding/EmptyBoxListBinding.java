/*
 * Binds the empty box list screen: its LinearLayout root plus a button and two text views, all
 * found by id after inflation. inflate chains into bind, and bind either returns a binding with
 * every field set or throws NullPointerException naming the first field whose view was not found.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirHeavyButtonHomeApp;
import com.renlario.views.custom_font.AvenirRomanTextView;

public final class EmptyBoxListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvenirHeavyButtonHomeApp nextPageBtn;

  @NonNull
  public final AvenirRomanTextView tvLogout;

  @NonNull
  public final AvenirRomanTextView tvRefresh;

  private EmptyBoxListBinding(@NonNull LinearLayout rootView,
      @NonNull AvenirHeavyButtonHomeApp nextPageBtn, @NonNull AvenirRomanTextView tvLogout,
      @NonNull AvenirRomanTextView tvRefresh) {
    this.rootView = rootView;
    this.nextPageBtn = nextPageBtn;
    this.tvLogout = tvLogout;
    this.tvRefresh = tvRefresh;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyBoxListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout's root gets no parent-derived layout parameters until
    // the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyBoxListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_empty_box_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyBoxListBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "nextPageBtn";
      AvenirHeavyButtonHomeApp nextPageBtn = rootView.findViewById(R.id.next_page_btn);
      if (nextPageBtn == null) {
        break missingId;
      }

      // tvLogout is checked before tvRefresh, so when both are absent the exception reports
      // tvLogout.
      missingId = "tvLogout";
      AvenirRomanTextView tvLogout = rootView.findViewById(R.id.tv_logout);
      if (tvLogout == null) {
        break missingId;
      }

      missingId = "tvRefresh";
      AvenirRomanTextView tvRefresh = rootView.findViewById(R.id.tv_refresh);
      if (tvRefresh == null) {
        break missingId;
      }

      return new EmptyBoxListBinding((LinearLayout) rootView, nextPageBtn, tvLogout, tvRefresh);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
