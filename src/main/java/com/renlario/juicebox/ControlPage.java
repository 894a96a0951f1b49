/*
 * Shows one charger's charging controls and keeps them in step with the charger. The controls are
 * a charging dial, a ready-by time seek bar, a now/by/scheduled segmented control and, on legacy
 * servers, a tariff override switch. setJuiceBoxState copies each status update into these views.
 * User changes are built into BoxSettings and sent through setOverride to juiceBox.applySettings.
 * After a user change, overrideActive and lastUserInputMillis hold back incoming states for 7
 * seconds or until a ping wait finishes, and dialogShowing holds them back while a confirm dialog
 * is open. onFinishInflate binds the views and must run before setJuiceBoxInfo or
 * setJuiceBoxState, and setJuiceBox must supply a charger before states or user input arrive.
 */
package com.renlario.juicebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.renlario.juicebox.gray_out.GrayOutDataSource;
import com.renlario.juicebox.gray_out.GrayOutView;
import com.renlario.juicebox.model.BoxSettings;
import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.ChargeSchedule;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.model.PingWaiter;
import com.renlario.juicebox.schedule.ScheduleTimeDialogs;
import com.renlario.juicebox.util.CarSelectionView;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.juicebox.util.UnitSystem;
import com.renlario.ui.AlertDialogs;
import com.renlario.ui.CircularProgressBar;
import com.renlario.ui.ThemedDialogBuilder;
import com.renlario.views.SegmentedControl;
import com.renlario.views.StateChangeListener;

import java.util.Date;

/**
 * Acts as the CONTROL facility page and listens to the charger's EV-details ping waiter to learn
 * when a sent change has been answered.
 */
public class ControlPage extends RelativeLayout implements FacilityView, PingWaiter.PingListener {

	//Time step interval in seconds
	private static int STEP_SECONDS = 900;

	/**
	 * Charger being controlled; setJuiceBox moves this page's ping listener when it is replaced.
	 */
	private Charger juiceBox;

	private Context context;

	private View unpluggedView;
	/**
	 * Charge state from the last applied status.
	 */
	private BoxStatus.ChargeState chargerState;
	/**
	 * State the unplugged message was last built for, so the text is only rebuilt when the state
	 * changes.
	 */
	private BoxStatus.ChargeState lastChargerState;

	private CarSelectionView stateRefresher;

	private CircularProgressBar progressBar;
	private ChargingProgressDial dial;
	private Switch overrideSwitch;
	private TextView timeLabel;
	private TextView targetTimeText;
	private SeekBar timeSeekBar;
    private SegmentedControl autoControl;
	//True if the thumb is being dragged and won't be affected
	// by an incoming update from the server
	private boolean trackingTouch;
	/**
	 * energyAtPlugin from the last applied status; applyDialPart compares the start knob against
	 * it to avoid resending an unchanged start value.
	 */
	private double lastKwh = 0;

	//Unit time rounded down to a multiple of STEP_SECONDS;
	// the timeSeekBar offset is measured from it.
	private long baseTime;

	//Unit time reported with the last state update.
	private long targetTime;

	//System time when the unit time was last updated.
	private long lastUpdateMillis;

	/**
	 * Rounds the device clock down to a STEP_SECONDS boundary, for example 1000 s becomes 1000 /
	 * 900 = 1, times 900 = 900 s.
	 */
	private long getBaseTime() {
		long baseTime = getCurrentTime();
		baseTime = baseTime / STEP_SECONDS;
		baseTime *= STEP_SECONDS;
		return baseTime;
	}

	private long getCurrentTime() {
		// Epoch seconds from the device clock, with the millisecond remainder dropped.
		long currentTime = new Date().getTime() / 1000;
		return currentTime;
	}	

	/**
	 * True for legacy servers; in that mode the tariff switch is shown and the time controls are
	 * hidden.
	 */
	private boolean touMode;

	/**
	 * Set by any user change; while set, canApplyState rejects states for 7 seconds after
	 * lastUserInputMillis, and a FINISHED ping wait clears it.
	 */
	private boolean overrideActive = false;
	/**
	 * True while a confirm dialog is open; canApplyState rejects every state meanwhile.
	 */
	private boolean dialogShowing = false;

	private long lastUserInputMillis = 0;

	public ControlPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public Facility getFacility() {
		return Facility.CONTROL;
	}

	public void getJuiceBoxSchedule(final TaskResult.ResultCallback<ChargeSchedule> onSchedule){
		// If we don't already have a schedule, we need to wait for it. The fetch completes on this
		// UI thread, so it is not waited for here: onSchedule gets its result.
		if(juiceBox.getSchedule()!=null){
			// Wraps the cached schedule in a completed TaskResult, so the callback sees the same
			// shape as after a fetch.
			TaskResult<ChargeSchedule> known = new TaskResult<>();
			known.setResult(juiceBox.getSchedule(), null);
			onSchedule.onComplete(known);
			return;
		}

		// A failed result only shows an alert; onSchedule gets the (null) value either way.
		juiceBox.fetchSchedule(result -> {
				// A null TaskResult returns without calling onSchedule.
				if(result == null){
					return;
				}

				if(result.getException() != null){
					AlertDialogs.newAlertDialog(context, null, result.getException().getMessage()).show();
				}
				onSchedule.onComplete(result);
		});
	}

	@Override
	public boolean hasFacility(Facility facility) {
		return facility == Facility.CONTROL;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		dial = (ChargingProgressDial) findViewById(R.id.dial);
		dial.setListener(dialListener);

		if(!this.isInEditMode()) {
			// The stored dial preference is only used at run time, not in the layout editor
			// preview.
			dial.setPreferenceKey("ChargingProgressDial.v1");
		}

		// The cast needs an Activity context, or it throws ClassCastException. Picking another car
		// counts as user input, so states are held back for 7 seconds.
		stateRefresher = new CarSelectionView((Activity)this.getContext(), this);
		stateRefresher.setOnCarChangedListener(new Runnable() {
			@Override
			public void run() {
				lastUserInputMillis = System.currentTimeMillis();
				overrideActive = true;
			}
		});


		progressBar = (CircularProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(INVISIBLE);
		targetTimeText = (TextView) findViewById(R.id.time_target);
		timeSeekBar = (SeekBar) findViewById(R.id.time_seekbar);

		// 192 steps of 900 s give 172800 s, which is a 48-hour range from baseTime and matches the
		// 2-day split in updateSegment.
		timeSeekBar.setMax(192);

		timeSeekBar.setOnSeekBarChangeListener(seekBarListener);

		overrideSwitch = (Switch) findViewById(R.id.override_tou);
		overrideSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the switch's new checked state as the tariff setting, with no completion
				// callback.
				juiceBox.setTariffEnabled(overrideSwitch.isChecked(), null);
			}
		});

		timeLabel = (TextView) findViewById(R.id.time_label);

		// Blocks touches on the timeSeekBar while the time controls are locked
		timeSeekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so the thumb cannot move while the controls
				// are dimmed.
				return timeControlsLocked;
			}
		});

		BaseActivity.applyTheme(overrideSwitch);

		autoControl = (SegmentedControl) findViewById(R.id.auto);
		autoControl.setStateChangeListener(new StateChangeListener() {

			@Override
			public void onLeftSelected() {

				// "Now" charges at once, without asking, only when the charger is idle and there
				// is no schedule or the schedule does not allow charging; otherwise
				// confirmChargeNow asks first.
				getJuiceBoxSchedule(result -> {
				if (!juiceBox.isCharging()
                    && (result.getValue()==null || !result.getValue().allowsCharging(juiceBox))){
                    chargeNow();
                }
                else{
                    confirmChargeNow();
                }
				});
			}

			@Override
			public void onRightSelected() {
				// Aims one year (31,536,000 s) past the unit time. Progress 35040 is clamped by
				// SeekBar to its max of 192, and the resulting label update is then replaced by
				// "-".
				int targetSeconds = (int) targetTime + 3600 * 24 * 365;
				int seekBarMax = 3600 * 24 * 365 / STEP_SECONDS;
				timeSeekBar.setProgress(seekBarMax);

				BoxSettings settings = buildOverride();
				settings.setCurrent(targetSeconds);
				setOverride(settings);

				targetTimeText.setText("-");
				setTimeControlsAlpha(false);
			}

			@Override
			public void onCentralSelected() {
				// The listener is detached, so this programmatic reset to 0 does not run seekTo.
				// Target 0 is what setJuiceBoxState and updateSegment treat as the central,
				// default case.
				timeSeekBar.setOnSeekBarChangeListener(null);
				timeSeekBar.setProgress(0);
				timeSeekBar.setOnSeekBarChangeListener(seekBarListener);

				BoxSettings settings = buildOverride();
				settings.setCurrent(0);
				setOverride(settings);

				updateTimeLabel(0);
				setTimeControlsAlpha(true);
			}


		});

		unpluggedView = findViewById(R.id.unplugged);

		// Both layouts are shown only in the layout editor; setJuiceBoxInfo picks one at run time.
		setViewVisible(R.id.override_layout, isInEditMode());
		setViewVisible(R.id.time_layout, isInEditMode());

		grayOutView = (GrayOutView) findViewById(R.id.gray_out_view);
		// juiceBox may still be null here, so this mainly creates the data source and links it to
		// grayOutView before it becomes the view's provider.
		refreshGrayOut();

		grayOutView.setProvider(grayOutController);
	}

	@Override
	public void setVisibility(float v) {

	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setManager(FacilityListener manager) {
	}

	@Override
	public void setJuiceBox(Charger juiceBox) {
		// Returns early for the same charger, so the listener is not added twice.
		if(this.juiceBox == juiceBox) {
			return;
		}

		if(this.juiceBox != null) {
			this.juiceBox.getEvDetails().removeListener(this);
		}

		this.juiceBox = juiceBox;

		if(this.juiceBox != null) {
			this.juiceBox.getEvDetails().addListener(this);
		}

		refreshGrayOut();
	}

    @Override
    public void setJuiceBoxInfo(Device device) {
        timeLabel.setText(String.format("%s:", device.policy.controlType.label));

        // Range per kW is converted to the user's distance unit so the dial can show range as well
        // as energy.
        dial.setRangePerKw(UnitSystem.forContext(this.getContext().getApplicationContext()).convertDistance(device.getSelectedCarRatio()));
        dial.setRangeUnitName(UnitSystem.forContext(this.getContext().getApplicationContext()).getLongDistanceUnit());
        dial.setMaxEnergy(device.getSelectedCarRate());

        touMode = device.isLegacyServer();

		// Legacy servers get the tariff switch; the others get the ready-by time controls.
		setViewVisible(R.id.override_layout, touMode);
		setViewVisible(R.id.time_layout, !touMode);

        stateRefresher.bindCar(device, juiceBox);
    }

	@Override
	public void setJuiceBoxState(BoxStatus boxStatus) {

		// States are dropped, not queued, while a dialog is open or a recent user change is
		// pending.
		if (!canApplyState())
			return;

        // updateDial runs before chargerState is replaced, so its limit check sees the previous
        // status's state.
        updateDial(boxStatus);

        chargerState = boxStatus.state;

        lastKwh = boxStatus.energyAtPlugin;
		if (touMode) {
			// The switch appears only when an override is on or a schedule is active.
			if (boxStatus.override || boxStatus.isScheduleActive()) {
				overrideSwitch.setChecked(boxStatus.override);
				overrideSwitch.setVisibility(View.VISIBLE);
			} else {
				overrideSwitch.setVisibility(View.INVISIBLE);
			}
		}
		else {
			// baseTime is the unit time rounded down to a step. For example, unit time 1000 and
			// target 2800 give base 900 and progress (2800 - 900) / 900 = 2, so the label shows
			// 900 + 2 * 900 = 2700.
			targetTime = boxStatus.unitTime;
			baseTime = targetTime / STEP_SECONDS;
			baseTime *= STEP_SECONDS;
			lastUpdateMillis = System.currentTimeMillis();
			// While a drag is in progress, the thumb is left where the user holds it.
			if (!trackingTouch)
			{
				int seekbarValue = (int) ((boxStatus.targetTime - baseTime) / STEP_SECONDS);
				timeSeekBar.setProgress(seekbarValue);
			}
			if (boxStatus.targetTime == 0)
				updateTimeLabel(0);
			else
				seekTo(timeSeekBar.getProgress(), false);

			updateSegment(boxStatus.unitTime, boxStatus.targetTime);
		}

		if (!boxStatus.isPluggedIn()) {
			// The message text is only replaced when the state has changed since it was last set.
			if (lastChargerState != chargerState) {
				lastChargerState = chargerState;

				String msg;

				if (chargerState == BoxStatus.ChargeState.DISCONNECT)
					msg = getContext().getString(R.string.control_page_offline_state);
				else
					msg = getContext().getString(R.string.control_page_not_plugged_state);
				((TextView) unpluggedView).setText(msg);
			}

			unpluggedView.setVisibility(View.VISIBLE);

			autoControl.setVisibility(View.INVISIBLE);

			setTimeControlsVisibility(false);
		}
		else {
			setTimeControlsVisibility(true);

			autoControl.setVisibility(View.VISIBLE);
			unpluggedView.setVisibility(View.INVISIBLE);

			// The time controls are usable only in the central (ready-by) segment; in the other
			// two segments they are dimmed and locked.
			if (autoControl.getCurrentState() == SegmentedControl.SegmentState.CENTRAL) {
				setTimeControlsAlpha(true);
			}else
			{
				setTimeControlsAlpha(false);
			}
		}

	}



	@Override
	public void onStateChanged(Charger juiceBox, PingWaiter pingWaiter) {

	}

	@Override
	public void onWaitStateChanged(Charger juiceBox, PingWaiter.WaitState state, int sequence) {
		switch(state) {
			case FINISHED:
				// The sent change has been answered, so the next state is applied at once instead
				// of after 7 seconds.
				overrideActive = false;
			break;
			default:
			break;
		}
	}


	/**
	 * Set by setTimeControlsAlpha and read by the seek bar's touch listener.
	 */
	private boolean timeControlsLocked;

	/**
	 * For example, a user change at t followed by a state at t + 5000 ms is rejected, while one at
	 * t + 8000 ms is applied.
	 */
	private boolean canApplyState() {
		if (dialogShowing) {
			return false;
		}

		return !overrideActive || System.currentTimeMillis() - lastUserInputMillis > 7000;

	}

	/**
	 * The dialog cannot be cancelled, so only its two buttons end it, and each of them clears
	 * dialogShowing.
	 */
	private void confirmChargeNow() {

		AlertDialog.Builder builder = new ThemedDialogBuilder(context);
		builder.setCancelable(false);
		builder.setMessage(context.getString(R.string.electricity_costs_may_be_higher_now_do_you_want_to_charge_now))
			.setCancelable(false)
			.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					chargeNow();
					dialogShowing = false;
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					dialogShowing = false;
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
		dialogShowing = true;

	}

	private GrayOutView grayOutView;
	private GrayOutDataSource grayOutController;

	/**
	 * Creates the data source once. Restriction data is set only when the charger's current user
	 * has restrictions; otherwise the previous data stays.
	 */
	private void refreshGrayOut() {
		if (grayOutController == null){
			grayOutController = new GrayOutDataSource();
			grayOutController.setListener(grayOutView);
		}

		if (juiceBox != null && juiceBox.getCurrentUser() != null && juiceBox.getCurrentUser().getRestrictions() != null)
			grayOutController.setData(juiceBox.getCurrentUser().getRestrictions().getOverride());
	}

	private void chargeNow() {
		// Puts the target 1200 s before the unit time, so updateSegment later sees a past target
		// and selects LEFT. -1200 / 900 truncates to -1, which SeekBar clamps to 0.
		int targetSeconds = (int) targetTime - 1200;
		int seekBarMax = -1200 / STEP_SECONDS;
		timeSeekBar.setProgress(seekBarMax);

		BoxSettings settings = buildOverride();
		settings.setCurrent(targetSeconds);
		setOverride(settings);

		setTimeControlsAlpha(false);
	}

	
	   /**
	    * The page_control layout's root must be a ControlPage, or the cast fails. It is inflated
	    * without a parent.
	    */
	   public static ControlPage create(Context ctx) {
	        LayoutInflater ltInflater = LayoutInflater.from(ctx);

        	return (ControlPage) ltInflater.inflate(R.layout.page_control, null);
	    }

    private void setViewVisible(int viewId, boolean isVisible) {
        findViewById(viewId).setVisibility(isVisible ? VISIBLE : GONE);
    }

	/**
	 * Marks the user change before sending, so states already on their way are held back.
	 */
	private void setOverride(BoxSettings settings) {

		overrideActive = true;
		lastUserInputMillis = System.currentTimeMillis();

		juiceBox.applySettings(settings);
	}


	/**
	 * Start energy and energy to add are sent in Wh, truncated. For example, start 2.5 kWh and
	 * limit 10 kWh give seconds 2500 and timeout 7500.
	 */
	private BoxSettings buildOverride() {
		BoxSettings settings = new BoxSettings();
		settings.setSeconds((int) (getKwhAtStart() * 1000));
		settings.setTimeout((int) (getLimitKwh() * 1000));
		return settings;
	}

	/**
	 * Energy still to add: the limit knob's value minus the start knob's value.
	 */
	private double getLimitKwh() {
		return dial.getLimitPart().getValue() - getKwhAtStart();
	}

	private double getKwhAtStart() {
		return dial.getStartPart().getValue();
	}

	private void setTimeControlsVisibility(boolean makeVisibile) {
		if (makeVisibile) {
			timeLabel.setVisibility(View.VISIBLE);
			timeSeekBar.setVisibility(View.VISIBLE);
			targetTimeText.setVisibility(View.VISIBLE);
		}
		else{

			// GONE rather than INVISIBLE, so the layout gives up their space.
			timeSeekBar.setVisibility(View.GONE);
			targetTimeText.setVisibility(View.GONE);
			timeLabel.setVisibility(View.GONE);

		}


	}

	/**
	 * Dims the controls to 0.3 alpha and locks seek bar touches; full alpha unlocks them.
	 */
	private void setTimeControlsAlpha(boolean enabled) {
		if (!enabled) {
			timeLabel.setAlpha(0.3f);
			timeSeekBar.setAlpha(0.3f);
			timeControlsLocked = true;
			targetTimeText.setAlpha(0.3f);
		}
		else{
			timeLabel.setAlpha(1.0f);
			timeSeekBar.setAlpha(1.0f);
			timeControlsLocked = false;
			targetTimeText.setAlpha(1.0f);
		}

	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {



		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Runs for user and programmatic changes alike, and only refreshes the label; nothing
			// is sent until the drag ends.
			seekTo(progress, false);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			trackingTouch = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			trackingTouch = false;
			// Commits on release, so each drag sends one settings change.
			seekTo(seekBar.getProgress(), true);
		}
	};


	private void seekTo(int progress, boolean commit) {
		// For example, base 900 and progress 4 give 900 + 4 * 900 = 4500.
		long seekTime = baseTime + progress * STEP_SECONDS;
		updateTimeLabel(seekTime);
		if (commit)
			commitTime(seekTime);
	}

	private void updateTimeLabel(long target) {
		// Estimates the unit's current time as the last reported unit time plus the seconds
		// elapsed since then, so a label built 30 s later uses targetTime + 30.
		long ticks = (System.currentTimeMillis() - lastUpdateMillis) / 1000;
		long currentTimestamp = targetTime + ticks;
		String strTime = ScheduleTimeDialogs.formatReadyBy(target, currentTimestamp);
		targetTimeText.setText(strTime);
	}

	// Sets the display for the now, by, and scheduled display.
	private void updateSegment(long unitTime, long targetTime) {
		// A nonzero target at or before the unit time means "now".
		if (targetTime <= unitTime && targetTime != 0) {
			autoControl.setCurrentState(SegmentedControl.SegmentState.LEFT);
			return;
		}
		long diff = targetTime - unitTime;

		// Below 2 days (172800 s), or no target, selects the central segment; above 2 days selects
		// the scheduled segment. A difference of exactly 172800 s passes neither test and reaches
		// the final LEFT.
		if (diff < 3600 * 24 * 2 || targetTime == 0) {
			autoControl.setCurrentState(SegmentedControl.SegmentState.CENTRAL);
			return;
		}

		if (diff > 3600 * 24 * 2)
		{
			autoControl.setCurrentState(SegmentedControl.SegmentState.RIGHT);
			targetTimeText.setText("-");

			return;
		}

		autoControl.setCurrentState(SegmentedControl.SegmentState.LEFT);
	}

	private void commitTime(long time) {
		if(juiceBox == null) {
			return;
		}

		// A time equal to the state's default target is sent as 0.
		if (time == juiceBox.getState().defaultTargetTime)
			time = 0;

		BoxSettings settings = buildOverride();
		settings.setCurrent((int) time);
		setOverride(settings);
	}

	private ChargingProgressDial.DialListener dialListener = new ChargingProgressDial.DialListener() {
		@Override
		public void onPressedChanged(ChargingProgressDial.DialPart part, boolean pressed) {

		}

		@Override
		public void onAngleChanged(ChargingProgressDial.DialPart part, float angle) {
		}

		@Override
		public boolean canDrag(ChargingProgressDial.DialPart part) {
			// Only the start, charged and limit parts can be dragged; other dial parts cannot.
			return part == dial.getStartPart() || part == dial.getChargedPart() || part == dial.getLimitPart();
		}

		@Override
		public void onValueSelected(ChargingProgressDial.DialPart part, boolean pressed, String value) {

            // A limit change waits for the confirmLimit dialog; other parts are applied as soon as
            // they are released.
            if(part != ControlPage.this.dial.getLimitPart()){
                applyDialPart(part);
            } else {
                confirmLimit(value, part);
            }

		}
	};

    public void updateDial(BoxStatus boxStatus) {
        // For example, energyToAdd 3 and energyAtPlugin 12 put the limit at 15 kWh; a sum of 0
        // puts it at the full scale.
        final double chargeEnd = boxStatus.energyToAdd + boxStatus.energyAtPlugin;

        dial.setState(toDialState(boxStatus));

        if (chargeEnd != 0) {
            dial.getLimitPart().setValue(chargeEnd);
        } else {
            dial.getLimitPart().setFraction(1.0f);
        }

        // When the charger's stored limit is below 0.95 and the previous state was neither
        // charging nor plugged, the stored fraction is put on the dial and sent. A null state on
        // the first update skips this.
        if (juiceBox.getCurrentLimit() < 0.95
            && chargerState != null
            && chargerState != BoxStatus.ChargeState.CHARGING
            && chargerState != BoxStatus.ChargeState.PLUGGED) {

            dial.getLimitPart().setFraction(juiceBox.getCurrentLimit());
            applyDialPart(dial.getLimitPart());
        }

        dial.getStartPart().setValue(boxStatus.energyAtPlugin);

        dial.getChargedPart().setValue(boxStatus.energyStats.energy);

        // The minimum marker is shown only for a user with an effective, nonzero minimal charge;
        // otherwise it is hidden and reset to 0.
        if(juiceBox.getCurrentUser() != null
                && juiceBox.getCurrentUser().hasEffectiveMinimalCharge()
                && juiceBox.getCurrentUser().getMinimalCharge() != 0.0) {

            dial.getMinimumPart().setVisible(true);

            dial.getMinimumPart().setValue(
                juiceBox.getCurrentUser()
                        .getMinimalCharge());
        }
        else {
            dial.getMinimumPart().setVisible(false);

            dial.getMinimumPart().setValue(0.0);
        }
    }

    /**
     * Any state other than STANDBY, PLUGGED or CHARGING maps to null.
     */
    private static ChargingProgressDial.DialState toDialState(BoxStatus boxStatus) {
        switch(boxStatus.state) {
        case STANDBY:
            return ChargingProgressDial.DialState.STANDBY;

        case PLUGGED:
            return ChargingProgressDial.DialState.PLUGGED_IN;

        case CHARGING:
            return ChargingProgressDial.DialState.CHARGING;
        }

        return null;
    }

    private void confirmLimit(final String limit, final ChargingProgressDial.DialPart part) {
        // Set before showing, so states arriving while the dialog opens cannot move the knob.
        dialogShowing = true;

        AlertDialog.Builder builder = new ThemedDialogBuilder(context);
        builder.setCancelable(false);
        builder.setMessage(context.getString(R.string.permanently_set_charging_limit_to_text, limit))
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialogShowing = false;
                    applyDialPart(part);
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialogShowing = false;

                    // Cancel reapplies the charger's cached state to move the knob back.
                    if(juiceBox != null && juiceBox.getState() != null) {
                        setJuiceBoxState(juiceBox.getState());
                    }
                }
            });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Sends settings only when the start knob differs from lastKwh or the part is the limit. A
     * limit change is also saved on the charger through setSavedEnergy.
     */
    private void applyDialPart(ChargingProgressDial.DialPart part) {

        if (part != dial.getStartPart() && part != dial.getChargedPart() && part != dial.getLimitPart())
            return;

        final double kwhAtStart = getKwhAtStart();
        final double limitKwh = getLimitKwh();
        if (kwhAtStart != lastKwh || part == dial.getLimitPart()) {
            // Create BoxSettings object
            BoxSettings settings = new BoxSettings();
            settings.setSeconds((int) (kwhAtStart * 1000));
            settings.setTimeout((int) (limitKwh * 1000));
            setOverride(settings);

            if(part == dial.getLimitPart()){
                juiceBox.setSavedEnergy(dial.getLimitPart().getLimitValue());
            }
        }
    }
}
