/*
 * Lets the user edit a charger's time-of-use charge schedule, with a weekday and a weekend window,
 * and pushes each change to the charger right away. onCreate builds the views, injects the
 * presenter through ScheduleComponent and hands the charger's stored schedule to
 * presenter.loadSchedule. The presenter calls back through the ScheduleView methods, and a
 * schedule to show ends up in bindSchedule. Each time view keeps its minute-of-day as a keyed tag.
 * Tapping a time opens a picker whose result is written back to that tag, and saveIfChanged
 * rebuilds the schedule from the tags and pushes it when it differs from the bound item. The
 * presenter holds the view only between onResume and onPause.
 */
package com.renlario.juicebox.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.juicebox.EditingActivity;
import com.renlario.juicebox.R;
import com.renlario.juicebox.binding.ScheduleBinding;
import com.renlario.juicebox.gray_out.GrayOutDataSource;
import com.renlario.juicebox.gray_out.GrayOutView;
import com.renlario.juicebox.juicebox_details.JuiceBoxDetailsActivity;
import com.renlario.juicebox.model.ChargeSchedule;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.ui.AlertDialogs;
import com.renlario.ui.ThemedDialogBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public class ScheduleActivity extends EditingActivity implements ScheduleView{

	/**
	 * Replaced by a new dialog on every showLoadingIndicator call, so hideLoadingIndicator can
	 * only dismiss the most recent one.
	 */
	private ProgressDialog progressDialog;
	ScheduleBinding binding;
	private CheckBox enableBox;
	private ViewGroup weekdayGroup;
	private ViewGroup weekendGroup;
	private TextView currentTimeView;
	private TextView stateDescriptionView;
	/**
	 * Used only as a key for setTag/getTag holding minutes on time views; the plain tags read by
	 * setRowsVisible are separate.
	 */
	private static int timeTagKey = R.id.enable_tou;
	private GrayOutDataSource grayOutProvider;
    private GrayOutView grayOutView;

	protected SchedulePresenter presenter;
	private boolean readyByMode;

	/**
	 * The charger id travels under the "box.id" extra, and the caller receives the result under
	 * requestCode.
	 */
	public static void launch(Activity activity, String chargerId, int requestCode) {
		Intent intent = new Intent(activity, ScheduleActivity.class);
		intent.putExtra("box.id", chargerId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected ChargeSchedule parseInput() throws Exception {

		// Starts from a schedule made from the bound item, so fields without a view keep their
		// values, and hidden time rows keep the window's values as readSelection's default.
		ChargeSchedule schedule = new ChargeSchedule((ChargeSchedule) item);

		schedule.custom = enableBox.isChecked();

		// Either call throws when a visible time has no selection, which aborts the whole parse.
		readGroup(weekdayGroup, schedule.weekday);
		readGroup(weekendGroup, schedule.weekend);

		return schedule;
	}

	private void bindGroup(ViewGroup group, ChargeSchedule.ScheduleWindow window) {
		setTimeText(group, R.id.tou_start, window.start);
		setTimeText(group, R.id.tou_stop, window.end);
		setTimeText(group, R.id.chargeby, window.carReadyBy);
		showAllowedInterval(group, window);
	}

	@Override
	protected void onItemBound(Object model) {

		bindSchedule((ChargeSchedule) model);
	}

	@Override
	public boolean isTouSwitchChecked(){
		// Reads binding.enableTo, a different switch from enableBox (binding.enableTou) checked by
		// isTouEnabled.
		return binding.enableTo.isChecked();
	}

	@Override
	public boolean isTouEnabled() {
		return enableBox.isChecked();
	}

	@Override
	public void refreshMenu() {
		invalidateOptionsMenu();
	}

	@Override
	protected boolean validateInput(Object model) {
		return saveSchedule((ChargeSchedule) model);
	}

	@Override
	public void setTouSwitch(boolean isChecked) {
		// The listener is removed first so this programmatic change does not call
		// presenter.showCurrentBoxTime; it is attached again after the change.
		binding.enableTo.setOnCheckedChangeListener(null);
		binding.enableTo.setChecked(isChecked);
		binding.enableTo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				presenter.showCurrentBoxTime(isChecked);
			}
		});
	}

	@Override
	public void setStateDescription(boolean isOn){
		final int resId = isOn ? R.string.tou_on_state_description : R.string.tou_off_state_description;
		stateDescriptionView.setText(getResources().getString(resId));
	}

	/**
	 * Returns true at once, before the push finishes. A failure is reported later: enableBox is
	 * unchecked, which runs its listener and so saveIfChanged with custom false, and the exception
	 * message is shown.
	 */
	protected boolean saveSchedule(ChargeSchedule schedule) {
		showLoadingIndicator();
		box.pushSchedule(schedule, new TaskResult.ResultCallback<Boolean>() {
			@Override
			public void onComplete(TaskResult<Boolean> result) {
				hideLoadingIndicator();
				// A null result only hides the loading indicator.
				if (result == null) {
					return;
				}
				if (result.getException() != null) {
					if (!isFinishing()) {
						enableBox.setChecked(false);
						AlertDialogs.newAlertDialog(ScheduleActivity.this, "", result.getException().getMessage()).show();
					}
				}
			}
		});
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The base class fills the menu; the save action is hidden because every change is pushed
		// as soon as it is made.
		boolean retValue = super.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.action_save);
		if (item != null) {
			item.setVisible(false);
		}

		return retValue;
	}

	@Override
	public void onPause() {
		super.onPause();
		presenter.dropView();
	}

	@Override
	public void onResume() {
		super.onResume();
		presenter.takeView(this);
	}

	@Override
	public void showLoadingIndicator() {
		if (!isFinishing()) {
			progressDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
			progressDialog.setMessage(getString(R.string.please_wait));
			progressDialog.setIndeterminate(true);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	@Override
	public void onResponse(Charger box, ChargeSchedule schedule) {
		// The schedule the charger returns goes through the presenter rather than straight to the
		// views.
		presenter.showSchedule(schedule);
	}

	@Override
	public void hideLoadingIndicator() {
		// Skips the dismiss once the activity is destroyed.
		if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a charger the screen cannot work, so it finishes before any view or presenter is
		// set up.
		if (box == null) {
			Toast.makeText(this, R.string.jb_details_cant_get_jb_info, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		binding = ScheduleBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		// Must run before presenter.showContent below, because it is what sets presenter.
		injectDependencies();

		getActionBar().setDisplayHomeAsUpEnabled(true);

		presenter.showContent();

		// Each group is kept in a field for later binding and reading, and gets its header text
		// and time-click handlers.
		ViewGroup weekdayGroup = binding.weekday.getRoot();
		this.weekdayGroup = weekdayGroup;
		setupGroup(weekdayGroup, R.string.schedule_header_weekday);

		ViewGroup weekendGroup = binding.weekend.getRoot();
		this.weekendGroup = weekendGroup;
		setupGroup(weekendGroup, R.string.schedule_header_weekend);

		currentTimeView = binding.touDeviceTime;
		stateDescriptionView = binding.touStateDescription;

		enableBox = binding.enableTou;
		// Every change to the check state saves, including the one bindSchedule makes when it
		// binds a schedule.
		enableBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveIfChanged();
			}
		});

		// The chargeby row of both groups shows only when the current user's charge policy is
		// READY_BY.
		final boolean readyByMode = this.box.getCurrentUser().policy.controlType == Device.ChargePolicy.ChargeControlType.READY_BY;
		this.readyByMode = readyByMode;
		//hide chargeBy row;
		if (readyByMode) {
			setRowVisibility("chargeby", true);
		} else {
			setRowVisibility("chargeby", false);
		}

		ChargeSchedule schedule = this.box.getSchedule();
		presenter.loadSchedule(schedule);

		grayOutView = binding.grayOutView;
		// grayOutView must be assigned first, because the provider takes it as its listener when
		// created.
		initGrayOutProvider();
		grayOutView.setProvider(grayOutProvider);
	}

	@Override
	protected void cancelEdit(){
		// Every change is already saved, so Up leaves as Back does. Without a schedule the base
		// back handler would come back here, so the base cancel finishes instead.
		if (item == null) {
			super.cancelEdit();
		} else {
			super.onBackPressed();
		}
	}

	private void initGrayOutProvider() {
		// The provider is created only once; data is set only when the charger, its current user
		// and the restrictions are all present.
		if(grayOutProvider == null){
			grayOutProvider = new GrayOutDataSource();
			grayOutProvider.setListener(grayOutView);
		}

		if(this.box != null
				&& this.box.getCurrentUser() != null
				&& this.box.getCurrentUser().getRestrictions() != null){
			grayOutProvider.setData(this.box.getCurrentUser().getRestrictions().getTou());
		}
	}

    /**
     * A hidden view returns defaultValue. Otherwise focusView is left on the view being read, so
     * after a missing selection it points at that view. A negative tag means nothing was chosen
     * and raises an exception carrying the prompt string.
     */
    private int readSelection(ViewGroup group, int tag, int defaultValue) throws Exception {
		TextView time = (TextView) group.findViewById(tag);
		if (time.getVisibility() != View.VISIBLE) {
			return defaultValue;
		}
		focusView = time;
		int minutes = (Integer) time.getTag(timeTagKey);
		if (minutes < 0) {
			throw new Exception(getString(R.string.schedule_made_selection));
		}

		return minutes;
	}

	private void readGroup(ViewGroup group, ChargeSchedule.ScheduleWindow window) throws Exception {
		window.start = readSelection(group, R.id.tou_start, window.start);
		window.end = readSelection(group, R.id.tou_stop, window.end);
		window.carReadyBy = readSelection(group, R.id.chargeby, window.carReadyBy);
	}

	protected void bindSchedule(ChargeSchedule schedule) {

		// Both groups are bound before the enable box changes, so a save fired by its listener
		// reads the new times.
		bindGroup(weekdayGroup, schedule.weekday);
		bindGroup(weekendGroup, schedule.weekend);

		// This can fire the enable box listener, so the groups are bound right before it.
		enableBox.setChecked(schedule.custom);
		showCurrentBoxTime(schedule.custom);
	}

	@Override
	public void showSchedule(ChargeSchedule schedule) {
		setItem(schedule);
	}

	private void setupGroup(ViewGroup group, int title) {
		TextView label = ((TextView) group.findViewById(R.id.header));
		label.setText(title);

		bindClick(group, R.id.tou_start);
		bindClick(group, R.id.tou_stop);
		bindClick(group, R.id.chargeby);
	}

	@Override
	public void showProjectError() {
		// Create the alert dialog
		AlertDialog.Builder dialogBuilder = new ThemedDialogBuilder(this);
		// Not cancelable: OK only closes it, and the other button opens the charger's details with
		// request code 503.
		dialogBuilder
				.setMessage(R.string.to_tariff_optimization_project_wasnt_created)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.setNegativeButton(R.string.action_box_info, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						JuiceBoxDetailsActivity.launch(ScheduleActivity.this, box.getId(), false, 503);
					}
				});

		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void showContent() {
		binding.layoutTariffOptimization.setVisibility(View.VISIBLE);
	}

	@Override
	public void showErrorMessage(String errorString) {
		// An error that contains any of these symbols and does not mention "Tariff Optimization"
		// is replaced by the generic text. For example "Error: /api failed" shows the generic
		// text, and "Server busy" is shown as it is.
		Pattern p = Pattern.compile("[$&+;=\\\\?@#|/<>^*()%]");
		if (!errorString.contains("Tariff Optimization") && p.matcher(errorString).find()) {
			AlertDialogs.newAlertDialog(this, "",
					getString(R.string.to_tariff_optimization_project_wasnt_created)).show();
		} else {
			AlertDialogs.newAlertDialog(ScheduleActivity.this, "", errorString).show();
		}
	}

	@Override
	public void hideChargeByAndHeader() {
		// Hides the chargeby and header rows in both groups.
		setRowVisibility("chargeby", false);
		setRowVisibility("header", false);
	}

	@Override
	public void showOnStateDescription() {
		stateDescriptionView.setText(getResources().getString(R.string.to_on_state_description));
	}

	/**
	 * Shows or hides the views of both schedule groups whose String tag is contained in {@code field}.
	 * @param field Text holding the tags of the rows to change. Example: "header"
	 * @param show Whether the matching views should be visible.
	 */
	@Override
	public void setRowVisibility(String field,  boolean show){
		setRowsVisible(weekdayGroup, field, show);
		setRowsVisible(weekendGroup, field, show);
	}

	private void setRowsVisible(ViewGroup group, String tag, boolean isVisible) {
		// Only direct children are scanned. A child matches when its String tag is a substring of
		// the field text, so "header chargeby" changes both rows.
		int state = isVisible ? View.VISIBLE : View.GONE;
		final int count = group.getChildCount();
		for(int i = 0; i < count; i++){
			View childAt = group.getChildAt(i);
			final Object viewTag = childAt.getTag();
			if(viewTag instanceof String && tag.contains((String) viewTag)){
				childAt.setVisibility(state);
			}
		}
	}

	/**
	 * Shared by all instances; formatMinutes sets only the hour, minute and second of the
	 * calendar, so its date stays as it was.
	 */
	private static DateFormat timeFormat = new SimpleDateFormat( "h:mm a");
	private static Calendar calendar = Calendar.getInstance();

	private void pickTime(ViewGroup weekday, int tag) {
		TextView time = (TextView) weekday.findViewById(tag);
		// The tag's current minutes open the picker, and the bound item's serverType picks the
		// minute step.
		final int minutes = (Integer) time.getTag(timeTagKey);
		ScheduleTimeDialogs.showTimePicker(ScheduleActivity.this, new ScheduleTimeDialogs.OnMinuteSetListener() {
			@Override
			public void onMinuteSet(int minutes) {
				// The tag and text are updated before the label and the save, because both read
				// the new minutes back from the views.
				setTimeText(weekday, tag, minutes);
				setTouTime(weekday, tag, minutes);

				invalidateOptionsMenu();
				saveIfChanged();
			}
		}, minutes, ((ChargeSchedule) item).serverType);
	}

	private void saveIfChanged() {
		// Pushes only when the views parse to a schedule that differs from the bound item, or when
		// no item is bound yet.
		ChargeSchedule schedule = (ChargeSchedule) readInput();
		if(schedule != null &&
				(item == null || !((ChargeSchedule)item).equals(schedule)))
		{
			saveSchedule(schedule);
		}
	}

	// Updates the allowed interval text of the group after its start or stop time changed
	private void setTouTime(ViewGroup weekday, int tag, int minutes) {
		// The whole input is read again, so the other end of the interval comes from the tags as
		// they stand now.
		ChargeSchedule schedule = (ChargeSchedule) readInput();

		if(weekday == null || weekdayGroup == null || schedule == null)
			return;

		// The weekday or weekend window is chosen by comparing view ids; a change to chargeby
		// leaves the interval label alone.
		boolean isWeekday = weekday.getId() == weekdayGroup.getId();
		ChargeSchedule.ScheduleWindow timeInterval = isWeekday ? schedule.weekday : schedule.weekend;

		switch (tag){
			case R.id.tou_start:
				showIntervalText(weekday, minutes, timeInterval.end);
				break;
			case R.id.tou_stop:
				showIntervalText(weekday, timeInterval.start, minutes);
				break;
		}
	}

	private void setTimeText(ViewGroup weekday, int tag, int minutes) {
		TextView time = (TextView) weekday.findViewById(tag);
		time.setTag(timeTagKey, minutes);
		time.setText(formatMinutes(minutes));
	}

	private void bindClick(final ViewGroup weekday, final int tag) {
		TextView time = (TextView) weekday.findViewById(tag);
		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickTime(weekday, tag);
			}
		});
	}

	private void showAllowedInterval(ViewGroup weekday, ChargeSchedule.ScheduleWindow timeInterval) {
		showIntervalText(weekday, timeInterval.start, timeInterval.end);
	}

	private void showIntervalText(ViewGroup weekday, int fromTime, int toTime) {
		TextView time = (TextView) weekday.findViewById(R.id.allowed_time_interval);

		// A stop before the start crosses midnight. For example, start 1320 (22:00) and stop 360
		// (6:00): 360 + 1440 = 1800, so the period is 480, giving 8 hours and 0 minutes.
		if(toTime < fromTime) toTime += 24 * 60;
		int period = toTime - fromTime;
		int hours = period / 60;
		int hoursLeft = period % 60;

		// The hour part is dropped when it is zero, but the minute part is always shown, so equal
		// start and stop give "0" followed by the minute unit.
		String hoursString = hours != 0 ? hours +
				getString(R.string.schedule_hour) : "";
		String hoursLeftString = hoursLeft +
				getString(R.string.schedule_minute);

		time.setText(String.format(getString(R.string.allowed_time_label),
				hoursString + hoursLeftString));
	}

	@Override
	public void showCurrentBoxTime(boolean checked) {
		if (box != null && checked && box.getState() != null) {
			currentTimeView.setVisibility(View.VISIBLE);
			// Turns the unit time in seconds into a minute of the day. For example, 90000 s is
			// 1500 min, and 1500 % 1440 = 60, shown as 1:00 AM.
			final int minutes = (int) (box.getState().unitTime / 60L) % 1440;
			String timeValue = formatMinutes(minutes);
			currentTimeView.setText(String.format(getString(R.string.current_box_time_str), timeValue));
		} else {
			currentTimeView.setVisibility(View.GONE);
		}
	}

	public static String formatMinutes(int minutes) {
		// The range includes 1440; hour 24 rolls a lenient Calendar to 0:00, shown as 12:00 AM.
		// Any value outside the range gives null.
		if (minutes >= 0 && minutes <= 1440) {
			calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
			calendar.set(Calendar.MINUTE, minutes % 60);
			calendar.set(Calendar.SECOND, 0);
			return timeFormat.format(calendar.getTime());
		}

		return null;
	}

	public void setPresenter(SchedulePresenter presenter) {
		this.presenter = presenter;
	}

	private void injectDependencies() {
		// The module carries this view and the charger, and inject stores the presenter built from
		// them in presenter.
		ScheduleComponent.ScheduleComponentBuilder builder = ScheduleComponent.builder();
		builder.setModule(new ScheduleModule(this, box));
		ScheduleActivityInjector scheduleComponent = builder.build();
		scheduleComponent.inject(this);
	}
}
