/*
 * Wraps an inflated layout in a wrap-content PopupWindow and places it relative to an anchor view
 * on screen. The constructor picks the animation style and finds the text views; setMessage and
 * setTitle fill them, and showAt shows the popup and moves it.
 */
package com.renlario.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlario.juicebox.R;

public class ToolTip {
	private PopupWindow popup;
	private TextView messageView;
	private TextView titleView;
	public ToolTip(Context context, int layoutId, int messageId, boolean duration){
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(layoutId, null);

		popup = new PopupWindow(
				view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);

		int animationStyle = duration ?
				R.style.ToolTipAnimationFastIn :
				R.style.ToolTipAnimation;

		popup.setAnimationStyle(animationStyle);

		// The text views are only found when messageId is nonzero, and setMessage and setTitle use
		// them directly.
		if(messageId != 0) {
			messageView = (TextView) view.findViewById(messageId);
			titleView = (TextView) view.findViewById(R.id.title);
		}
	}

	public ToolTip setMessage(CharSequence text) {
		messageView.setText(text);
		return this;
	}

	public ToolTip setTitle(CharSequence text) {
		titleView.setText(text);
		return this;
	}

	public void dismiss() {
		popup.dismiss();
	}

	public void showAt(View anchor, int xOffset, int yOffset, double heightFactor) {
		int[] pos = {0, 0};
		anchor.getLocationOnScreen(pos);
		int x = pos[0] + xOffset;
		int y = pos[1] + yOffset;
		if (!popup.isShowing()) {
			popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
		}
		View contentView = popup.getContentView();
		// Zero specs are UNSPECIFIED, giving the content's natural size. Example: anchor at
		// (100,400), zero offsets, 80x40 content and heightFactor 1.0 give (60,360), centring the
		// popup on the anchor's x with its bottom at the anchor's top.
		contentView.measure(0,0);
		x -= contentView.getMeasuredWidth()/2;
		y -= (int) (contentView.getMeasuredHeight() * heightFactor);
		popup.update(x, y, -1, -1, true);

	}

}
