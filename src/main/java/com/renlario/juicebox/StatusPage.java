/*
 * Shows a charger's state title, a tappable energy or range counter, the current car's name and a
 * wallpaper layer chosen by state. The host calls setJuiceBox to pick the car and build
 * car-specific wallpapers, then setJuiceBoxState on each status update, which refreshes the title,
 * view visibility, counter text and wallpaper in that order. The wallpaper switcher exists only
 * while the page is attached to a window. setWallpaperParams remembers the chosen spec so that
 * onAttachedToWindow can apply it to a layer created later. Tapping the subtitle steps through
 * DisplayCounter and stores the choice in preferences.
 */
package com.renlario.juicebox;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.CarProfile;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.util.CarSelectionView;
import com.renlario.juicebox.util.UnitSystem;
import com.renlario.ui.AlertDialogs;
import com.renlario.ui.WallpaperView;

public class StatusPage extends LinearLayout implements FacilityView, StatusView.LinkTapListener {
	public StatusPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Wallpaper parameters built from asset names under wallpaper/ or from Uris, plus a tint and
	 * an optional overlay; the four shared instances are created once, on the class's first use,
	 * from the app instance's names and overlays.
	 */
	private static class StatusWallpaper extends WallpaperView.WallpaperImageSwitcher.Params {
		static final StatusWallpaper defaultWallpaper = new StatusWallpaper(JuiceBoxApp.getInstance().getBackgroundName(), 0x3F000000, null);
		static final StatusWallpaper standbyWallpaper = new StatusWallpaper(JuiceBoxApp.getInstance().getUnpluggedImageName(), 0x3F000000, null);
		static final StatusWallpaper chargingWallpaper = new StatusWallpaper("default_car.jpg", 0x1F000000, JuiceBoxApp.getInstance().getChargingOverlay());
		static final StatusWallpaper pluggedWallpaper = new StatusWallpaper("default_car.jpg", 0x1F000000, JuiceBoxApp.getInstance().getPluggedOverlay());

		public StatusWallpaper(String name, int tintColor, Drawable overlay) {
			this(name, null, tintColor, overlay);
		}

		public StatusWallpaper(String name, String nameB, int tintColor, Drawable overlay) {
			primaryUri = Uri.parse("assets:///wallpaper/" + name);
			secondaryUri = nameB == null ? null : Uri.parse("assets:///wallpaper/" + nameB);
			this.tintColor = tintColor;
			this.overlayDrawable = overlay;
		}

		public StatusWallpaper(Uri wallpaperUri, int tintColor, int defaultImage, Drawable overlay) {
			this(wallpaperUri, null, tintColor, defaultImage, overlay);
		}

		/**
		 * Unlike the String constructors, the Uri constructors also set errorDrawableRes from
		 * defaultImage.
		 */
		public StatusWallpaper(Uri wallpaperUri, Uri wallpaperUriB, int tintColor, int defaultImage, Drawable overlay) {
			this.primaryUri = wallpaperUri;
			this.secondaryUri = wallpaperUriB;
			this.tintColor = tintColor;
			errorDrawableRes = defaultImage;
			this.overlayDrawable = overlay;
		}
	}

	private Charger juiceBox;
	private FacilityListener manager;
	private CarSelectionView statusHelper;
	private CarProfile currentCar;

	private TextView titleView;
	private TextView subtitleView;
	private View subtitleContainer;
	private StatusView statusView;
	private TextView parameterView;
	private TextView carLabelView;
	private WallpaperView.WallpaperImageSwitcher wallpaperLayer;
	private StatusWallpaper wallpaperSpec;
	/**
	 * Held per page and rebuilt by updateWallpaperImages whenever the current car
	 * changes.
	 */
	private StatusWallpaper chargingCarWallpaper = null;
	private StatusWallpaper pluggedCarWallpaper = null;
	/**
	 * Starting value, replaced in onFinishInflate by the counter name stored in preferences.
	 */
	private DisplayCounter displayCounter = DisplayCounter.ADDED_RANGE;

	/**
	 * Steps to the next constant and wraps at the end: from TOTAL_SOC at index 4, 4 + 1 = 5 is not
	 * below the 5 constants, so it returns to ADDED_RANGE.
	 */
	private void cycleDisplayCounter() {
		if (DisplayCounter.values().length <= displayCounter.getIndex() + 1)
			setDisplayCounter(DisplayCounter.values()[0]);
		else
			setDisplayCounter(DisplayCounter.values()[displayCounter.getIndex() + 1]);
	}

	/**
	 * Called both when the spec changes and on attach, so a spec chosen before the layer exists is
	 * still applied.
	 */
	private void applyWallpaperParams() {
		if (wallpaperLayer != null)
			wallpaperLayer.setParams(wallpaperSpec);
	}

	/**
	 * A car wallpaper needs a plugged image; the charging wallpaper reuses that image when the car
	 * has no charging image. Without a plugged image both are nulled, and wallpaperForState falls
	 * back to the shared instances.
	 */
	private void updateWallpaperImages() {
		if (currentCar != null && currentCar.getPluggedImage() != null) {
			pluggedCarWallpaper = new StatusWallpaper(Uri.parse(currentCar.getPluggedImage()), 0x3F000000, R.drawable.default_car, JuiceBoxApp.getInstance().getPluggedOverlay());
			if(currentCar.getChargingImage() == null) {
				chargingCarWallpaper = new StatusWallpaper(Uri.parse(currentCar.getPluggedImage()), 0x3F000000, R.drawable.default_car,JuiceBoxApp.getInstance().getChargingOverlay());
			} else {
				chargingCarWallpaper = new StatusWallpaper(Uri.parse(currentCar.getChargingImage()), 0x3F000000, R.drawable.default_car, JuiceBoxApp.getInstance().getChargingOverlay());
			}
		} else {
			chargingCarWallpaper = null;
			pluggedCarWallpaper = null;
		}
	}

	/**
	 * The car label and the helper's car container always share the same visibility.
	 */
	private void setCarLabelVisibility(int visibility) {
		carLabelView.setVisibility(visibility);
		statusHelper.setCarContainerVisibility(visibility);
	}

	/**
	 * Returns early on an unchanged counter, which skips the text refresh and the preference
	 * write; the stored name() is what valueOf reads back in onFinishInflate.
	 */
	private void setDisplayCounter(DisplayCounter dc) {
		if (displayCounter == dc)
			return;

		displayCounter = dc;
		subtitleView.setText(getSubtitleText());
		JuiceBoxApp.getPreferences().setDisplayCounter(displayCounter.name());
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the views keep their layout space; a null state leaves
	 * the current visibility as it is.
	 */
	private void setViewsVisibilityByState(BoxStatus st) { //set visibility of all relevant views depending on current juicebox state
		if (st == null) {
			return;
		}

		switch (st.state) {
			case PLUGGED:
			case CHARGING:
				subtitleContainer.setVisibility(VISIBLE);
				setCarLabelVisibility(VISIBLE);
				break;
			default:
				subtitleContainer.setVisibility(INVISIBLE);
				setCarLabelVisibility(INVISIBLE);
				break;
		}
	}

	/**
	 * Compares by reference, so repeated updates that resolve to the same shared or cached
	 * instance do not call setParams again.
	 */
	private void setWallpaperParams(StatusWallpaper newParams) {
		if (wallpaperSpec != newParams) {
			wallpaperSpec = newParams;
			applyWallpaperParams();
		}
	}

	// FacilityView
	@Override
	public View getView() {
		return this;
	}

	@Override
	public Facility getFacility() {
		return Facility.STATUS_BRIEF;
	}

	@Override
	public boolean hasFacility(Facility facility) {
		return facility == Facility.STATUS_BRIEF;
	}

	/**
	 * The new switcher starts fully transparent until setVisibility fades it in; with no enclosing
	 * WallpaperView the layer stays null and every wallpaper call does nothing.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		WallpaperView wallpaperView = WallpaperView.findWallpaperView(this);
		if (wallpaperView != null) {
			wallpaperLayer = wallpaperView.addSwitcher();
			wallpaperLayer.setAlpha(0.0f);
			applyWallpaperParams();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Nulling the layer after removal lets a later attach add a fresh switcher.
		if (wallpaperLayer != null) {
			wallpaperLayer.removeFromParent();
			wallpaperLayer = null;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		//setting up progressbar
		((ProgressBar) findViewById(R.id.progress)).setMax(10000);
		//setting up status-related views
		titleView = (TextView) findViewById(R.id.title);
		subtitleView = (TextView) findViewById(R.id.subtitle);
		//View should receive the onClick notifications.
		subtitleContainer = findViewById(R.id.subtitle_container);
		subtitleContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				cycleDisplayCounter();
			}
		});
		statusView = (StatusView) findViewById(R.id.news_tab);
		statusView.setLinkTapListener(this);
		statusView.setPassiveMode(true);
		parameterView = (TextView) findViewById(R.id.parameter_description);
		carLabelView = (TextView) findViewById(R.id.current_car);

		// Skipped in the layout editor, because the helper needs an Activity context and the
		// preferences come from the app instance; valueOf throws IllegalArgumentException if the
		// stored name matches no constant.
		if (!isInEditMode()) {
			this.statusHelper = new CarSelectionView((Activity) getContext(), this);
			displayCounter = DisplayCounter.valueOf(JuiceBoxApp.getPreferences().getDisplayCounter(displayCounter.name()));
		}
	}

	@Override
	public void setJuiceBox(Charger jb) {
		juiceBox = jb;
		statusView.setBox(juiceBox);
		// When a state is known, the car comes from its carId; otherwise the user's selected car
		// is used. If the box or the user is null, currentCar keeps its earlier value, yet the
		// wallpapers are still rebuilt.
		if (juiceBox != null && juiceBox.getCurrentUser() != null) {
			if (juiceBox.getState() != null) {
				carLabelView.setText(juiceBox.getCurrentUser().getCarName(juiceBox.getState().carId));
			} else if (juiceBox.getCurrentUser().getSelectedCarName() != null) {
				carLabelView.setText(juiceBox.getCurrentUser().getSelectedCarName());
			}

			//pick car for updating wallpaper images
			if (juiceBox.getState() != null) {
				currentCar = juiceBox.getCurrentUser().findCar(jb.getState().carId);
			} else {
				currentCar = juiceBox.getCurrentUser().getSelectedCar();
			}
		}
		updateWallpaperImages();
	}

	@Override
	public void setJuiceBoxInfo(Device di) {
		statusHelper.bindCar(di, juiceBox);
	}

	// StatusView.LinkTapListener
	@Override
	public boolean handleLinkTap(StatusView.LinkAction a) {
		// Target-time links hand control to the manager set through setManager, which opens the
		// CONTROL facility; any other action except LAST_SESSION returns false, reporting it as
		// not handled.
		if (a == StatusView.LinkAction.TARGET_TIME || a == StatusView.LinkAction.TARGET_TIME_DELAY) {
			manager.onFacilitySelected(Facility.CONTROL);
			return true;
		} else if (a == StatusView.LinkAction.LAST_SESSION) {
			AlertDialogs.newAlertDialog(getContext(),
					getContext().getString(R.string.under_construction), getContext().getString(R.string.jump_to_last_session)).show();
			return true;
		}
		return false;
	}

	@Override
	public void setManager(FacilityListener manager) {
		this.manager = manager;
	}

	/**
	 * Also sets parameterView's label as a side effect. An energy below 0.1 kWh is shown in whole
	 * watt-hours, truncated: 0.0456 becomes "45", and formatCounterLabel supplies a "Wh" label to
	 * match.
	 */
	public CharSequence getSubtitleText() {
		double res;
		CharSequence resString;
		String label;

		Double val = getCounterValue(displayCounter);
		if (val == null)
			return null;
		else
			res = val;

		resString = displayCounter.unit.formatValue(res);

		label = formatCounterLabel(res);

		if ((displayCounter.unit == DisplayUnit.KWH) && (res < 0.1)) {
			resString = String.valueOf((int) (res * 1000));
		}

		//setting counter view hint
		parameterView.setText(label);
		return resString;
	}

	//returns value of selected counter or NULL if nothing to show
	public Double getCounterValue(DisplayCounter dc) {
		if (juiceBox == null)
			return null;
		Device di = juiceBox.getCurrentUser();
		if (di == null)
			return null;
		BoxStatus st = juiceBox.getState();
		if (st == null)
			return null;
		double res = st.getEnergyOf(dc.source);
		if (Double.isNaN(res))
			return null;
		switch (dc.unit) {
			case MILES:
				res = UnitSystem.forContext(getContext().getApplicationContext()).toDisplayDistance(res * di.getSelectedCarRatio()).intValue();
				break;
			case PCT:
				res = (res / Math.max(res, di.getSelectedCarRate())) * 100;
				break;
			case KWH:
				break;
		}
		return res;
	}

	public String formatCounterLabel(double res) {
		String label;
		if ((displayCounter.unit == DisplayUnit.KWH) && (res < 0.1)) {
			if (displayCounter.source == BoxStatus.EnergyKind.ADDED)
				label = "Wh charged";
			else
				label = "Wh stored";
		} else {
			label = displayCounter.label;
			// Replaces every "mi" in the label with the distance unit that UnitSystem gives for
			// this value; "mi" contains no regex metacharacters, so replaceAll matches it
			// literally.
			if (label.contains("mi")) {
				label = label.replaceAll("mi",
						UnitSystem.forContext(getContext().getApplicationContext()).getDistanceUnitLabel(res));
			}
		}
		return label;
	}


	// FacilityView
	@Override
	public void setVisibility(float visibility) {
		// Maps page visibility to layer alpha with a dead zone below 0.1 and a linear rise above
		// it: 0.1 gives 0, 0.55 gives 0.5 and 1.0 gives 1.0.
		if (visibility < 0.1f)
			visibility = 0.0f;
		else
			visibility = (visibility - 0.1f) / 0.9f;
		if (wallpaperLayer != null)
			wallpaperLayer.setAlpha(visibility);
	}

	@Override
	public void setJuiceBoxState(BoxStatus st) {
		// A state that is not plugged in clears the status view before the title and counter are
		// redrawn.
		if (st != null && !st.isPluggedIn()) {
			statusView.reset();
		}
		titleView.setText(st == null ? null : st.state.getLabel());
		//hide/disable some parts of info review view depending on juicebox state
		setViewsVisibilityByState(st);
		//update counter label
		subtitleView.setText(getSubtitleText());

		// The car is re-resolved only when the state's carId differs from the cached car, and only
		// when a user is known; the wallpaper is chosen after this, so it reflects the new car.
		if (st != null && (currentCar == null || !currentCar.getCarId().equals(st.carId))) {
			// allow some spared updates of wallpapers (i.e. if we don't know about car from beginning
			// or it was changed
			if (juiceBox != null && juiceBox.getCurrentUser() != null) {
				currentCar = juiceBox.getCurrentUser().findCar(st.carId);
				updateWallpaperImages();
			}
		}

		setWallpaperParams(wallpaperForState(st));
	}

	/**
	 * Car wallpapers are used only when the current car has a plugged image and the cached
	 * wallpaper has been built. STANDBY uses the unplugged image, and every other state uses the
	 * background image.
	 */
	public StatusWallpaper wallpaperForState(BoxStatus st) {
		if (st == null)
			return null;

		switch (st.state) {
			case PLUGGED:
				if (currentCar != null && currentCar.getPluggedImage() != null && pluggedCarWallpaper != null) {
					return pluggedCarWallpaper;
				} else {
					return StatusWallpaper.pluggedWallpaper;
				}
			case CHARGING:
				if (currentCar != null && currentCar.getPluggedImage() != null && chargingCarWallpaper != null) {
					return chargingCarWallpaper;
				} else {
					return StatusWallpaper.chargingWallpaper;
				}
			case STANDBY:
				return StatusWallpaper.standbyWallpaper;
			default:
				return StatusWallpaper.defaultWallpaper;
		}
	}

	/**
	 * Declaration order sets the order the subtitle tap cycles through. Each counter pairs a
	 * label, a unit and the energy source read from BoxStatus, and the strings are resolved from
	 * the app instance when the enum loads.
	 */
	public enum DisplayCounter {
		ADDED_RANGE(R.string.added_range_title, R.string.added_range_format, DisplayUnit.MILES, BoxStatus.EnergyKind.ADDED),
		ADDED_ENERGY(R.string.added_energy, R.string.added_energy_format, DisplayUnit.KWH, BoxStatus.EnergyKind.ADDED),
		TOTAL_RANGE(R.string.stored_range_title, R.string.stored_range_format, DisplayUnit.MILES, BoxStatus.EnergyKind.TOTAL),
		TOTAL_ENERGY(R.string.stored_energy_title, R.string.stored_energy_format, DisplayUnit.KWH, BoxStatus.EnergyKind.TOTAL),
		TOTAL_SOC(R.string.stored_soc, R.string.stored_soc_format, DisplayUnit.PCT, BoxStatus.EnergyKind.TOTAL),;

		DisplayCounter(String label, String format, DisplayUnit unit, BoxStatus.EnergyKind source) {
			this.label = label;
			this.unit = unit;
			this.source = source;
		}

		DisplayCounter(int labelId, int formatId, DisplayUnit unit, BoxStatus.EnergyKind source) {
			this(JuiceBoxApp.getInstance().getString(labelId), JuiceBoxApp.getInstance().getString(formatId), unit, source);
		}

		/**
		 * Scans values() for this constant, which yields its declaration position.
		 */
		int getIndex() {
			final DisplayCounter[] counters = DisplayCounter.values();
			for (int i = 0; i < counters.length; i++)
				if (counters[i] == this)
					return i;
			return -1;
		}

		public final String label;
		public final DisplayUnit unit;
		public final BoxStatus.EnergyKind source;
	}

	/**
	 * Inflates page_status without a parent. The cast holds only if that layout's root is a
	 * StatusPage, and onFinishInflate has run by the time this returns.
	 */
	public static StatusPage create(Context context) {
		return (StatusPage) LayoutInflater.from(context).inflate(R.layout.page_status, null);
	}
}
