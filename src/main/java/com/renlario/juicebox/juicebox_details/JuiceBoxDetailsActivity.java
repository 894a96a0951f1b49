/*
 * Shows and edits one charger's Device settings: device id, name, address, country, city, zip,
 * wire amp rating, time zone and phase count. onCreate binds the views, builds a component that
 * supplies the presenter, and then starts it. The presenter drives the screen through the
 * JuiceBoxDetailsView callbacks. The EditingActivity hooks (onItemBound, parseInput,
 * validateInput) move values between the bound Device and the fields. The country code picked
 * through the country watcher or the chooser result is kept in a shared field that parseInput
 * later reads. The time zone list comes from a SharedPreferences cache or from a background server
 * fetch, which refreshes that cache.
 */
package com.renlario.juicebox.juicebox_details;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;

import com.renlario.juicebox.ChooseCarActivity;
import com.renlario.juicebox.EditingActivity;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.PolicyActivity;
import com.renlario.juicebox.R;
import com.renlario.juicebox.UnitCollection;
import com.renlario.juicebox.GarageSelector;
import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.analytics.phases.PhaseEvent;
import com.renlario.juicebox.binding.ActivityBoxDetailsBinding;
import com.renlario.juicebox.electricity_tariff.utilities.UtilitiesListActivity;
import com.renlario.juicebox.feedback.UserPrefs;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.model.JuiceBoxException;
import com.renlario.juicebox.model.TimeZoneInfo;
import com.renlario.juicebox.network.ServerApi;
import com.renlario.juicebox.ownership.OwnershipPairing;
import com.renlario.juicebox.rewards.ChooserActivity;
import com.renlario.juicebox.util.CancellableTaskRunner;
import com.renlario.ui.AlertDialogs;
import com.renlario.ui.ThemedDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the presenter's view interface, receives charger updates through
 * Charger.StateListener and forwards them to the presenter, and gets the result of the garage
 * dialog through GarageSelectListener.
 */
public class JuiceBoxDetailsActivity extends EditingActivity implements Charger.StateListener, GarageSelector.GarageSelectListener, JuiceBoxDetailsView {

    ActivityBoxDetailsBinding binding;

    LinearLayout carSection;

    private EditText firstNameField;
    private EditText lastNameField;
    /**
     * Country code set by the locale lookup in countryWatcher or by a chooser result. It stays
     * null until one of them sets it, and when it is set parseInput uses it ahead of the device's
     * stored code.
     */
    private String countryCode;
    private EditText countryField;
    private EditText cityField;
    private EditText addressField;
    private EditText zipField;

    private EditText wireRatingField;
    private Spinner timeZoneSpinner;
	private Button ownershipButton;

	private ProgressDialog progressDialog;

	private View phasesSection;
	private RadioGroup phasesSwitch;

	private OwnershipPairing ownershipHelper;
	/**
	 * Created only in showTimeZoneSettings, so it is null until that runs.
	 */
	private ListPopupWindow ampsPopup;

	/**
	 * Stays null when box is null and onCreate finishes early, which is why onCreateOptionsMenu
	 * checks it before use.
	 */
	JuiceBoxDetailsPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = ActivityBoxDetailsBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		// Without a loaded box the screen shows a toast and closes, so no view is bound and no
		// presenter is created.
		if (box == null) {
			Toast.makeText(this, R.string.cant_load_box_info_alert, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// initViews runs before the presenter is built, so every field is set before any
			// presenter callback can reach it.
			initViews();

			Intent intent = getIntent();

			JuiceBoxDetailsComponentImpl.Builder juiceBoxDetailsComponent = JuiceBoxDetailsComponentImpl.builder();
			juiceBoxDetailsComponent.setApplicationComponent(JuiceBoxApp.getInstance().getAppComponent());
			// The unit collection calls GarageSelector.loadGarages(null) again on each getUnits
			// call instead of holding a list.
			juiceBoxDetailsComponent.setModule(new JuiceBoxDetailsModule(this, box, intent, new UnitCollection() {
				@Override
				public ArrayList<Charger> getUnits() {
					return GarageSelector.loadGarages(null);
				}
			}));
			juiceBoxDetailsComponent.build().inject(JuiceBoxDetailsActivity.this);

			presenter.start();
			presenter.onPostSave();
		}
	}

	private final TextWatcher countryWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Compares the text, lower-cased, with each available locale's country code, display
			// country and display name. For example, typing "de" matches code "DE", and
			// countryCode becomes "DE". The first match wins and returns at once, leaving the
			// other fields untouched.
			String enteredCountry = s.toString().toLowerCase();
			Locale[] locales = Locale.getAvailableLocales();
			for (Locale locale : locales) {
				if (locale.getCountry().toLowerCase().equals(enteredCountry) || locale.getDisplayCountry().toLowerCase().equals(enteredCountry) || locale.getDisplayName().toLowerCase().equals(enteredCountry)
				|| locale.getDisplayName(Locale.getDefault()).toLowerCase().equals(enteredCountry) || locale.getDisplayCountry(Locale.getDefault()).toLowerCase().equals(enteredCountry) ) {
					countryCode = locale.getCountry();
					return;
				}
			}
			// When nothing matches, countryCode keeps whatever value it held before this edit.
			if (countryCode != null) {
				cityField.setText(new Locale(Locale.getDefault().getLanguage(), countryCode).getDisplayCountry());
			} else if (readInput() != null) {
				countryField.setText(new Locale(Locale.getDefault().getLanguage(), ((Device) readInput()).countryCode).getDisplayCountry());
			} else {
				cityField.setText("");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * This method and removeCountryWatcher bracket each programmatic setText on countryField, so
	 * text the code writes itself does not trigger a locale lookup.
	 */
	private void addCountryWatcher() {
		countryField.addTextChangedListener(countryWatcher);
	}

	private void initViews() {
		// Show the Up button in the action bar.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		carSection = binding.layoutTariffOptimization;

		firstNameField = binding.deviceId;
		lastNameField = binding.name;
		countryField = binding.region;
		// The default country is written before the watcher is attached, so this first text never
		// triggers a lookup.
		countryField.setText(Locale.getDefault().getDisplayCountry());
		// Returning true consumes every touch, so the field never takes focus or opens the
		// keyboard. Only the finger-up event asks the presenter for box details.
		countryField.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP)
                presenter.onBoxDetailsRequested();
            return true;
        });
		addCountryWatcher();
		cityField = binding.city;
		addressField = binding.address;
		zipField = binding.zip;
		findViewById(R.id.location_help).setOnClickListener((view) -> AlertDialogs.newAlertDialog(view.getContext(), R.string.help_location_title, R.string.help_location).show());
		timeZoneSpinner = binding.timezone;
		ownershipButton = binding.resetPassword;
		ownershipHelper = new OwnershipPairing(this, box);
		ownershipButton.setOnClickListener((view) -> ownershipHelper.requestReset());
		// The ownership button is wired to ownershipHelper.requestReset but starts hidden.
		ownershipButton.setVisibility(View.GONE);
		// Removing the key listener makes the device id field read-only while it still shows its
		// text.
		firstNameField.setKeyListener(null);
		phasesSection = findViewById(R.id.phases_section);
		phasesSwitch = (RadioGroup) findViewById(R.id.input_phases_switch);
		wireRatingField = (EditText) findViewById(R.id.wire_rating);

		findViewById(R.id.wire_rating_help).setOnClickListener((view) -> AlertDialogs.newAlertDialog(view.getContext(), R.string.help_wire_rating_title, R.string.help_wire_rating).show());
		carSection.setOnClickListener((view) -> presenter.onNewGarage());
	}

	private void removeCountryWatcher() {
		countryField.removeTextChangedListener(countryWatcher);
	}

	/**
	 * This check and the two below it count any character, spaces included, as filled.
	 */
	private boolean isAddressFilled() {
		return addressField.getText().length() > 0;
	}

	private boolean isCityFilled() {
		return cityField.getText().length() > 0;
	}

	private boolean isZipFilled() {
		return zipField.getText().length() > 0;
	}

	private void loadTimeZones() {
		// The one-entry placeholder disables the spinner while the fetch runs. The task gets
		// box.getEnergyMeter(), and a null server sends it down the error path.
		addPlaceholderZone(getString(R.string.jb_details_loading_time_zones));
		new TimeZoneLoadTask().executeTask(box.getEnergyMeter());
	}

	@Override
	public void openUtilitiesList() {
		// Checks run in a fixed order: user name, zip, country text, country code, address, city.
		// The first missing value shows its toast and stops. A country code passes when either the
		// stored device code or the picked countryCode is non-empty.
		if (UserPrefs.getUserName()==null || UserPrefs.getUserName().isEmpty()) {
			Toast.makeText(this, R.string.jb_details_fill_user_name, Toast.LENGTH_SHORT).show();
			return;
		}
		if (zipField.getText()==null || zipField.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.jb_details_fill_zip, Toast.LENGTH_SHORT).show();
			return;
		}
		if (countryField.getText()==null || countryField.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.jb_details_fill_country, Toast.LENGTH_SHORT).show();
			return;
		}
		if (((Device) this.item).countryCode==null || ((Device) this.item).countryCode.isEmpty()) {
			if (this.countryCode==null || this.countryCode.isEmpty()) {
				Toast.makeText(this, R.string.jb_details_fill_country, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (addressField.getText()==null || addressField.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.jb_details_fill_address, Toast.LENGTH_SHORT).show();
			return;
		}
		if (cityField.getText()==null || cityField.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.jb_details_fill_city, Toast.LENGTH_SHORT).show();
			return;
		}
		UtilitiesListActivity.start(this, boxId, 620);
	}

	@Override
	public void showPlaceholder() {
		super.cancelEdit();
	}

	@Override
	public void showTimeZoneSettings() {
		// Builds a modal list of amp values from R.array.eu_amps_list, anchored under the wire
		// rating field. The field is made non-focusable so a tap opens this list rather than the
		// keyboard. A picked value goes to presenter.onCategoryChanged, and the list then closes.
		final ArrayList <String> amps = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.eu_amps_list)));

		ampsPopup = new ListPopupWindow(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, amps);
		ampsPopup.setAdapter(adapter);
		ampsPopup.setAnchorView(wireRatingField);
		ampsPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_background)));
		wireRatingField.setFocusable(false);
		wireRatingField.setFocusableInTouchMode(false);
		ampsPopup.setListSelector(getResources().getDrawable(R.drawable.max_rate_list_selector));
		ampsPopup.setModal(true);
		ampsPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				presenter.onCategoryChanged(amps.get(position));
				ampsPopup.dismiss();
			}
		});

		wireRatingField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ampsPopup.show();
			}
		});
	}

	@Override
	public void showChargeSettings() {
		// A missing preference makes get() return null, and toString then throws. The catch leaves
		// the strings empty, and that forces a fetch, as do differing versions. When they match,
		// the list cached under time_zone_key is shown, and fetched only if nothing is stored
		// there (the "null" default string is the marker for that) or it can't be read.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String savedVes = "";
		String actualVes = "";
		try {
			savedVes = preferences.getAll().get("saved_time_zone_version").toString();
			actualVes = preferences.getAll().get("actual_time_zone_version").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (savedVes.equals("") || actualVes.equals("") || !savedVes.equals(actualVes)) {
			loadTimeZones();
		} else {
			String serialized = preferences.getString("time_zone_key", "null");
			if (serialized.equals("null")) {
				loadTimeZones();
			} else {
				try {
					setTimeZoneOptions(TimeZoneInfo.fromJsonArray(new JSONArray(serialized)));
				} catch (JSONException e) {
					loadTimeZones();
				}
			}
		}
	}

	@Override
	public void showSetupSteps() {
		// This method and showNewBoxIntro toggle the phase selector only. parseInput still reads
		// phasesSwitch whenever the box supports phase selection.
		phasesSection.setVisibility(View.GONE);

	}

	@Override
	public void showInsertZipHint() {
		Toast.makeText(this, R.string.jb_details_fill_zip, Toast.LENGTH_SHORT).show();
		zipField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(zipField, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onGarageSelected(String label) {
		// Stores the label on the box and marks the edit dirty before saveEdit, which only
		// continues once zip, city and address are all filled.
		box.setGarage(label, null);
		presenter.markDirty();
		saveEdit();
	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void hideLoadingIndicator() {
		// progressDialog is assigned only in showLoadingIndicator, so that method must have run
		// before this one.
		progressDialog.dismiss();
	}

	@Override
	public void showSerial(String serial) {
		// Yes passes the serial to presenter.onInputError. No does nothing.
		new ThemedDialogBuilder(this)
				.setTitle(R.string.warning)
				.setMessage(R.string.eu_wire_rating_damage_warning)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						presenter.onInputError(serial);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.create()
				.show();
	}

	@Override
	public void showNewBoxIntro() {
		phasesSection.setVisibility(View.VISIBLE);
	}

	@Override
	public void showBoxInfo() {
		// The chooser is seeded with the country text as it is currently shown.
		ChooserActivity.startChooser(this, countryField.getText().toString(), getString(R.string.jb_details_region), true);
	}

	@Override
	public void showNewBoxDialog() {
		// Hides the Up arrow, and invalidateOptionsMenu makes Android call onCreateOptionsMenu
		// again.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		invalidateOptionsMenu();
	}

	@Override
	public void finishWithResult() {
		// Switching to the util TimeZoneAdapter changes how populateFields and parseInput handle
		// the time zone: they use whole-hour offsets instead of zone ids.
		timeZoneSpinner.setAdapter(new com.renlario.juicebox.util.TimeZoneAdapter(this));
		findViewById(R.id.rating_group).setVisibility(View.GONE);
	}


	@Override
	protected void cancelEdit() {
		// This override sends the cancel action to presenter.onSaveRequested. showPlaceholder is
		// the path that reaches the base cancelEdit.
		presenter.onSaveRequested();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with code 359 and RESULT_OK marks the edit dirty and closes the screen. Any
		// other result code does nothing.
		if (requestCode == 359) {
			if (resultCode == Activity.RESULT_OK) {
				presenter.markDirty();
				finish();
			}
		} else if (requestCode == 619) {
			// The chosen country code is stored even when no display value came back. The watcher
			// is removed while the text is written, so the lookup cannot change the code that was
			// just chosen.
			if (resultCode == Activity.RESULT_OK) {
				String value = ChooserActivity.getResultValue(data);
				countryCode = ChooserActivity.getCountryCodeResult(data);
				if (value == null) {
					return;
				}
				removeCountryWatcher();
				countryField.setText(value);
				addCountryWatcher();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu  menu) {
		// Before the presenter exists, for example after an early finish in onCreate, the menu
		// comes from the base class through prepareMenu.
		if (presenter != null) {
			return presenter.createOptionsMenu(menu);
		} else {
			return prepareMenu(menu);
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void returnToPreviousScreen() {
		super.saveEdit();
	}

	public void addPlaceholderZone(String text) {
		TimeZoneInfo zone = new TimeZoneInfo();
		// The placeholder keeps the current user's zone id when one is known. With a single entry,
		// setTimeZoneOptions selects index 0 either way and disables the spinner.
		if (box != null && box.getCurrentUser() != null) {
			zone.id = box.getCurrentUser().timeZoneId;
		}
		zone.displayName = text;
		setTimeZoneOptions(new TimeZoneInfo[] { zone });
	}

	private static class TimeZoneInfoAdapter extends ArrayAdapter<TimeZoneInfo> {

		public TimeZoneInfoAdapter(Context context, TimeZoneInfo[] timeZones) {
			super(context, android.R.layout.simple_spinner_dropdown_item, timeZones);
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

		/**
		 * Linear search by id. An empty adapter gives -1, and no match falls back to the last
		 * index; for example, 3 entries with no match give 2. Each entry's id must be non-null for
		 * the equals call.
		 */
		public int indexOfTimeZoneId(String timeZoneId) {
			int count = getCount();
			if (count == 0) {
				return -1;
			}
			for (int i = 0; i < count; ++i) {
				TimeZoneInfo tzi = getItem(i);
				if (tzi.id.equals(timeZoneId)) {
					return i;
				}
			}
			return count - 1;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The row text is replaced with displayName. getView reuses this, so the closed
			// spinner shows the same text as the dropdown.
			View dropdownView = super.getDropDownView(position, convertView, parent);
			TimeZoneInfo tzi = getItem(position);
			((TextView) dropdownView).setText(tzi.displayName);
			return dropdownView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getDropDownView(position, convertView, parent);
		}

		public int indexOfTimeZone(TimeZone timeZone) {
			// The raw offset excludes daylight saving and is turned from milliseconds to seconds,
			// for example 3600000 to 3600. Only entries whose baseUtcOffset equals it become
			// candidates.
			int offsetSec = timeZone.getRawOffset() / 1000;
			int count = getCount();
			if (count == 0) {
				return -1;
			}
			List<Pair<Integer, TimeZoneInfo>> deepCopy = new ArrayList<Pair<Integer, TimeZoneInfo>>();
			for (int i = 0; i < count; ++i) {
				TimeZoneInfo tzi = getItem(i);
				if (tzi.baseUtcOffset != null && tzi.baseUtcOffset.equals(offsetSec))
					deepCopy.add(new Pair<Integer, TimeZoneInfo>(i, tzi));
			}
			// Among zones with the same offset, prefer one whose name matches the device zone name or city
			String deviceTimeZoneName = timeZone.getDisplayName(Locale.ENGLISH).toLowerCase().trim().replaceAll("//.", "");
			// The last segment of the zone id becomes a rough city name: "America/New_York"
			// becomes "america/new york", and the split leaves "new york".
			String roughLocation = timeZone.getID().toLowerCase().trim().replaceAll("_", " ");
			String[] roughLocationSplit = roughLocation.split("/");
			if (roughLocationSplit.length != 0) {
				roughLocation = roughLocationSplit[roughLocationSplit.length - 1];
			}
			// The first candidate whose display name contains either the zone name or the city
			// wins. Otherwise the first candidate wins, and with no candidates the last index is
			// used.
			for (Pair<Integer, TimeZoneInfo> tzi : deepCopy) {
				TimeZoneInfo ourTimezone = tzi.second;
				if (ourTimezone.displayName.toLowerCase().contains(deviceTimeZoneName) || ourTimezone.displayName.toLowerCase().contains(roughLocation)) {
					return tzi.first;
				}
			}
			if (!deepCopy.isEmpty()) {
				return deepCopy.get(0).first;
			}
			return count - 1;
		}

		public String getTimeZoneId(int position) {
			TimeZoneInfo tzi = getItem(position);
			return tzi.id;
		}
	}

	@Override
	protected void saveEdit() {
		// Checks run in the order zip, city, address. Each failure shows a toast, focuses the
		// field and opens the keyboard. Only when all three pass does the presenter continue.
		if (!isZipFilled()) {
			showInsertZipHint();
			return;
		}

		if (!isCityFilled()) {
			showCityError();
			return;
		}
		if (!isAddressFilled()) {
			showAddressError();
			return;
		}
		presenter.onContinue();
	}

	public void showAddressError() {
		Toast.makeText(this, R.string.jb_details_fill_address, Toast.LENGTH_SHORT).show();
		addressField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(addressField, InputMethodManager.SHOW_IMPLICIT);
	}

	public void showCityError() {
		Toast.makeText(this, R.string.jb_details_fill_city, Toast.LENGTH_SHORT).show();
		cityField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(cityField, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void showLoadingIndicator() {
		// A new dialog is created on each call, and hideLoadingIndicator dismisses the latest one.
		progressDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}


	@Override
	protected void onItemBound(Object details) {
		populateFields((Device) details);
	}

    @Override
    protected Device parseInput() {
        // Starts from a copy of the bound item, so any value not read from a field keeps the
        // item's value. focusView is set before each read, so it names the field being parsed if
        // an exception leaves this method, and it is cleared after the last field.
        Device device = new Device((Device) this.item);

        focusView = this.lastNameField;
        device.name = lastNameField.getText().toString().trim();

        focusView = this.firstNameField;
        device.deviceId = firstNameField.getText().toString().trim();

        focusView = this.addressField;
        device.address = addressField.getText().toString().trim();

        // Country precedence: the picked countryCode comes first. Otherwise a non-empty stored
        // code is kept. Otherwise the default locale's country is used.
        if (countryCode != null) {
            focusView = this.countryField;
            device.countryCode = countryCode;
        } else {
            if (((Device) this.item).countryCode == null || ((Device) this.item).countryCode.isEmpty()) {
                focusView = this.countryField;
                device.countryCode = Locale.getDefault().getCountry();
            }
        }

        focusView = this.cityField;
        device.city = cityField.getText().toString().trim();

        focusView = this.zipField;
        device.zip = zipField.getText().toString().trim();

        if (wireRatingField != null) {
            focusView = this.wireRatingField;
            // Non-numeric or empty text makes parseInt throw NumberFormatException. Values outside
            // 5 to 150 inclusive throw IllegalStateException with a message built from string
            // resources: 4 fails, while 5 and 150 pass.
            int rating = Integer.parseInt(wireRatingField.getText().toString().trim());

            if (rating < 5 || rating > 150) {
                throw new IllegalStateException(getString(R.string.jb_details_enter_amparage) + "5" + getString(R.string.jb_details_and) + "150");
            }

            device.ampsWireRating = rating;
        }

        focusView = this.timeZoneSpinner;

        if (timeZoneSpinner.getAdapter() instanceof com.renlario.juicebox.util.TimeZoneAdapter) {
            // The offset in milliseconds is divided down to whole hours and truncated, so 19800000
            // (+5:30) is stored as 5. With the other adapter, the zone id is stored instead.
            device.timeZone = ((com.renlario.juicebox.util.TimeZoneAdapter) timeZoneSpinner.getAdapter()).getOffsetAt(timeZoneSpinner.getSelectedItemPosition()) / (60 * 60 * 1000);
        } else if (timeZoneSpinner.getAdapter() instanceof TimeZoneInfoAdapter) {
            device.timeZoneId = ((TimeZoneInfoAdapter) timeZoneSpinner.getAdapter()).getTimeZoneId(timeZoneSpinner.getSelectedItemPosition());
        }

        focusView = null;

        if (box.supportsPhaseSelection()) {
            // Any state other than three_phase, including no checked button (-1), is saved as
            // single-phase.
            int selectedPhase = phasesSwitch.getCheckedRadioButtonId();
            if (selectedPhase == R.id.three_phase) {
                device.is3PhasePower = true;
            } else {
                device.is3PhasePower = false;
            }
        }
        return device;
    }

	private void logPhaseChange(Device settings) {
		// An event is posted only when the parsed phase differs from the bound item's.
		if (settings.is3PhasePower != ((Device) item).is3PhasePower){
			if (settings.is3PhasePower)
				EventBus.getInstance().post(new PhaseEvent("Box_three_phase"));
			else
				EventBus.getInstance().post(new PhaseEvent("Box_one_phase"));
		}
	}

	@Override
	protected boolean validateInput(Object details) {
		// Stores the parsed device on the box and always reports the input as valid.
		return persistDetails((Device) details);
	}

	protected void populateFields(Device settings) {

		firstNameField.setText(settings.deviceId);
		lastNameField.setText(settings.name);
		addressField.setText(settings.address);
		zipField.setText(settings.zip);
        // The country name is shown in the default language, written with the watcher removed.
        // City and country are written only when non-empty, so otherwise the existing text stays.
        if (settings.countryCode != null && settings.countryCode.length() > 0) {
            removeCountryWatcher();
            countryField.setText(new Locale(Locale.getDefault().getLanguage(), settings.countryCode).getDisplayCountry());
            addCountryWatcher();
        }
		if (settings.city != null && settings.city.length() > 0) {
			cityField.setText(settings.city);
		}
		if (wireRatingField != null) {
			wireRatingField.setText(String.valueOf(settings.ampsWireRating));
		}

		if (timeZoneSpinner.getAdapter() instanceof com.renlario.juicebox.util.TimeZoneAdapter) {
			com.renlario.juicebox.util.TimeZoneAdapter tzAdapter = (com.renlario.juicebox.util.TimeZoneAdapter) timeZoneSpinner.getAdapter();
			// Hours are turned into milliseconds for the lookup, so 2 becomes 7200000.
			timeZoneSpinner.setSelection(tzAdapter.findPositionForOffset((settings.timeZone * 60 * 60 * 1000)));
		}

		ViewGroup testModeGroup = (ViewGroup) findViewById(R.id.test_mode_group);
		// With the test menu enabled, the screen shows the server name ("<Unknown>" when none) and
		// the policy name. Tapping the policy opens PolicyActivity with request code 100.
		if (JuiceBoxApp.getAppSettings().isShowTestMenu()) {

			ServerApi api = box.getEnergyMeter();
			((TextView) findViewById(R.id.servername)).setText( api == null ? "<Unknown>" : api.getName() );
			
			TextView policyName = (TextView) findViewById(R.id.policy);
			policyName.setText(settings.policy.policyName);
			policyName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PolicyActivity.start(JuiceBoxDetailsActivity.this, settings.policy, 100);
				}
			});
			testModeGroup.setVisibility(View.VISIBLE);
		} else {
			testModeGroup.setVisibility(View.GONE);
		}

		// The radio group always ends with one button checked, which parseInput later reads.
		if (settings.is3PhasePower) {
			phasesSwitch.check(R.id.three_phase);
		} else {
			phasesSwitch.check(R.id.one_phase);
		}
	}

	/**
	 * A null host means nothing is launched. The extras "box.id" and "box.new" carry the box id
	 * and the setup flag.
	 */
	public static void launch(Activity host, String boxId, boolean isSetup, int request) {
		if (host == null)
			return;
		
		Intent intent = new Intent(host, JuiceBoxDetailsActivity.class);
		intent.putExtra("box.id", boxId);
		intent.putExtra("box.new", isSetup);
		
		host.startActivityForResult(intent, request);
	}

	@Override
	public void showTitle(String atomicString) {
		new ThemedDialogBuilder(this)
				.setMessage(R.string.eu_wire_rating_electrician_warning)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						presenter.onBoxNameChanged(atomicString);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.create()
				.show();
	}

	@Override
	public void onNewGarage() {
		ChooseCarActivity.start(this, box.getId());
	}

	/**
	 * Same extras as launch plus "insert_zip", but with no null check on host.
	 */
	public static void launchWithZip(Activity host, String boxId, boolean isSetup, boolean insert, int request) {
		Intent intent = new Intent(host, JuiceBoxDetailsActivity.class);
		intent.putExtra("box.id", boxId);
		intent.putExtra("box.new", isSetup);
		intent.putExtra("insert_zip", insert);
		host.startActivityForResult(intent, request);
	}

	@Override
	public boolean prepareMenu(Menu menu) {
		// Falls back to the base class's menu handling.
		return super.onCreateOptionsMenu(menu);
	}

	protected boolean persistDetails(Device settings) {
		box.setInfo(settings);
		logPhaseChange(settings);
		return true;
	}

	@Override
	public void showErrorMessage(String er) {

	}

	@Override
	public void showMessage(String message) {
		// The presenter's message text is written into the wire rating field.
		wireRatingField.setText(message);
	}

	@Override
	public void showError(Exception ex) {
		// Skipped while the activity is finishing. The dialog cannot be cancelled, and confirming
		// it closes the screen.
		if (this.isFinishing()) return;
		AlertDialogs.newAlertDialogWithListener(this,  getString(R.string.jb_details_cant_get_jb_info), ex.getMessage(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setCancelable(false).show();
	}

	@Override
	public void showSettings(Device settings) {
		// setItem is the base class's entry point for binding a newly loaded Device.
		setItem(settings);
	}

	@Override
	public void inflateMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit, menu);
	}

	@Override
	public void showBoxes(ArrayList<Charger> units) {
		GarageSelector selector = new GarageSelector(this, units, this);
		selector.showGarageDialog(this);
	}

	@Override
	public void onUpdate(Charger box, Device device) {
		// Forwards charger state changes to the presenter unchanged.
		presenter.onBoxUpdated(box, device);
	}

	public void setPresenter(JuiceBoxDetailsPresenter presenter) {
		this.presenter = presenter;
	}

	private class TimeZoneLoadTask extends CancellableTaskRunner<ServerApi, JSONArray> {

		@Override
		protected JSONArray runInBackground(ServerApi server) throws JuiceBoxException {
			if (server != null)
				return server.getTimeZones();
			// Without a server the task fails, so onTaskFinished takes its error path.
			throw new JuiceBoxException(1202, null, null);
		}

		@Override
		protected void onTaskFinished(ServerApi server, JSONArray response, Throwable ex) {
			// On failure, an alert appears and a failure placeholder replaces the loading entry.
			// Exceptions thrown while showing them are caught and only printed.
			if (ex != null) {
				try {
					AlertDialogs.newAlertDialog(JuiceBoxDetailsActivity.this, null, getString(R.string.jb_details_cant_load_time_zones) + ex.getLocalizedMessage()).show();
					addPlaceholderZone(getString(R.string.jb_details_failed_to_load_time_zones));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(JuiceBoxDetailsActivity.this);
				SharedPreferences.Editor editor = preferences.edit();
				// The raw JSON is cached under time_zone_key. Copying the actual version into the
				// saved version lets showChargeSettings use the cache next time. If no actual
				// version is stored, only the list is saved, and later visits keep fetching.
				editor.putString("time_zone_key", response.toString());
				try {
					editor.putString("saved_time_zone_version", preferences.getAll().get("actual_time_zone_version").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				editor.apply();

				// The list is shown straight from the response rather than re-read from the cache.
				setTimeZoneOptions(TimeZoneInfo.fromJsonArray(response));
			}
		}

		@Override
		protected void onIdle() {
		}

	}

	public void setTimeZoneOptions(TimeZoneInfo[] zones) {
		TimeZoneInfoAdapter tzAdapter = new TimeZoneInfoAdapter(this, zones);
		timeZoneSpinner.setAdapter(tzAdapter);
		// With zero or one entry, the spinner is disabled.
		timeZoneSpinner.setEnabled(zones.length > 1);

		// Preselection of time zones
		if (box != null && box.getCurrentUser() != null && box.getCurrentUser().timeZoneId != null && !box.getCurrentUser().timeZoneId.isEmpty() &&
				((box.getCurrentUser().countryCode != null && !box.getCurrentUser().countryCode.isEmpty()) || !box.getCurrentUser().timeZoneId.contains("Pacific Standard Time"))) {
			timeZoneSpinner.setSelection(tzAdapter.indexOfTimeZoneId(box.getCurrentUser().timeZoneId));
		} else {
			TimeZone deviceTimeZone = TimeZone.getDefault();
			timeZoneSpinner.setSelection(tzAdapter.indexOfTimeZone(deviceTimeZone));
		}
	}

	@Override
	public void reload() {
		// recreate rebuilds the activity, so onCreate runs again and builds a new presenter.
		recreate();
	}

	@Override
	public void finishView() {
		// Shows the car section, whose click handler calls presenter.onNewGarage.
		carSection.setVisibility(View.VISIBLE);
	}
}
