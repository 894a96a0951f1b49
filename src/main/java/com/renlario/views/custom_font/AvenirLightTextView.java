/*
 * A text view in the Avenir Light asset font. AbstractFontTextView loads the file named by
 * getFontPath.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Custom font text view with Avenir Light font
 */
public class AvenirLightTextView extends AbstractFontTextView {
    public AvenirLightTextView(Context context) {
        super(context);
    }

    public AvenirLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvenirLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        // The path is relative to assets, and AvenirLightRadioButton shares the same file, so both
        // change together if it is renamed.
        return "fonts/Avenir-Light.ttf";
    }
}
