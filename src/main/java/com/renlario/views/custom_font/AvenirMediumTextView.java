/*
 * A text view in the Avenir Medium asset font. The base class loads and sets the font file that
 * this class names.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Custom font text view with Avenir Medium font
 */
public class AvenirMediumTextView extends AbstractFontTextView {

    public AvenirMediumTextView(Context context) {
        super(context);
    }

    public AvenirMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvenirMediumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        // The path is relative to the assets folder and is read from the base constructor, so it
        // stays a constant.
        return "fonts/Avenir-Medium.ttf";
    }
}
