/*
 * A text view in the Avenir Roman asset font. AbstractFontTextView loads the file that this class
 * names.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Custom font text view with Avenir Roman font
 */
public class AvenirRomanTextView extends AbstractFontTextView {

    public AvenirRomanTextView(Context context) {
        super(context);
    }

    public AvenirRomanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvenirRomanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        // This is the same file that AvenirRomanEditText uses. The space in the name is part of
        // the asset path.
        return "fonts/Avenir Roman.otf";
    }
}
