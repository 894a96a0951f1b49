/*
 * Hosts a circular charger dial that shows a current value, a target value, a status label, a
 * units toggle and a lock icon over stacked DialView layers. Touches are routed through an input
 * map whose pixel colors choose tap, repeating-press or drag handlers. Target changes come back
 * through the layer callbacks, which rewrite the value texts and notify the DialListener. State,
 * units and target-control flags are combined by the update methods into layer visibility, the
 * state icon, text colors and lock visibility. Both constructors run initDial before anything
 * else, and only the attribute constructor creates layers.
 */
package com.renlario.juicebox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renlario.ui.AspectSquareLayout;
import com.renlario.ui.AutoFitTextView;
import com.renlario.ui.DialView;
import com.renlario.ui.TouchGestureHandler.RepeatingPressListener;
import com.renlario.ui.TouchGestureHandler.TapListener;
import com.renlario.ui.TouchGestureHandler.TouchListener;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("nls")
public class JuiceBoxDial extends DialView implements DialView.DialTouchListener, DialView.DialLayerListener {
	/**
	 * Callbacks to the owner. onTargetChanged passes userRequested as false for live position
	 * changes and true only for committed releases.
	 */
	public interface DialListener {
		void onTargetChanged(int amps, boolean userRequested);
		void onUnitsToggled(Units nextUnits);
		void onLockRequested();
	}
	/**
	 * The label of each constant underlines its own unit and grays the other, so the toggle always
	 * shows both with the active one marked.
	 */
	public enum Units {
		AMPS(
			wrapUnderline(BaseJuiceBoxApp.getInstance().getString(R.string.units_ampere))
			+ wrapGrayFont(" \u2502 "
					+ BaseJuiceBoxApp.getInstance().getResources().getString(R.string.charging_rate_metric))
		),
		KW(
			wrapGrayFont(BaseJuiceBoxApp.getInstance().getString(R.string.units_ampere) + " \u2502 ")
			+ wrapUnderline(BaseJuiceBoxApp.getInstance().getResources().getString(R.string.charging_rate_metric))
		);
		
		public final CharSequence label;
		/**
		 * Created lazily on the first KW format call and then kept on the enum constant, so every
		 * dial shares it.
		 */
		private NumberFormat numberFormat;
		@SuppressWarnings("deprecation")
		Units(String label) {
			this.label = Html.fromHtml(label);
		}
		
		/**
		 * Cycles through the constants in declaration order and wraps around at the end, so AMPS
		 * goes to KW and KW goes back to AMPS.
		 */
		public Units next() {
			final Units[] values = values();
			int i = 0;
			while (values[i]!=this) i++;
			if (++i == values.length) i = 0;
			return values[i];
		}
		public String format(int value) {
			switch (this) {
				case AMPS:
					return String.valueOf(value);
				case KW:
					// Divides by 1000 and shows one fixed fraction digit in the default locale.
					// For example, 7680 becomes 7.68, which prints as "7.7".
					final double valueKW = (double) value / 1000;
					// Values of 100000 or more skip the fractional form and print as the raw
					// integer.
					if (valueKW >= 100) return String.valueOf(value);
					if (numberFormat==null) {
						
						numberFormat = NumberFormat.getNumberInstance();
						numberFormat.setMaximumFractionDigits(1);
						numberFormat.setMinimumFractionDigits(1);
					}
					return numberFormat.format(valueKW);
				default:
					throw new RuntimeException("Not implemented");
			}
		}
	}
	
	public enum State {
		/**
		 * The second argument is a styleable index and not a drawable id; readAttributes resolves
		 * it to a resource id.
		 */
		UNKNOWN("", R.styleable.JuiceBoxDial_stateUnknownDrawable),
		OFFLINE("OFFLINE", R.styleable.JuiceBoxDial_stateOfflineDrawable),
		STANDBY("STANDBY", R.styleable.JuiceBoxDial_stateStandbyDrawable),
		PLUGGEDIN("PLUGGED-IN", R.styleable.JuiceBoxDial_statePluggedDrawable),
		CHARGING("CHARGING", R.styleable.JuiceBoxDial_stateChargingDrawable),
		ERROR("PROBLEM", R.styleable.JuiceBoxDial_stateErrorDrawable),
		INPUT("INPUT", R.styleable.JuiceBoxDial_stateInputDrawable);

		public final String label;
		public final int drawableId;
		private State(String label, int drawableId) {
			this.label = label;
			this.drawableId = drawableId;
		} 
		
		private boolean isCharging() {
			return this==CHARGING;
		}
		private boolean isKnown() {
			return this!=UNKNOWN;
		}
	}
	

	
	/**
	 * The target text takes this color when target control is disabled and the dial is on hold
	 * (see updateControls).
	 */
	final private int activeTargetColor = 0xff777777;
	/**
	 * Slot 0 holds the drawable used without target controls and slot 1 the one used with them;
	 * pickNonZero chooses between the two.
	 */
	final private int[] scaleLayerIds = new int[] {0,0};
	final private int[] topmostLayerIds = new int[] {0,0};
	private Units units = Units.AMPS;
	private State state = State.OFFLINE;
	private boolean online, targetControlEnabled, showLock;
	private DialTextView currentText, targetText, statusText, unitsText;
	private ImageView lockIcon;
	private DialLayer currentLayer, targetLayer, scaleLayer, topmostLayer, stateIconLayer;
	/**
	 * Holds only the states whose attribute named a drawable, so a lookup returns null for any
	 * state left unset.
	 */
	private Map<State,Integer> stateDrawableIds = new HashMap<State,Integer>();
	private int onHoldDrawableId, targetColor;
	
	private DialListener dialListener;
	
	public JuiceBoxDial(Context context, AttributeSet attributes) {
		super(context, attributes);
		// initDial must run first: readAttributes colors the text views it creates and then calls
		// refresh. The context-only constructor creates no layers, so layer lookups guard against
		// null.
		initDial();
		readAttributes(attributes);
	}
	public JuiceBoxDial(Context context) {
		super(context);
		initDial();
	}
	
	private static final String wrapUnderline(String text) {
		return "<u>" + text + "</u>";
	}
	
	private static final String wrapGrayFont(String text) {
		return "<font color='#667380'>" + text + "</font>";
	}
	
	private void initDial() {
		// The dial's own setListener takes a DialListener, which this class does not implement, so
		// this call resolves to the base DialView overload and registers the dial with it.
		setListener(this);
		
		// Status text.
		addView(currentText = new DialTextView(getContext(), "PTS55F.ttf"));
		addView(targetText = new DialTextView(getContext(), "PTS55F.ttf"));
		addView(statusText = new DialTextView(getContext(), NO_FONT_NAME));
		addView(unitsText = new DialTextView(getContext(), NO_FONT_NAME));
		
		addView(lockIcon = createLockIcon());
	}

	private ImageView createLockIcon() {
		final ImageView view = new ImageView(getContext());
		view.setImageResource(R.drawable.lock);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialListener != null) dialListener.onLockRequested();
			}
		});
		return view;
	}
	/**
	 * Builds every layer, so the layer fields stay null when this method never runs. The target
	 * and current layers share the 210/150 angle range and report their changes back to this dial.
	 */
	private void readAttributes(AttributeSet attributes) {
		final TypedArray a = getContext().obtainStyledAttributes(attributes, R.styleable.JuiceBoxDial);
		scaleLayerIds[0] = a.getResourceId(R.styleable.JuiceBoxDial_layerScale, 0);
		scaleLayerIds[1] = a.getResourceId(R.styleable.JuiceBoxDial_layerScaleWithTargetControls, 0);
		topmostLayerIds[0] = a.getResourceId(R.styleable.JuiceBoxDial_layerTopmost, 0);
		topmostLayerIds[1] = a.getResourceId(R.styleable.JuiceBoxDial_layerTopmostWithTargetControls, 0);
		scaleLayer = addDefaultLayer(-1, false);
		stateIconLayer = addDefaultLayer(-1, false);
		targetLayer = addDefaultLayer(-1, true);
		targetLayer.setDrawable(a.getDrawable(R.styleable.JuiceBoxDial_layerTarget));
		targetLayer.setAngleRange(210, 150);
		targetLayer.setLayerListener(this);
		
		currentLayer = addLayer(-1, true, false);
		currentLayer.setDrawable(a.getDrawable(R.styleable.JuiceBoxDial_layerCurrent));
		currentLayer.setAngleRange(210, 150);
		currentLayer.setLayerListener(this);
		
		topmostLayer = addDefaultLayer(-1, false);
		setInputMap(a.getResourceId(R.styleable.JuiceBoxDial_inputMap, 0));
		
		currentText.setTextColor(a.getColor(R.styleable.JuiceBoxDial_currentValueColor, 0));
		targetText.setTextColor(targetColor = a.getColor(R.styleable.JuiceBoxDial_targetValueColor, 0));
		statusText.setTextColor(a.getColor(R.styleable.JuiceBoxDial_stateTextColor, 0));
		unitsText.setTextColor(a.getColor(R.styleable.JuiceBoxDial_stateTextColor, 0));
		
		// Maps each state's styleable index to the resource id given in XML and skips states that
		// have none.
		for (State s : State.values()) {
			final int resId = a.getResourceId(s.drawableId, 0);
			if (resId != 0) stateDrawableIds.put(s, resId);
		}
		onHoldDrawableId = a.getResourceId(R.styleable.JuiceBoxDial_stateOnHoldDrawable, 0);
		a.recycle();
		// Runs after the layers exist, so the ranges, texts and drawables are applied to them.
		refresh();
	}
	
	// public
	
	public boolean isOnHold() {
		// On hold means plugged in or standing by while online. stateDrawableId gives this case
		// priority over every per-state drawable.
		return online && (state == State.PLUGGEDIN || state == State.STANDBY);
	}
	
	public int getCurrent() {
		// Returns -1 when the context-only constructor left the layer unset.
		return currentLayer != null ? currentLayer.getPosition() : -1;
	}
	public TextView getCurrentTextView() {
		return currentText;
	}
	
	public State getState() {
		return state;
	}
	
	public TextView getStatusTextView() {
		return statusText;
	}
	
	public int getTarget() {
		return targetLayer != null ? targetLayer.getPosition() : -1;
	}
	public TextView getTargetTextView() {
		return targetText;
	}
	
	public Units getUnits() {
		return units;
	}
	
	public TextView getUnitsTextView() {
		return unitsText;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutLockIcon();
	}
	
	public void setEnableTargetControl(boolean targetControlEnabled) {
		// Skips the work when the flag is unchanged. Otherwise it refreshes the lock, the control
		// visibility and the scale and topmost drawables, which all depend on the flag.
		if (this.targetControlEnabled == targetControlEnabled) return;
		this.targetControlEnabled = targetControlEnabled;
		updateLockVisibility();
		updateControls();
		updateLayers();
	}
	
	public void setListener(DialListener listener) {
		dialListener = listener;
		// A dial without a listener is always shown in amps.
		if (listener==null) setUnits(Units.AMPS);
	}
	
	public void setUnits(Units units) {
		// Forces AMPS when there is no listener, so setting KW has no effect until a listener is
		// attached.
		if (dialListener==null) units = Units.AMPS;
		if (this.units == units) return;
		this.units = units;
		updateUnits();
	}
	
	// private
	

	@SuppressLint("NewApi")
	private Drawable loadDrawable(int id) {
		// A zero id yields null, which clears the layer's drawable.
		if (id == 0) return null;
		if (isInEditMode()) return getContext().getDrawable(id);
		return ContextCompat.getDrawable(getContext(), id);
	}
	
	private static int pickNonZero(int[] layers, int targetControls) {
		// Uses the slot for the current mode and falls back to the other slot when it is zero. For
		// example, with {0, 5} and mode 0 the result is 5; if both slots are zero the result is 0.
		return layers[targetControls] != 0 ? layers[targetControls] : layers[(targetControls + 1) % 2];
	}

	public static final String NO_FONT_NAME = null;
	// The color found in the input map selects the touch handler.
	@Override
	public TouchListener resolveTouchTarget(int color, MotionEvent event) {
		switch (color) {

		case 0xFF404040:
		case 0xFFFFD800: {
			return new TapListener(color) {
				@Override
				public void onTap() {
					if (dialListener != null) dialListener.onUnitsToggled(getUnits().next());
				}
			};
		}
		case 0xFFB200FF: {
			return new TapListener(color) {
				@Override
				public void onTap() {
					if (dialListener != null) dialListener.onLockRequested();
				}
			};
		}
		case 0xffFF0000:
		case 0xff00FF00: {
			// Both press handlers are refused while target control is off or the layer is absent,
			// so the press goes unhandled.
			if (targetLayer==null || targetControlEnabled == false) return null;
			return new RepeatingPressListener(color, this) {
				@Override
				public void onDown() {
					targetLayer.press();
				}
				@Override
				public void onRepeat(int mark) {
					// Each repeat moves the target one step from its current position: up for one
					// of the two colors and down for the other.
					final int newValue = (color == 0xff00FF00 ? +1 : -1) + getTarget();
					targetLayer.setPosition(newValue, false, true);
				}
				@Override
				public void onRelease(boolean invert) {
					targetLayer.release(invert);
				}
			};
		}
		case 0xFF0000FF: {
			if (targetLayer == null || targetControlEnabled == false) return null;
			// Starts a drag only when the touch lands within two positions of the current target.
			// With the target at 30, a touch mapping to 32 drags, while one mapping to 33 returns
			// null.
			if (Math.abs(targetLayer.positionForTouch(event) - targetLayer.getPosition()) < 3)
				return targetLayer;
			return null;
		}
		}
		return null;
	}

	@Override
	public void onLayerPositionChanged(DialLayer layer, int position, boolean user) {
		 if (layer == targetLayer) {
			// The target layer stays on 0..60 in both units, so KW display scales it. Position 32
			// becomes 7680 and shows as "7.7". The listener receives the unscaled value.
			final int shown = units==Units.KW ? position * 240 : position;
			targetText.setText(units.format(shown));
			if (dialListener != null) {
				dialListener.onTargetChanged(position, false);
			}
		} else if (layer == currentLayer) {
			// The current layer has no scaling step, so KW shows its raw position divided by 1000.
			currentText.setText(units.format(position));
		}
	}

	@Override
	public void onLayerPressed(DialLayer layer) {
		if (layer != targetLayer) return;
		// Refreshing on press lets stateDrawableId switch the icon to the INPUT drawable while the
		// target is held.
		updateStateIcon();
	}

	@Override
	public void onLayerReleased(DialLayer layer, boolean commit) {
		if (layer != targetLayer) return;
		updateStateIcon();
		// Reports the layer position as is, as onLayerPositionChanged does; the KW scaling there
		// only affects the shown text.
		if (dialListener != null && commit)
			dialListener.onTargetChanged(layer.getPosition(), true);
	}
	
	private void updateLayers() {
		final int c = targetControlEnabled ? 1 : 0;
		// Chosen by the target-control flag, with fallback to the other variant; a missing pair
		// clears the drawable.
		if (scaleLayer!=null) scaleLayer.setDrawable(loadDrawable(pickNonZero(scaleLayerIds, c)));
		if (topmostLayer!=null) topmostLayer.setDrawable(loadDrawable(pickNonZero(topmostLayerIds, c)));
	}
	
	private void refresh() {
		setViewAlpha(currentText, 0xffA0A0A0);
		setViewAlpha(targetText, 0xffb200ff);
		setViewAlpha(statusText, 0xff00ffff);
		setViewAlpha(unitsText, 0xffffd800);
		updateUnits();
		updateStatus();
		updateLayers();
	}
	private void updateStatus() {
		statusText.setText(state.label);
		currentText.setVisibility(state.isCharging() ? VISIBLE : INVISIBLE);
		targetText.setVisibility(!state.isKnown() ? INVISIBLE : VISIBLE);
		updateControls();
		updateStateIcon();
		updateLockVisibility();
	}
	private int stateDrawableId() {
		if (isOnHold()) return onHoldDrawableId;
		// While the target layer is pressed, the INPUT drawable replaces the current state's
		// drawable.
		Integer id = stateDrawableIds.get(targetLayer!=null && targetLayer.isPressed() ? State.INPUT : state);
		// PLUGGEDIN falls back to the STANDBY drawable when it has none of its own.
		if (id==null && state==State.PLUGGEDIN) id = stateDrawableIds.get(State.STANDBY);
		return id !=null? id : 0;
	}
	private void updateUnits() {
		unitsText.setText(units.label);
		// The target stays on 0..60 in both units, while the current layer's range grows to 14400
		// in KW.
		if (targetLayer!=null) targetLayer.setRange(0, 60);
		if (currentLayer!=null) currentLayer.setRange(0, units==Units.AMPS ? 60 : 240*60);
		// Re-sends both positions through onLayerPositionChanged so the texts are reformatted for
		// the new units.
		refreshValues();
	}
	private void updateControls() {
		if (currentLayer!=null) currentLayer.setVisible(state.isCharging());
		if (targetLayer!=null) targetLayer.setVisible(targetControlEnabled && state.isKnown());
		// Inactive only when target control is off and the dial is on hold; otherwise the
		// configured target color is used.
		final boolean targetControlActive = targetControlEnabled || !isOnHold();
		targetText.setTextColor(targetControlActive ? targetColor : activeTargetColor);
	}
	
	private void layoutLockIcon() {
		final Rect tvRect = new Rect();
		tvRect.left = targetText.getLeft();
		tvRect.top = targetText.getTop();
		tvRect.right = targetText.getRight();
		tvRect.bottom = targetText.getBottom();
		
		// The icon is a square as tall as the target text, and it overlaps the text's right edge
		// by a fifth of that size. With a height of 60 it starts 12 pixels left of the text's
		// edge, and 20 pixels of padding on each side leaves a 20-pixel image.
		final int width = tvRect.height();
		final int height = width;
		final int left = tvRect.right - width/5;
		final int top = tvRect.top;
		lockIcon.layout(left, top, left + width, top + height);
		final int padding = width / 3;
		lockIcon.setPadding(padding, padding, padding, padding);
	}
	
	private void updateLockVisibility() {
		// The lock shows only when it is requested, the state is known, and target control is off.
		final boolean visible = showLock && state.isKnown() && !targetControlEnabled;
		lockIcon.setVisibility(visible ? VISIBLE : INVISIBLE); 
	}
	
	private void refreshValues() {
		if (targetLayer!=null) onLayerPositionChanged(targetLayer, targetLayer.getPosition(), false);
		if (currentLayer!=null) onLayerPositionChanged(currentLayer, currentLayer.getPosition(), false);
	}
	private void updateStateIcon() {
		if (stateIconLayer==null) return;
		final int id = stateDrawableId();
		@SuppressWarnings("deprecation")
		final Drawable d = id == 0 ? null : getResources().getDrawable(id);
		stateIconLayer.setDrawable(d);
	}
	
	/**
	 * Text overlays that ignore touches, so touch events fall through to the dial.
	 */
	private class DialTextView extends AutoFitTextView {
		public DialTextView(Context context, String fontName) {
			super(context);
			setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			if (fontName != null && !isInEditMode()) setTypeface(AutoFitTextView.loadTypeface(getContext(), fontName));
			setLayoutParams(new AspectSquareLayout.SquareLayoutParams());
		}
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouchEvent(MotionEvent event) {
			return false;
		}
		@Override
		public boolean canScrollHorizontally(int direction) {
			// No auto scrollable.
			return false;
		}
	}
}
