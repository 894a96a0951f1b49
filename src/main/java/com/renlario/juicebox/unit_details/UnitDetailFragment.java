/*
 * Shows one charger's detail screen as a fragment. The box id arrives in the arguments bundle, and
 * onCreate resolves it against the app's box manager. The resulting Charger drives a pager that
 * holds a single MultiOverviewPage. While the fragment is resumed, a listener on the charger
 * pushes name, user info and connection state into that page and the error view; onPause removes
 * the listener again. Side-menu and options-menu choices open other activities or app-wide
 * dialogs, mostly keyed by the box id. The host activity must implement Callbacks, and setSideMenu
 * must be called before the view is created.
 */
package com.renlario.juicebox.unit_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.renlario.juicebox.BaseActivity;
import com.renlario.juicebox.CarsListActivity;
import com.renlario.juicebox.ErrorView;
import com.renlario.juicebox.Facility;
import com.renlario.juicebox.FacilityListener;
import com.renlario.juicebox.FacilityView;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.UnitListActivity;
import com.renlario.juicebox.app_settings.AppSettingsActivity;
import com.renlario.juicebox.analytics.session.ScreenSession;
import com.renlario.juicebox.analytics.session.SessionFactory;
import com.renlario.juicebox.feedback.FeedbackActivity;
import com.renlario.juicebox.grid_tab.RecentPage;
import com.renlario.juicebox.juicebox_details.JuiceBoxDetailsActivity;
import com.renlario.juicebox.minimal_charge.MinimalChargeActivity;
import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.model.EmptyListener;
import com.renlario.juicebox.network.ServerClient;
import com.renlario.juicebox.notification.NotificationSettingsActivity;
import com.renlario.juicebox.overviewPage.MultiOverviewPage;
import com.renlario.juicebox.overviewPage.MultiViewPager;
import com.renlario.juicebox.overviewPage.OverviewPagerAdapter;
import com.renlario.juicebox.ownership.JuiceNetPairingTask;
import com.renlario.juicebox.ownership.OwnershipPairing;
import com.renlario.juicebox.ownership.ShowPINActivity;
import com.renlario.juicebox.rewards.EnvironmentSwitcher;
import com.renlario.juicebox.rewards.RewardsPage;
import com.renlario.juicebox.rss.RssNewsActivity;
import com.renlario.juicebox.schedule.ScheduleActivity;
import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.util.CustomServerDialog;
import com.renlario.juicebox.util.Refreshable;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.ui.PicassoHolder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import lib.sidemenu.view.SideMenu;

import java.util.ArrayList;

import org.json.JSONObject;

public class UnitDetailFragment extends Fragment implements ViewPager.OnPageChangeListener, FacilityListener,
		                                                           OwnershipPairing.OwnershipListener,
		                                                           SideMenuListener {
	private ErrorView errorView;
	private MultiViewPager pager;
	private View controlFrame;
	// bookkeeping
	private Callbacks callbacks;
	// list to maintain
	private ArrayList<FacilityView> pages;
	// the selected box
	private Charger box;

	private ScreenSession screenTracker;
	private JuiceNetPairingTask ownershipManager;

	SideMenu sideMenu;

	/**
	 * Added to the charger in onResume and removed in onPause, so charger events reach the views
	 * only while the fragment is resumed.
	 */
	private Charger.StateListener boxListener = new EmptyListener() {
		@Override
		public void onConnected(final Charger charger) {
			// While the pairing task has a reset in progress, connect events are ignored and the
			// host is not notified.
			if (ownershipManager != null && ownershipManager.getResetStarted()) {
				return;
			}

			if (callbacks != null) {
				callbacks.onBoxRemoved(box.getId());
			}

		}

		@Override
		public void onUpdate(final Charger charger, final Device device) {
			refreshBoxInfo();
		}

		@Override
		public void onDisconnected(final Charger charger) {
			updateConnectionState();
		}

		@Override
		public void onStateUpdated(final Charger charger, final BoxStatus boxStatus) {
			updateConnectionState();
		}

		@Override
		public void onStatus(final Charger charger, final Charger.ConnectionState state) {
			updateConnectionState();
		}
	};

	/**
	 * Callback interface that all activities containing this fragment must implement.
	 */
	public interface Callbacks {
		void updateBoxName(String boxId, String boxName);

		/**
		 * Called when the box is disconnected/removed
		 *
		 */
		void onBoxRemoved(String boxId);

		void onViewsReady();
	}

	/**
	 * A null or empty token only shows a long toast; otherwise the token goes onto the clipboard
	 * as plain text and a short toast confirms it.
	 */
	private void copyPushToken() {
		String firebaseToken = JuiceBoxApp.getInstance().getFirebaseToken();
		if (firebaseToken == null || firebaseToken.isEmpty()) {
			Toast.makeText(getActivity(), "Token not exist. Inform Developer", Toast.LENGTH_LONG).show();
		} else {
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("pushToken", firebaseToken);
			clipboard.setPrimaryClip(clip);

			Toast.makeText(getActivity(), "Push token copied to clipboard", Toast.LENGTH_SHORT).show();
		}
	}

	private View getWallpaperView() {
		return getActivity().findViewById(R.id.wallpaper);
	}

	private void updateVersionText() {
		TextView version = (TextView) sideMenu.getRightMenuView().findViewById(R.id.app_version);
		version.setText("ver 3.2.1761");
	}

	/**
	 * Used by onCreateOptionsMenu to decide whether the news action is removed.
	 */
	private boolean isInDetailActivity() {
		return getActivity() instanceof UnitDetailActivity;
	}

	private void openNews() {
		startActivity(new Intent(getActivity(), RssNewsActivity.class));
	}

	/**
	 * The id is stored in the arguments bundle rather than a field, so onCreate can read it again
	 * when the system recreates the fragment.
	 */
	public static UnitDetailFragment newInstance(String boxId) {
		UnitDetailFragment f = new UnitDetailFragment();
		setBoxId(f, boxId);
		return f;
	}

	private void removeBoxListener() {
		if (box != null) {
			box.removeListener(boxListener);
		}
	}

	private void sendLog() {
		AppLogger.shareLogFile(getActivity(), "com.renlario.juicebox");
	}

	/**
	 * Index 0 holds the overview page that also hosts history, so it refreshes history only if it
	 * is visible; any other index triggers a full history reload instead.
	 */
	private void refreshPage(int index) {
		if (index == getFacilityPosition(Facility.HISTORY)) {
			MultiOverviewPage multiOverviewPage = (MultiOverviewPage) pages.get(index);
			multiOverviewPage.refreshHistoryIfVisible();
		} else {
			refreshHistoryPage();
		}
	}

	private void manageLinks() {
		EnvironmentSwitcher.showEnvironmentPicker(getActivity(), new Refreshable() {
			@Override
			public void refresh() {
				JuiceBoxApp.getInstance().refresh(getActivity());
			}
		});
	}

	private void setTestServer() {
		new CustomServerDialog().showAddressDialog(getActivity());
	}

	private void openStore() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
			                                             .parse("http://shop.example/store?utm_source=mobile&utm_medium=app&utm_campaign=link")));
	}

	private void getPin() {
		ShowPINActivity.launch(getActivity(), box.getId(), 1);
	}

	public SideMenu getSideMenu() {
		return sideMenu;
	}

	/**
	 * Implementation of side menu callbacks
	 */
	@Override
	public void onItemSelected(int itemStringRes) {
		// Cases that read box.getId() depend on onCreate having found the box.
		switch (itemStringRes) {
			case R.string.min_charge_m_option:
				MinimalChargeActivity.launch(getActivity(), box.getId(), 504);
				break;
			case R.string.unlink_m_option:
				JuiceBoxApp.getInstance().showLogoutDialog(getActivity());
				break;
			case R.string.help_m_option:
				// open or navigate to help page
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example")));
				break;
			case R.string.juice_net_products_m_option:
				openStore();
				break;
			case R.string.cancel_rewards_option:
				// When the status fetch succeeds, the rewards page is reloaded. Any exception from
				// that reload is only printed, so the success toast is still shown.
				box.fetchStatus(new TaskResult.ResultCallback<JSONObject>() {
					@Override
					public void onComplete(TaskResult<JSONObject> result) {
						if (result.getException() != null) {
							Toast.makeText(getActivity(), "Can't cancel rewards: " + result.getException().getMessage(), Toast.LENGTH_SHORT).show();
						} else {
							try {
								refreshRewardsPage();
							} catch (Exception e) {
								e.printStackTrace();
							}

							Toast.makeText(getActivity(), "The rewards has been successfully canceled", Toast.LENGTH_SHORT).show();
						}
					}
				});


				break;
			case R.string.settings_m_option:
				JuiceBoxDetailsActivity.launch(getActivity(), box.getId(), false, 503);
				break;
			case R.string.reset_min_server_version:
				ServerClient.toggleDebugMode();
				Toast.makeText(getActivity(), "Min Supported server API: " + ServerClient.getApiVersion(), Toast.LENGTH_SHORT).show();
				break;
			case R.string.set_test_server_option:
				setTestServer();
				break;
			case R.string.remove_m_option:
				// The pairing task exists only when onCreate found the box, and it selects the
				// reset-aware removal dialog.
				if (ownershipManager != null) {
					JuiceBoxApp.getInstance().confirmRemoveBoxWithReset(box, getActivity(), ownershipManager);
				} else {
					JuiceBoxApp.getInstance().confirmRemoveBox(box, getActivity());
				}

				break;
			case R.string.get_pin_m_option:
				getPin();
				break;
			case R.string.measurement_units_m_option:
				startActivity(new Intent(getActivity(), AppSettingsActivity.class));
				break;
			case R.string.my_vehicles_m_option:

				CarsListActivity.launch(getActivity(), box.getId());
				break;
			case R.string.my_juice_boxes_m_option:
				UnitListActivity.launchFromMenu(getActivity());
				break;
			case R.string.schedule_m_option:
				ScheduleActivity.launch(getActivity(), box.getId(), 504);
				break;
			case R.string.send_feedback_option:
				FeedbackActivity.launch(getActivity(), box.getId());
				break;
			case R.string.notification_m_option:
				NotificationSettingsActivity.start(getActivity(), box.getId());
				break;
			case R.string.news_m_option:
				openNews();
				break;
			case R.string.send_log_option:
				sendLog();
				break;
			case R.string.manage_links_option:
				manageLinks();
				break;
			case R.string.copy_push_option:
				copyPushToken();
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// REWARDS always maps to position 0, so both the null check and the cast address the one
		// MultiOverviewPage; request code 906 forwards the result, and 193 only refreshes.
		int rewardsPosition = getFacilityPosition(Facility.REWARDS);
		if (requestCode == 906 && pages.get(rewardsPosition) != null) {
			((RewardsPage) ((MultiOverviewPage) pages.get(0)).getPage(Facility.REWARDS)).onActivityResult(resultCode, data);
		}

		if (requestCode == 193 && pages.get(rewardsPosition) != null) {
			((RewardsPage) ((MultiOverviewPage) pages.get(0)).getPage(Facility.REWARDS)).refresh();
		}
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Failing fast here ensures that every later use of callbacks can assume the host
		// implements the interface.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		callbacks = (Callbacks) activity;

	}

	@Override public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// The key must match the one written by setBoxId.
		String boxid = getArguments().getString("box.id");
		box = JuiceBoxApp.getBoxes().getBoxById(boxid);

		// An unknown id sends the user back to a refreshed box list and finishes this activity,
		// leaving box null.
		if (box == null) {
			//	box not found, show the box list
			UnitListActivity.launchRefresh(getActivity());
			getActivity().finish();
		} else {
			// The null checks walk user, then selected car, then image; fetch() only warms the
			// image cache for later display.
			if (box.getCurrentUser() != null && box.getCurrentUser().getSelectedCar() != null && box.getCurrentUser().getSelectedCar().getPluggedImage() != null) {
				PicassoHolder.getPicasso(getActivity().getApplicationContext()).load(box.getCurrentUser().getSelectedCar().getPluggedImage()).fetch();
			}
		}

		// The pairing task needs a resolved box, so it is created only in that case, and it
		// reports back through the OwnershipListener methods.
		if (box != null) {
			ownershipManager = new JuiceNetPairingTask(getActivity(), box);
			ownershipManager.setListener(this);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.unit, menu); // inflate the menu items

		// The news action is dropped only when three things hold: the fragment is in the detail
		// activity, there is exactly one box, and the API level is at least 18.
		if (isInDetailActivity() && hasSingleBox()) {
			if (Build.VERSION.SDK_INT >= 18) {
				menu.removeItem(R.id.action_box_news);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the container's context, so the fragment must be attached to a parent view.
		Context context = container.getContext();

		View contentView = inflater.inflate(R.layout.fragment_unit, container, false);

		errorView = (ErrorView) contentView.findViewById(R.id.errorView);
		errorView.setBox(box);
		controlFrame = contentView.findViewById(R.id.controlFrame);

		pages = new ArrayList<>();

		// The pager holds this single MultiOverviewPage, and the status, control, history and
		// rewards facilities live inside it.
		pages.add(MultiOverviewPage.create(context, this));

		pager = (MultiViewPager) contentView.findViewById(R.id.pager);
		pager.setAdapter(new OverviewPagerAdapter(pages));
		pager.setOnPageChangeListener(this);
		// Paging is turned off, so facilities change through onFacilitySelected and
		// setCurrentFacility rather than swipes.
		pager.setPagingEnabled(false);

		for (FacilityView view : pages) {
			view.setManager(this);
			view.setJuiceBox(box);
		}

		int initialPos = JuiceBoxApp.getAppSettings().getSelectedBoxPage();
		// A stored index that is out of range falls back to 0. For example, if there are 5
		// facilities and 7 was saved, values()[0] is used.
		initialPos = Facility.values().length > initialPos ? initialPos : 0;
		Facility initialFac = Facility.values()[initialPos];

		// Control opens only for a plugged-in box; an unknown or unplugged state falls back to the
		// brief status facility.
		if (initialFac == Facility.CONTROL && box != null) {
			if (box.getState() == null || !box.getState().isPluggedIn()) {
				initialFac = Facility.STATUS_BRIEF;
			}
		}

		setCurrentFacility(initialFac);

		// The host is told only after the pager and its initial facility are set up.
		callbacks.onViewsReady();

		// Requires sideMenu to have been set through setSideMenu before this runs.
		sideMenu.addIgnoredView(getActivity().findViewById(android.R.id.content));
		updateVersionText();
		return contentView;
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that listener callbacks arriving after detach skip the host calls guarded by
		// the null checks.
		callbacks = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Going up clears the remembered box selection before leaving.
			JuiceBoxApp.getInstance().getSettings().setSelectedBoxId(null);

			if (getActivity() instanceof UnitDetailActivity) {
				((UnitDetailActivity) getActivity()).exitActivity();
			} else {
				startActivity(new Intent(getActivity(), UnitListActivity.class));
				getActivity().finish();
			}

			return true;
		}


		// The app-wide handler gets the first chance at the item; the side-menu action is checked
		// only if it declines.
		if (JuiceBoxApp.getInstance().handleMenuItem(getActivity(), item, box)) {
			return true;
		}
		if (item.getItemId() == R.id.action_box_side_menu) {
			sideMenu.openMenu(1);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override public void onPause() {
		super.onPause();
		// Pairs with the addListener call in onResume, so the charger does not call into a paused
		// fragment.
		removeBoxListener();

		if (screenTracker != null) {
			screenTracker.track(getActivity());
		}
	}

	@Override public void onResume() {
		super.onResume();

		if (box != null) {
			// Register first, then refresh, so no update is missed between the initial read and
			// listening.
			box.addListener(boxListener);
		}

		refreshBoxInfo();
		updateConnectionState();

		// The tracking session is renewed only if one already exists, which happens after
		// trackPageView has run once.
		if (screenTracker != null) {
			screenTracker = SessionFactory.forPage(pages.get(getViewPager().getCurrentItem()));
		}
	}

	@Override public void onPageSelected(int position) {
		// Position 0 is not saved as the launch page, so the app reopens on the last non-status
		// page.
		if (position >= 1 && position < (pages.size())) {
			// update position so that we launch to last visited page next time.
			JuiceBoxApp.getAppSettings().setSelectedBoxPage(
				getFacilityAt(position).ordinal());
		}

		refreshPage(position);

		// Page 0 is the status page and is not reported as a screen view.
		if (position != 0) { // 0 is status page
			trackPageView(pages.get(position));
		}
	}

	/**
	 * Pager position comes from getFacilityPosition. For the status and control facilities, the
	 * overview page is also switched to the matching inner page.
	 */
	private void setCurrentFacility(Facility facility) {
		pager.setCurrentItem(getFacilityPosition(facility));

		if (facility == Facility.STATUS_BRIEF || facility == Facility.STATUS_DETAILED
				|| facility == Facility.CONTROL) {
			((MultiOverviewPage) pages
				.get(getFacilityPosition(facility)))
				.setCurrentPageByFacility(facility);
		}
	}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (position < 0 || position >= pages.size()) {
			return;
		}

		// This cross-fades the two pages. For example, an offset of 0.25 gives the current page
		// 0.75 visibility and the next page 0.25.
		pages.get(position).setVisibility(1 - positionOffset);

		int nextPosition = position + 1;
		// The last page has no neighbour to fade in.
		if (nextPosition == pages.size()) {
			return;
		}

		pages.get(nextPosition).setVisibility(positionOffset);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The wallpaper alpha is set only once scrolling stops, not during the drag.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			int currentPosition = getViewPager().getCurrentItem();
			updatePageAlpha(currentPosition);
		}
	}

	@Override
	public void onPairingFailed(Exception error) {
		Log.d("Reset_ownership", "paring finished");
	}

	public ViewPager getViewPager() {
		return pager;
	}

	/**
	 * Builds the full list of boxes just to compare its size with 1.
	 */
	public boolean hasSingleBox() {
		return getBoxes().size() == 1;
	}


	public ArrayList<Charger> getBoxes() {
		ArrayList<Charger> deviceList = new ArrayList<>();
		BoxManager boxManager = JuiceBoxApp.getBoxes();
		final int size = boxManager.getBoxCount();
		for (int i = 0; i < size; i++) {
			deviceList.add(boxManager.getBox(i));
		}

		return deviceList;
	}

	/**
	 * These five facilities are hosted inside the overview page at index 0. Any other facility is
	 * found by asking each page in order, and the first match wins.
	 */
	public int getFacilityPosition(Facility facility) {

		// facilities shown inside the multi overview page are all on the first page
		if (facility == Facility.STATUS_BRIEF || facility == Facility.STATUS_DETAILED
				|| facility == Facility.CONTROL || facility == Facility.HISTORY
				|| facility == Facility.REWARDS) {
			return 0;
		}

		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).hasFacility(facility)) {
				return i;
			}
		}

		// Returned when no page hosts the facility; callers check for a position of at least 0
		// before indexing.
		return -1;
	}

	public Facility getFacilityAt(int position) {
		// Out-of-range positions give null rather than throwing.
		if (position < 0 || position >= pages.size()) {
			return null;
		}

		return pages.get(position).getFacility();
	}

	public void refreshCurrentPage() {
		if (pager != null && pages != null && pages.size() > 0) {
			refreshPage(pager.getCurrentItem());
		}
	}

	public void refreshHistory() {
		onFacilitySelected(Facility.HISTORY);
		int position = getFacilityPosition(Facility.HISTORY);
		// Switches the pager to history first, then resumes the history list adapter inside the
		// overview page.
		if (position >= 0) {
			((RecentPage) ((MultiOverviewPage) pages
				.get(position))
				.getPage(Facility.HISTORY))
				.resumeAdapter();
		}

	}

	public void refreshVisibleHistory() {
		int position = getFacilityPosition(Facility.HISTORY);
		// Reloads only when the history page is the one the pager is currently showing.
		if (position >= 0 && getPages().get(position) != null && getViewPager().getCurrentItem() == position) {
			((RecentPage) ((MultiOverviewPage) getPages()
				.get(position))
				.getPage(Facility.HISTORY))
				.reloadAdapter();
		}
	}

	public ArrayList<FacilityView> getPages() {
		return pages;
	}

	private void refreshBoxInfo() {

		// The default name stays in use when the box has no current user, and the page info is
		// then left as it was.
		String boxName = getString(R.string.default_jb_name);
		Device user = box.getCurrentUser();
		if (user != null) {
			boxName = box.getCurrentUser().getDisplayName();
			for (FacilityView view : pages) {
				view.setJuiceBoxInfo(user);
			}
		}

		if (callbacks != null) {
			if (hasSingleBox()) {
				callbacks.updateBoxName(box.getId(), boxName);
			} else {
				callbacks.updateBoxName(box.getId(), boxName);
			}
		}

		updateVersionText();
	}

	private void refreshRewardsPage() {
		int rewardsPageIndex = getFacilityPosition(Facility.REWARDS);
		if (rewardsPageIndex == -1) {
			return;
		}
		RewardsPage rewardsPage = (RewardsPage) ((MultiOverviewPage) pages.get(rewardsPageIndex)).getPage(Facility.REWARDS);
		rewardsPage.reloadPage();
	}

	public void refreshHistoryPage() {
		int historyPosition = getFacilityPosition(Facility.HISTORY);
		if (historyPosition >= 0 && pages.get(historyPosition) != null) {
			((MultiOverviewPage) getPages().get(getFacilityPosition(Facility.HISTORY))).reloadHistory();
		}
	}

	private void updateConnectionState() {
		// The control frame is shown only for CONNECTED, and the box state is pushed to the pages
		// only in that case; every other state hides the frame.
		Charger.ConnectionState cs = box.getConnectionState();
		if (cs == Charger.ConnectionState.CONNECTED) {
			controlFrame.setVisibility(View.VISIBLE);
			if (getActivity() != null && getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).showSplashView(false);
			}
			BoxStatus state = box.getState();
			for (FacilityView view : pages) {
				view.setJuiceBoxState(state);
			}
		} else {
			controlFrame.setVisibility(View.INVISIBLE);
		}
		// Runs for every connection state, so the error view always reflects the latest one.
		errorView.refresh();

	}

	public void updatePageAlpha(int currentPosition) {
		View wallPaper = getWallpaperView();
		// The wallpaper is fully opaque on the page that hosts brief status and transparent
		// everywhere else; the alpha check skips redundant sets.
		if (pages.get(currentPosition).hasFacility(Facility.STATUS_BRIEF)) {
			// Status page is showing in current page, so show wallpaper
			if (wallPaper != null) {
				wallPaper.setAlpha(1f);
			}
		} else {
			if (wallPaper != null) {
				if (wallPaper.getAlpha() != 0f) {
					wallPaper.setAlpha(0f);
				}
			}
		}
	}

	@Override public void onFacilitySelected(Facility facility) {
		// Unknown facilities (position -1) are ignored. Otherwise the pager animates to the page,
		// and an overview page also switches its inner page.
		int facilityPosition = getFacilityPosition(facility);
		if (facilityPosition >= 0) {
			pager.setCurrentItem(facilityPosition, true);
			if (pages.get(facilityPosition) instanceof MultiOverviewPage) {
				((MultiOverviewPage) pages.get(facilityPosition)).setCurrentPageByFacility(facility);
			}
		}
	}

	public void setSideMenu(SideMenu sideMenu) {
		this.sideMenu = sideMenu;
	}

	@Override
	public void onDismissed() {
		// Closing the pairing dialog ends the activity only when the pairing task reports the box
		// as pairable.
		if (ownershipManager != null && ownershipManager.isPairable()) {
			getActivity().finish();
		}
	}

	public void trackPageView(FacilityView page) {
		// Closes out the previous page's session by sending its screen name to the analytics
		// tracker, then starts a new session for the given page.
		if (screenTracker != null) {
			screenTracker.track(getActivity());
			Tracker tracker = JuiceBoxApp.getInstance().getTracker();
			tracker.setScreenName(screenTracker.getScreenName());
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

		screenTracker = SessionFactory.forPage(page);
	}

	/**
	 * Replaces any existing arguments with a bundle holding only the box id under the key that
	 * onCreate reads.
	 */
	public static void setBoxId(UnitDetailFragment fragment, String boxId) {
		Bundle args = new Bundle();
		args.putString("box.id", boxId);
		fragment.setArguments(args);
	}
}
