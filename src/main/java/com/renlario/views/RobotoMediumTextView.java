package com.renlario.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Always renders with the bundled Roboto Medium asset. It runs after super(), so it overrides any
 * typeface set from XML.
 */
public class RobotoMediumTextView extends AppCompatTextView {

	public RobotoMediumTextView(Context context) {
		super(context);
		applyFont();
	}

	private void applyFont() {
		// Skipped in layout editor preview.
		if (!this.isInEditMode()) {
			Typeface typeface = Typeface.createFromAsset(getContext()
					.getAssets(), "fonts/Roboto-Medium.ttf");
			setTypeface(typeface);
		}
	}

	public RobotoMediumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	public RobotoMediumTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont();
	}
}
