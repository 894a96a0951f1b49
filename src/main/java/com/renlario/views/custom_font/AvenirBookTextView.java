/*
 * A text view in the Avenir Book asset font. AbstractFontTextView loads and applies the file in
 * every constructor.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Custom font text view with Avenir Book font
 */
public class AvenirBookTextView extends AbstractFontTextView {

    public AvenirBookTextView(Context context) {
        super(context);
    }

    public AvenirBookTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvenirBookTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        // The path is relative to the assets folder, and the base constructor reads it before this
        // class's own construction finishes.
        return "fonts/Avenir-Book.ttf";
    }
}
