/*
 * A plain TextView, not the AppCompat one, whose four constructors each load the Roboto Light
 * Italic asset font once the superclass has handled attributes and styles.
 */
package com.renlario.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoLightItalicTextView extends TextView {

	public RobotoLightItalicTextView(Context context) {
		super(context);
		// Each new instance reads the font file from assets again, and because this runs after
		// super, it replaces any typeface set through XML.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-LightItalic.ttf");
		setTypeface(typeface);
	}

	public RobotoLightItalicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-LightItalic.ttf");
		setTypeface(typeface);
	}

	public RobotoLightItalicTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-LightItalic.ttf");
		setTypeface(typeface);
	}

    /**
     * The four-argument TextView constructor exists only from API 21, so only callers on that
     * level or later can use this one.
     */
    @TargetApi(21)
    public RobotoLightItalicTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-LightItalic.ttf");
        setTypeface(typeface);
    }
}
