/*
 * Binds the multi-overview layout, whose root is a MultiOverviewPage holding a ViewPager, a
 * CirclePageIndicator and left and right swipe ImageButtons. inflate creates the layout detached,
 * adds it to the parent on request and passes it to bind. bind looks up the four children in order
 * and throws NullPointerException naming the first one absent.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.renlario.juicebox.R;
import com.renlario.juicebox.overviewPage.MultiOverviewPage;
import com.viewpagerindicator.CirclePageIndicator;

public final class MultiOverviewBinding {
  @NonNull
  private final MultiOverviewPage rootView;

  @NonNull
  public final CirclePageIndicator indicator;

  @NonNull
  public final ImageButton leftSwipeIndicator;

  @NonNull
  public final ViewPager overviewPager;

  @NonNull
  public final ImageButton rightSwipeIndicator;

  private MultiOverviewBinding(@NonNull MultiOverviewPage rootView,
      @NonNull CirclePageIndicator indicator, @NonNull ImageButton leftSwipeIndicator,
      @NonNull ViewPager overviewPager, @NonNull ImageButton rightSwipeIndicator) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.leftSwipeIndicator = leftSwipeIndicator;
    this.overviewPager = overviewPager;
    this.rightSwipeIndicator = rightSwipeIndicator;
  }

  @NonNull
  public MultiOverviewPage getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the view handed to bind is the MultiOverviewPage itself.
    View root = inflater.inflate(R.layout.multi_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiOverviewBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "indicator";
      CirclePageIndicator indicator = rootView.findViewById(R.id.indicator);
      if (indicator == null) {
        break missingId;
      }

      missingId = "leftSwipeIndicator";
      ImageButton leftSwipeIndicator = rootView.findViewById(R.id.left_swipe_indicator);
      if (leftSwipeIndicator == null) {
        break missingId;
      }

      missingId = "overviewPager";
      ViewPager overviewPager = rootView.findViewById(R.id.overview_pager);
      if (overviewPager == null) {
        break missingId;
      }

      missingId = "rightSwipeIndicator";
      ImageButton rightSwipeIndicator = rootView.findViewById(R.id.right_swipe_indicator);
      if (rightSwipeIndicator == null) {
        break missingId;
      }

      // The root must be a MultiOverviewPage; a layout with another root class fails this cast
      // with ClassCastException.
      return new MultiOverviewBinding((MultiOverviewPage) rootView, indicator, leftSwipeIndicator,
          overviewPager, rightSwipeIndicator);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
