package com.renlario.juicebox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renlario.ui.DialView;
import com.renlario.ui.TouchGestureHandler;

import java.text.DecimalFormat;

/**
 * Charge dial of the control page: the battery from empty to full around a 270 degree arc, with a
 * marker each for the energy at plug-in (start), the energy charged so far, the charge limit and
 * the minimum charge. Parts the listener allows are dragged around the arc. The centre shows the
 * value of the last part touched, in kWh or as range; a tap on it switches between the two and the
 * choice is kept under the preference key.
 */
public class ChargingProgressDial extends DialView implements DialView.DialTouchListener, DialView.DialLayerListener {

	public enum DialState { STANDBY, PLUGGED_IN, CHARGING }

	public interface DialListener {
		void onPressedChanged(DialPart part, boolean pressed);

		void onAngleChanged(DialPart part, float angle);

		boolean canDrag(DialPart part);

		/**
		 * value is the selected value as shown, e.g. "24.5 kWh".
		 */
		void onValueSelected(DialPart part, boolean pressed, String value);
	}

	private static final int STEPS = 1000;
	private static final float START_ANGLE = 225f, END_ANGLE = 135f, SWEEP = 270f;

	/**
	 * One marker on the dial. Its value is energy in kWh, from 0 to the dial's maximum energy.
	 */
	public class DialPart {
		final DialLayer layer;
		final int color;
		private double value;
		private boolean visible = true;

		DialPart(int color) {
			this.color = color;
			layer = addLayer(-1, true, true);
			layer.setRange(0, STEPS).setAngleRange(START_ANGLE, END_ANGLE);
			layer.setDrawable(new MarkerDrawable(color));
			layer.setLayerListener(ChargingProgressDial.this);
		}

		public double getValue() {
			return value;
		}

		public void setValue(double value) {
			this.value = value;
			layer.setPosition(positionOf(value), false, true);
			refreshText();
			invalidate();
		}

		public void setFraction(float fraction) {
			setValue(fraction * maxEnergy);
		}

		/**
		 * The value as a fraction of the maximum energy: the charger keeps its charge limit that
		 * way. A dial without a maximum gives 1 (full).
		 */
		public float getLimitValue() {
			return maxEnergy > 0 ? (float) (value / maxEnergy) : 1f;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
			layer.setVisible(visible);
		}

		public boolean isVisible() {
			return visible;
		}
	}

	private DialPart startPart, chargedPart, limitPart, minimumPart;
	private DialListener dialListener;
	private DialState state;
	private String preferenceKey;
	private double rangePerKw, maxEnergy;
	private String rangeUnitName = "";
	private boolean showRange;
	private DialPart shownPart;
	private TextView valueText;
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();

	public ChargingProgressDial(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDial();
	}

	public ChargingProgressDial(Context context) {
		super(context);
		initDial();
	}

	private void initDial() {
		setListener((DialTouchListener) this);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		startPart = new DialPart(0xFF9E9E9E);
		chargedPart = new DialPart(0xFF0BD318);
		limitPart = new DialPart(0xFF4B2A7C);
		minimumPart = new DialPart(0xFFFF6400);
		shownPart = limitPart;

		// The whole dial face takes touches; resolveTouchTarget picks the part nearest the touch.
		Bitmap inputMap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		inputMap.eraseColor(Color.WHITE);
		setInputMap(inputMap);

		valueText = new TextView(getContext());
		valueText.setLayoutParams(new SquareLayoutParams());
		valueText.setGravity(Gravity.CENTER);
		valueText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setShowRange(!showRange);
			}
		});
		addView(valueText);
		setChildRelativeRect(valueText, new RectF(0.25f, 0.35f, 0.75f, 0.65f));
	}

	public void setListener(DialListener listener) {
		dialListener = listener;
	}

	public void setPreferenceKey(String key) {
		preferenceKey = key;
		setShowRange(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(key, showRange));
	}

	private void setShowRange(boolean range) {
		showRange = range;
		if (preferenceKey != null)
			PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(preferenceKey, range).apply();
		refreshText();
	}

	public void setRangePerKw(double rangePerKw) {
		this.rangePerKw = rangePerKw;
		refreshText();
	}

	public void setRangeUnitName(String name) {
		rangeUnitName = name;
		refreshText();
	}

	/**
	 * The energy of a full battery, in kWh. Values already set keep their energy.
	 */
	public void setMaxEnergy(double maxEnergy) {
		this.maxEnergy = maxEnergy;
		for (DialPart part : new DialPart[] {startPart, chargedPart, limitPart, minimumPart})
			part.layer.setPosition(positionOf(part.value), false, true);
		invalidate();
	}

	public void setState(DialState state) {
		this.state = state;
		invalidate();
	}

	public DialState getState() {
		return state;
	}

	public DialPart getStartPart() {
		return startPart;
	}

	public DialPart getChargedPart() {
		return chargedPart;
	}

	public DialPart getLimitPart() {
		return limitPart;
	}

	public DialPart getMinimumPart() {
		return minimumPart;
	}

	/**
	 * The value as the centre shows it, e.g. "24.5 kWh" or "96 mi".
	 */
	public String formatValue(double kwh) {
		if (showRange && rangePerKw > 0)
			return new DecimalFormat("0").format(kwh * rangePerKw) + " " + rangeUnitName;
		return new DecimalFormat("0.0").format(kwh) + " " + getContext().getString(R.string.capacity_metric);
	}

	private void refreshText() {
		if (valueText != null && shownPart != null)
			valueText.setText(formatValue(shownPart.value));
	}

	private int positionOf(double value) {
		if (maxEnergy <= 0)
			return 0;
		return (int) Math.round(clamp(0f, 1f, (float) (value / maxEnergy)) * STEPS);
	}

	private DialPart partOf(DialLayer layer) {
		for (DialPart part : new DialPart[] {startPart, chargedPart, limitPart, minimumPart})
			if (part.layer == layer)
				return part;
		return null;
	}

	// DialTouchListener: the draggable part whose marker is nearest the touch
	@Override
	public TouchGestureHandler.TouchListener resolveTouchTarget(int source, MotionEvent event) {
		int touched = limitPart.layer.positionForTouch(event);
		DialPart nearest = null;
		for (DialPart part : new DialPart[] {limitPart, chargedPart, startPart, minimumPart}) {
			if (!part.visible || dialListener == null || !dialListener.canDrag(part))
				continue;
			if (nearest == null || Math.abs(part.layer.getPosition() - touched) < Math.abs(nearest.layer.getPosition() - touched))
				nearest = part;
		}
		return nearest == null ? null : nearest.layer;
	}

	// DialLayerListener
	@Override
	public void onLayerPressed(DialLayer layer) {
		shownPart = partOf(layer);
		refreshText();
		if (dialListener != null)
			dialListener.onPressedChanged(shownPart, true);
	}

	@Override
	public void onLayerPositionChanged(DialLayer layer, int position, boolean accepted) {
		if (!layer.isPressed())
			return;
		DialPart part = partOf(layer);
		part.value = maxEnergy * position / STEPS;
		refreshText();
		invalidate();
		if (dialListener != null)
			dialListener.onAngleChanged(part, (START_ANGLE + SWEEP * position / STEPS) % 360f);
	}

	@Override
	public void onLayerReleased(DialLayer layer, boolean confirmed) {
		DialPart part = partOf(layer);
		if (dialListener == null)
			return;
		dialListener.onPressedChanged(part, false);
		if (confirmed)
			dialListener.onValueSelected(part, false, formatValue(part.value));
	}

	/**
	 * The track, then the charged energy from the start marker on, under the markers.
	 */
	@Override
	public void draw(Canvas canvas) {
		float stroke = Math.max(2f, bounds.width() / 20f);
		arcRect.set(bounds);
		arcRect.inset(stroke, stroke);
		arcPaint.setStrokeWidth(stroke);
		arcPaint.setColor(0x33000000);
		canvas.drawArc(arcRect, START_ANGLE - 90f, SWEEP, false, arcPaint);
		if (maxEnergy > 0 && state != null) {
			float from = clamp(0f, 1f, (float) (startPart.value / maxEnergy));
			float to = clamp(0f, 1f, (float) ((startPart.value + chargedPart.value) / maxEnergy));
			arcPaint.setColor(state == DialState.CHARGING ? chargedPart.color : startPart.color);
			canvas.drawArc(arcRect, START_ANGLE - 90f + SWEEP * from, SWEEP * Math.max(0f, to - from), false, arcPaint);
		}
		super.draw(canvas);
	}

	/**
	 * A dot at the top of the dial face; the layer turns it to its angle.
	 */
	private static class MarkerDrawable extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MarkerDrawable(int color) {
			paint.setColor(color);
		}

		@Override
		public void draw(Canvas canvas) {
			float r = getBounds().width() / 20f;
			canvas.drawCircle(getBounds().exactCenterX(), getBounds().top + r, r, paint);
		}

		@Override
		public int getIntrinsicWidth() {
			return 100;
		}

		@Override
		public int getIntrinsicHeight() {
			return 100;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
