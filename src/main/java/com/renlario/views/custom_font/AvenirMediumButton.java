/*
 * A button in the Avenir Medium asset font. AbstractFontButton loads and applies it from the path
 * returned here.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.util.AttributeSet;

public class AvenirMediumButton extends AbstractFontButton {
    public AvenirMediumButton(Context context) {
        super(context);
    }

    public AvenirMediumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvenirMediumButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        // This file is shared with the Avenir Medium edit text and text view. The path is relative
        // to the assets folder.
        return "fonts/Avenir-Medium.ttf";
    }
}
