/*
 * Row of page indicators in which the child at the active page index is marked activated and every
 * other child is cleared. The page count is simply the child count. activePage starts at -1, so no
 * child is active until setActivePage is called.
 */
package com.renlario.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ViewPagerIndicator extends LinearLayout {

  private int activePage = -1;
  private int spacing;

  public ViewPagerIndicator(Context context) {
    super(context);
  }

  public ViewPagerIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (isInEditMode()) {
    }
  }

  public int getActivePage() {
    return activePage;
  }

  public int getPageCount() {
    return getChildCount();
  }

  public void setActivePage(int pageNumber) {
    // Calling again with the same page does nothing, so children added since the last change stay
    // unmarked until the page changes. An index outside the children deactivates them all.
    if (activePage == pageNumber) {
      return;
    }
    activePage = pageNumber;

    ViewGroup layout = this;
    int childCount = layout.getChildCount();
    for (int i = 0; i < childCount; i++) {
      layout.getChildAt(i).setActivated(i == activePage);
    }
  }

  public void setSpacing(int spacing) {
    if (this.spacing == spacing) {
      return;
    }
    this.spacing = spacing;
    requestLayout();
  }
}
