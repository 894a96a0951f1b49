/*
 * Turns a view's raw touch events into TouchAction callbacks for one active target at a time. On a
 * down, the event is hit-tested to an id, and the view, which must implement TouchTargetProvider,
 * supplies that id's listener; it stays activeListener until the up or cancel. Moves send ENTER or
 * LEAVE whenever the pointer's hit id starts or stops matching the pressed one. A delayed
 * long-press callback sends POST_DOWN. RepeatingPressListener and TapListener are ready-made
 * listeners built on these actions.
 */
package com.renlario.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class TouchGestureHandler extends BitmapHitMap {

	public enum TouchAction {
		DOWN, UP, CANCEL, MOVE, LEAVE, ENTER, POST_DOWN
	}

	public interface TouchListener {
		boolean onTouch(TouchAction action, MotionEvent event);
	}

	public static interface TouchTargetProvider{
		TouchListener resolveTouchTarget(int index, MotionEvent ev);
		Rect getBounds();
	}

	/**
	 * Example with defaults: DOWN then ENTER schedules a repeat at 500 ms, while the 200 ms long
	 * press sends POST_DOWN; onRepeat gets 0 at 200 ms, 1 at 500 ms, then another every 100 ms
	 * until LEAVE, UP or CANCEL.
	 */
	public static abstract class RepeatingPressListener implements TouchListener {
		public final View view;
		public final int id;

		public RepeatingPressListener(int index, View v) {
			id = index;
			view = v;
		}

		public int initialDelay = 500;
		public int repeatInterval = 100;

		public abstract void onDown();
		public abstract void onRepeat(int count);
		public abstract void onRelease(boolean cancel);

		public int repeatCount = 0;
		/**
		 * Reposts itself after each call, so repeats continue until scheduleRepeat removes it.
		 */
		private Runnable repeatRunnable = new Runnable() {
			@Override
			public void run() {
				onRepeat(repeatCount++);
				view.postDelayed(repeatRunnable, repeatInterval);
			}
		};

		private void scheduleRepeat(boolean schedule) {
			view.removeCallbacks(repeatRunnable);
			if (!schedule) return;
			// Each press's first scheduling waits initialDelay. After any repeat, re-entering resumes
			// at repeatInterval, e.g. 100 ms rather than 500 ms. A non-positive initialDelay also
			// falls back to repeatInterval.
			int delay = repeatCount > 0 ? 0 : initialDelay;
			if (delay <= 0) delay = repeatInterval;
			view.postDelayed(repeatRunnable, delay);
		}

		@Override
		public boolean onTouch(TouchAction action, MotionEvent event) {
			switch (action) {
				case DOWN:
					repeatCount = 0;
					onDown();
					break;
				case POST_DOWN:
					onRepeat(repeatCount++);
					break;
				case ENTER:
					scheduleRepeat(true);
					break;
				case LEAVE:
					scheduleRepeat(false);
					break;
				case UP:
					// a quick tap still counts as one repeat
					if (repeatCount == 0) onRepeat(repeatCount++);
					// falls through
				case CANCEL:
					scheduleRepeat(false);
					onRelease(action == TouchGestureHandler.TouchAction.CANCEL);
					break;
			}
			return true;
		}
	}

	public static abstract class TapListener implements TouchListener {

		public TapListener(int id){}

		public abstract void onTap();

		@Override
		public boolean onTouch(TouchAction action, MotionEvent event) {
			switch (action) {
				case UP:
					onTap();
					break;
				case DOWN:
					break;
				case CANCEL:
					break;
				case MOVE:
					break;
				case LEAVE:
					break;
				case ENTER:
					break;
				case POST_DOWN:
					break;
			}
			return true;
		}
	}

	private View view;
	private TouchTargetProvider targetProvider;
	public int pointerId;
	private TouchListener activeListener;
	public boolean entered;

	public int longPressDelay = 200;
	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			onLongPress();
		}
	};

	public TouchGestureHandler(View v){
		view = v;
		// The cast requires the view to implement TouchTargetProvider.
		targetProvider = (TouchTargetProvider) v;
	}

	private void updateEntered(MotionEvent event) {
		boolean enter = hitTest(event) == pointerId;
		if (enter == entered) return;
		entered = enter;
		activeListener.onTouch(enter ? TouchAction.ENTER : TouchAction.LEAVE, event);
	}

	private boolean onPointerDown(MotionEvent event) {
		pointerId = hitTest(event);
		// An id of 0 means no target, and the down is not consumed.
		if (pointerId == 0) return false;
		TouchListener listener = targetProvider.resolveTouchTarget(pointerId, event);
		if (listener == null) return false;
		if (!listener.onTouch(TouchAction.DOWN, event)) return false;
		activeListener = listener;
		// Reset so the following updateEntered reports ENTER while the pointer is on the pressed
		// target.
		entered = false;
		if (longPressDelay > 0) {
			view.removeCallbacks(longPressRunnable);
			view.postDelayed(longPressRunnable, longPressDelay);
		}
		updateEntered(event);
		return true;
	}

	private boolean onPointerMove(MotionEvent event) {
		if (activeListener == null) return false;
		updateEntered(event);
		return activeListener.onTouch(TouchAction.MOVE, event);
	}

	private boolean onPointerUp(MotionEvent event) {
		// Removed first so a long press can't fire after the gesture ends.
		view.removeCallbacks(longPressRunnable);
		if (activeListener == null) return false;
		updateEntered(event);
		boolean cancel = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
		activeListener.onTouch(cancel ? TouchAction.CANCEL : TouchAction.UP, event);
		activeListener = null;
		return true;
	}

	public boolean onTouchEvent(MotionEvent event){
		switch (event.getActionMasked()){
			case MotionEvent.ACTION_DOWN:
				return onPointerDown(event);
			case MotionEvent.ACTION_MOVE:
				return onPointerMove(event);
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				return onPointerUp(event);

		}
		// Other actions, such as secondary pointers, are not consumed.
		return false;
	}

	public int hitTest(MotionEvent event){
		return pixelAt((int) event.getX(), (int)event.getY(), targetProvider.getBounds());
	}

	private void onLongPress(){
		if (activeListener == null) return;
		// Stops ancestors from intercepting the rest of the gesture; POST_DOWN carries a null
		// event, so listeners must not read it.
		view.getParent().requestDisallowInterceptTouchEvent(true);
		activeListener.onTouch(TouchAction.POST_DOWN, null);
	}
}
