/*
 * An edit text in the Avenir Roman asset font. AbstractFontEditText loads it from the path given
 * here.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.util.AttributeSet;

public class AvenirRomanEditText extends AbstractFontEditText {

    public AvenirRomanEditText(Context context) {
        super(context);
    }

    public AvenirRomanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvenirRomanEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        // The file name contains a space and must match the packaged asset exactly, including the
        // .otf extension.
        return "fonts/Avenir Roman.otf";
    }
}
