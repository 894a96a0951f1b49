package com.renlario.juicebox;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.EmptyListener;
import com.renlario.juicebox.util.DurationFormatter;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One line of status for a charger with tappable links: the ready-by time while charging, the
 * start time while a plugged-in car waits for its schedule, and the last session once unplugged.
 * A tap goes to the LinkTapListener.
 */
public class StatusView extends TextView {

	public interface LinkTapListener {
		/**
		 * Returns true if the tap was handled.
		 */
		boolean handleLinkTap(LinkAction action);
	}

	public enum LinkAction { TARGET_TIME, TARGET_TIME_DELAY, LAST_SESSION }

	private Charger box;
	private LinkTapListener linkTapListener;
	/**
	 * Passive: the view only follows the updates the box reports. Otherwise setBox and reset also
	 * ask the box for a fresh state.
	 */
	private boolean passiveMode;

	private final Charger.StateListener boxListener = new EmptyListener() {
		@Override
		public void onStateUpdated(Charger charger, BoxStatus state) {
			showState(state);
		}
	};

	public StatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setLinkTapListener(LinkTapListener listener) {
		linkTapListener = listener;
	}

	public void setPassiveMode(boolean passive) {
		passiveMode = passive;
	}

	public void setBox(Charger box) {
		if (this.box != null)
			this.box.removeListener(boxListener);
		this.box = box;
		if (box != null)
			box.addListener(boxListener);
		reset();
	}

	/**
	 * Drops what was shown and shows the box's current state again.
	 */
	public void reset() {
		setText(null);
		if (box == null)
			return;
		if (!passiveMode)
			box.getStateCallbackTarget();
		showState(box.getState());
	}

	private void showState(BoxStatus st) {
		if (st == null || st.state == null) {
			setText(null);
			return;
		}
		SpannableStringBuilder text = new SpannableStringBuilder();
		switch (st.state) {
			case CHARGING:
				if (st.targetTime > st.unitTime)
					appendLink(text, getContext().getString(R.string.status_view_charging_until), formatUnitTime(st.targetTime), LinkAction.TARGET_TIME);
				break;
			case PLUGGED:
				if (st.isTimeBlocked() && st.targetTime > st.unitTime)
					appendLink(text, getContext().getString(R.string.status_view_waiting_until), formatUnitTime(st.targetTime), LinkAction.TARGET_TIME_DELAY);
				break;
			case STANDBY:
				if (st.energyStats != null && st.energyStats.energy > 0)
					appendLink(text, getContext().getString(R.string.status_view_last_session),
							getContext().getString(R.string.status_view_kwh, DurationFormatter.decimalFormat.format(st.energyStats.energy)), LinkAction.LAST_SESSION);
				break;
			default:
				break;
		}
		setText(text);
	}

	/**
	 * Unit time is the box's local clock in seconds, so it is printed as if it were UTC.
	 */
	private String formatUnitTime(long unitTime) {
		DateFormat df = android.text.format.DateFormat.getTimeFormat(getContext());
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(new Date(unitTime * 1000L));
	}

	private void appendLink(SpannableStringBuilder text, String label, String link, final LinkAction action) {
		text.append(label).append(' ');
		int start = text.length();
		text.append(link);
		text.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				onLinkTapped(action);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getCurrentTextColor());
			}
		}, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Returns true if the listener handled the tap; other taps are left alone.
	 */
	private boolean onLinkTapped(LinkAction action) {
		return linkTapListener != null && linkTapListener.handleLinkTap(action);
	}
}
