/*
 * A text view in the Avenir Book Oblique asset font. The base class loads and applies it, and this
 * class only names the file.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Custom font text view with Avenir Book Oblique font
 */
public class AvenirBookObliqueTextView extends AbstractFontTextView {

    public AvenirBookObliqueTextView(Context context) {
        super(context);
    }

    public AvenirBookObliqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvenirBookObliqueTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        // Asset lookup is case-sensitive, so this lowercase name with the .otf extension must
        // match the packaged file exactly.
        return "fonts/avenir-book-oblique.otf";
    }
}
