package com.renlario.views.custom_font;

import android.content.Context;
import android.util.AttributeSet;

public class AvenirRomanButtonHomeApp extends AbstractFontButton {

    public AvenirRomanButtonHomeApp(Context context) {
        super(context);
    }

    public AvenirRomanButtonHomeApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvenirRomanButtonHomeApp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Same asset as AvenirRomanTextView. It is called from the superclass constructor, so it must
     * return a constant.
     */
    @Override
    protected String getFontPath() {
        return "fonts/Avenir Roman.otf";
    }
}
