/*
 * A radio button in the Avenir Light asset font. The font is loaded by AbstractFontRadioButton
 * from the path returned here.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Class to render radio buttons with Avenir Light font
 */
public class AvenirLightRadioButton extends AbstractFontRadioButton {
    public AvenirLightRadioButton(Context context) {
        super(context);
    }

    public AvenirLightRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvenirLightRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        // This is the same file that AvenirLightTextView uses. The path is relative to assets and
        // is read during the base constructor.
        return "fonts/Avenir-Light.ttf";
    }
}
