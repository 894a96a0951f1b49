/*
 * A ViewPager whose swiping can be switched off, and which lets nested ViewPagers handle their own
 * horizontal drags. While pagingEnabled is false, both touch handlers return false, so no drag
 * starts and touches go to the child views; setPagingEnabled can change this at any time.
 */
package com.renlario.juicebox.overviewPage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MultiViewPager extends ViewPager {

  private boolean pagingEnabled = true;

  public MultiViewPager( Context context) {
    super(context);
  }

  // nested pagers are treated as scrollable so they handle their own swipes
  @Override
  protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
    if( ((Object)v != this) && (v instanceof ViewPager)) {
      return true;
    }
    return super.canScroll(v, checkV, dx, x, y);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    // The && short-circuits, so while paging is disabled the ViewPager's own touch logic is never
    // reached.
    return pagingEnabled && super.onInterceptTouchEvent(ev);
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    return pagingEnabled && super.onTouchEvent(ev);
  }

  public void setPagingEnabled(boolean pagingEnabled) {
    this.pagingEnabled = pagingEnabled;
  }

  public MultiViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
