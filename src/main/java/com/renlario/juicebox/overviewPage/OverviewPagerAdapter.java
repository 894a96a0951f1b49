/*
 * Adapts a fixed list of FacilityView pages to a ViewPager. Each position's page view is added to
 * the container when it is instantiated and removed when it is destroyed, with the FacilityView
 * itself as the key object. The list is held by reference, so the count follows the caller's list.
 */
package com.renlario.juicebox.overviewPage;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.renlario.juicebox.FacilityView;

import java.util.ArrayList;

public class OverviewPagerAdapter extends PagerAdapter {

  private ArrayList<FacilityView> pages;

  public OverviewPagerAdapter(ArrayList<FacilityView> pages) {
    this.pages = pages;
  }

  @Override public int getCount() {
    return pages.size();
  }

  @Override public boolean isViewFromObject(View view, Object o) {
    // Matches the key object returned by instantiateItem back to the view it added.
    return o instanceof FacilityView && ((FacilityView)o).getView() == view;
  }

  @Override public Object instantiateItem(ViewGroup container, int position) {
    FacilityView page = pages.get(position);
    container.addView(page.getView());
    return page;
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView(((FacilityView)object).getView());
  }
}
