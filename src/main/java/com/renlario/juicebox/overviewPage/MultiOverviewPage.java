/*
 * Shows five facility pages (status, control, statistics, recent history, rewards) as one
 * swipeable FacilityView inside a ViewPager, with a circle indicator and left/right arrow buttons.
 * create inflates the binding, stores it on the root view and then calls setUp, which builds the
 * page list, adapter, indicator and arrows; pages and pager stay null until then, and most methods
 * assume setUp has run. Data setters such as setJuiceBox pass the value to every page, while
 * facility queries and setVisibility go only to the page currently shown. Page-change callbacks
 * save the selected facility, report page views to the host fragment, refresh history, update the
 * arrows and crossfade page alpha.
 */
package com.renlario.juicebox.overviewPage;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.renlario.juicebox.ControlPage;
import com.renlario.juicebox.Facility;
import com.renlario.juicebox.FacilityListener;
import com.renlario.juicebox.FacilityView;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.StatisticsPage;
import com.renlario.juicebox.StatusPage;
import com.renlario.juicebox.binding.MultiOverviewBinding;
import com.renlario.juicebox.grid_tab.RecentPage;
import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.rewards.RewardsPage;
import com.renlario.juicebox.unit_details.UnitDetailFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class MultiOverviewPage extends RelativeLayout implements FacilityView, ViewPager.OnPageChangeListener {

  /**
   * Receives the pager's page-change events in setUp and passes them on to this view's listener
   * methods.
   */
  private CirclePageIndicator indicator;
  private MultiOverviewBinding binding;
  private ViewPager pager;
  /**
   * The order is fixed in setUp, so an index here is both the pager position and the adapter
   * position.
   */
  private ArrayList<FacilityView> pages;

  public MultiOverviewPage(Context context) {
    super(context);
  }

  private void hidePrevArrow() {
    this.binding.leftSwipeIndicator.setVisibility(INVISIBLE);
  }

  /**
   * With five pages, position 0 shows only the right arrow, position 4 shows only the left arrow,
   * and positions 1 to 3 show both.
   */
  private void updateArrows(int position) {
    if (position == 0) {
      showNextArrow();
      hidePrevArrow();
    } else {
      if (position == pages.size() - 1) {
        showPrevArrow();
        hideNextArrow();
      } else {
        showPrevArrow();
        showNextArrow();
      }
    }
  }

  private void showPrevArrow() {
    binding.leftSwipeIndicator.setVisibility(VISIBLE);
  }

  private void showNextArrow() {
    binding.rightSwipeIndicator.setVisibility(VISIBLE);
  }


  @Override
  public Facility getFacility() {
    // Before setUp has built the pager, STATUS_BRIEF is returned as the default facility.
    if (pages == null || pager == null) {
      return Facility.STATUS_BRIEF;
    }
    FacilityView page = pages.get(pager.getCurrentItem());
    return page.getFacility();
  }

  @Override
  public boolean hasFacility( Facility f ) {
    if (pages == null || pager == null) {
      return false;
    }
    FacilityView page = pages.get(pager.getCurrentItem());
    return page.hasFacility(f);
  }

  /**
   * Picks the first page whose hasFacility matches; if no page matches, the current page is left
   * unchanged.
   */
  public void setCurrentPageByFacility(Facility facility) {
    int i = 0;
    for (FacilityView page : pages) {
      if (page.hasFacility(facility)) {
        pager.setCurrentItem(i);
        return;
      }
      i += 1;
    }
  }

  @Override public void setJuiceBox( Charger box) {
    for (FacilityView page : pages) {
      page.setJuiceBox(box);
    }
  }

  @Override public void setJuiceBoxInfo( Device device) {
    // A null device is dropped here, whereas the other setters pass null values on to the pages.
    if (device != null) {
      for (FacilityView page : pages) {
        page.setJuiceBoxInfo(device);
      }
    }
  }

  @Override public void setJuiceBoxState( BoxStatus s) {
    for (FacilityView page : pages) {
      page.setJuiceBoxState(s);
    }
  }

  @Override public void setManager(FacilityListener manager) {
    for (FacilityView page : pages) {
      page.setManager(manager);
    }
  }

  /**
   * Only the page currently shown gets the alpha; onPageScrolled sets neighbours separately while
   * dragging.
   */
  @Override public void setVisibility(float alpha) {
    FacilityView page = this.pages.get(pager.getCurrentItem());
    page.setVisibility(alpha);
  }

  public MultiOverviewPage( Context context, AttributeSet attrs ) {
    super(context, attrs);
  }

  public static MultiOverviewPage create( Context context, UnitDetailFragment fragment) {
    MultiOverviewBinding binding = MultiOverviewBinding.inflate(LayoutInflater.from(context));
    // The layout's root view is itself a MultiOverviewPage, and the binding must be stored before
    // setUp because setUp reads the arrow views from it.
    MultiOverviewPage view = binding.getRoot();
    view.binding = binding;
    view.setUp(fragment);
    return view;
  }

  private Facility getFacilityAt(int index ) {
    // Out-of-range indexes fall back to STATUS_BRIEF, so the value saved in onPageSelected is
    // always a real facility.
    if( index<0 || index>= pages.size() )
      return Facility.STATUS_BRIEF;

    FacilityView p = pages.get( index );
    return p.getFacility();
  }

  // remember the selected facility
  @Override public void onPageSelected(int position) {
    // The enum ordinal is what gets saved, so reordering Facility would change which page a saved
    // value means.
    if( position>=0 && position<pages.size() )
      JuiceBoxApp.getAppSettings().setSelectedBoxPage( getFacilityAt( position ).ordinal());
    unitDetailsHost.trackPageView(pages.get( position));

    refreshHistoryIfVisible();
    updateArrows(position);
  }

  /**
   * Crossfades two neighbours while dragging: from position p with offset f, page p gets alpha 1−f
   * and page p+1 gets f. For example, position 1 at offset 0.25 gives the control page 0.75 and
   * the statistics page 0.25.
   */
  @Override public void onPageScrolled(int position,
                                       float positionOffset,
                                       int positionOffsetPixels) {
    if( position>=0 && position<pages.size() ) {
      // ignore the resting position on the first page
      if( position==0 && positionOffset==0.0f && positionOffsetPixels==0 )
        return;
      FacilityView p0 = pages.get( position );
      p0.setVisibility( 1.0f-positionOffset);
      position += 1;
      // On the last page there is no next page to fade in, so only the current one is set.
      if( position==pages.size() ) return;
      p0 = pages.get( position );
      p0.setVisibility( positionOffset);
    }
  }

  @Override public void onPageScrollStateChanged(int state) {
    // State 0 is the ViewPager idle state; once a scroll settles, the host resets alpha from the
    // current facility's position.
    if (state == 0) {
      unitDetailsHost.updatePageAlpha(
          unitDetailsHost.getFacilityPosition(pages.get(pager.getCurrentItem()).getFacility()));
    }
  }

  public MultiOverviewPage( Context context, AttributeSet attrs, int defStyleAttr ) {
    super(context, attrs, defStyleAttr);
  }
  /**
   * Set once in setUp and used for page-view tracking, history refresh, alpha updates and by the
   * rewards page.
   */
  private UnitDetailFragment unitDetailsHost;


  public MultiOverviewPage( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes ) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  private void setUp(UnitDetailFragment unitDetailsHost) {
    this.unitDetailsHost = unitDetailsHost;
    pages = new ArrayList< FacilityView >();
    // The add order here defines each page's index, and therefore the arrow limits and the
    // indicator dots.
    pages.add( StatusPage.create(getContext()));
    pages.add( ControlPage.create( getContext()));
    pages.add( StatisticsPage.create(getContext()));
    pages.add( RecentPage.create( getContext()));
    pages.add( RewardsPage.create( getContext(), this.unitDetailsHost));
    pager = (ViewPager)findViewById( R.id.overview_pager );
    OverviewPagerAdapter adapter = new OverviewPagerAdapter(pages);
    pager.setAdapter( adapter );
    indicator = (CirclePageIndicator)findViewById( R.id.indicator );
    indicator.setViewPager( pager );
    // The listener is set on the indicator rather than the pager, because the indicator already
    // listens to the pager and forwards its events here.
    indicator.setOnPageChangeListener( this );
    // At creation the pager is on item 0, so the left arrow starts hidden.
    updateArrows(pager.getCurrentItem());

    binding.rightSwipeIndicator.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        // The ends are checked here too, so a tap on the last page does nothing even if the arrow
        // is still visible.
        if (pager.getCurrentItem() == pages.size() - 1) { return; }
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
      }
    });

    // mutate keeps the dark violet tint on this drawable only, instead of on every view that
    // shares the same drawable state.
    binding.rightSwipeIndicator.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.dark_violet), PorterDuff.Mode.SRC_IN);
    binding.leftSwipeIndicator.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (pager.getCurrentItem() == 0) { return; }
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
      }
    });

    binding.leftSwipeIndicator.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.dark_violet), PorterDuff.Mode.SRC_IN);
  }

  public FacilityView getPage( Facility f) {
    try {
      // indexOfFacility returns -1 when no page matches, which makes get throw; the catch turns
      // that into a null return.
      return pages.get(indexOfFacility(f));
    }
    catch( Exception e1 ) {
    }
    return null;
  }
  private void hideNextArrow() {
    binding.rightSwipeIndicator.setVisibility(INVISIBLE);
  }


  public void refreshHistoryIfVisible() {
    // When history is the page shown, it is told to await rotation and its chart is paused;
    // otherwise refreshing is left to the host fragment.
    if( pager.getCurrentItem()==indexOfFacility(Facility.HISTORY)) {
      RecentPage page = (RecentPage)getPage( Facility.HISTORY );
      if (page == null) return;
      page.startAwaitingRotation();
      page.pauseChart();
    }
    else {
      unitDetailsHost.refreshHistoryPage();
    }
  }

  @Override
  public View getView() {
    return this;
  }

  /**
   * Ends the awaiting state started in refreshHistoryIfVisible, and does nothing when there is no
   * history page.
   */
  public void reloadHistory() {
    if( indexOfFacility( Facility.HISTORY ) < 0 )
      return;
    RecentPage p0 = (RecentPage)pages.get( indexOfFacility( Facility.HISTORY ));
    p0.stopAwaitingRotation();
  }


  /**
   * Linear scan that returns the first page claiming the facility, or -1 if none does.
   */
  public int indexOfFacility( Facility f ) {
    for( int i=0; i<pages.size(); i++ )
      if( pages.get(i).hasFacility(f))
        return i;
    return -1;
  }
}
