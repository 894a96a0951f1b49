/*
 * A text view that loads the Roboto Regular asset font in each constructor, after the superclass
 * has applied XML attributes and styles.
 */
package com.renlario.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RobotoRegularTextView extends AppCompatTextView {

	public RobotoRegularTextView(Context context) {
		super(context);
		applyFont();
	}

	private void applyFont() {
		// Skipped in the layout editor's preview, so the preview keeps the default typeface
		// instead of reading the asset.
		if (!this.isInEditMode()) {
			Typeface typeface = Typeface.createFromAsset(getContext()
					.getAssets(), "fonts/Roboto-Regular.ttf");
			setTypeface(typeface);
		}
	}

	public RobotoRegularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont();
	}
}
