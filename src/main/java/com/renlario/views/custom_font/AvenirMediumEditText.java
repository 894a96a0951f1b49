/*
 * An edit text in the Avenir Medium asset font. AbstractFontEditText loads it in every
 * constructor.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.util.AttributeSet;

public class AvenirMediumEditText extends AbstractFontEditText {

    public AvenirMediumEditText(Context context) {
        super(context);
    }

    public AvenirMediumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvenirMediumEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        // The path is relative to assets and is the same file used by the Avenir Medium button and
        // text view.
        return "fonts/Avenir-Medium.ttf";
    }
}
