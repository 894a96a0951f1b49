package com.renlario.views.custom_font;

import android.content.Context;
import android.util.AttributeSet;

public class AvenirMediumEditTextHomeApp extends AbstractFontEditText {

    public AvenirMediumEditTextHomeApp(Context context) {
        super(context);
    }

    public AvenirMediumEditTextHomeApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvenirMediumEditTextHomeApp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Same asset as AvenirMediumEditText. It is called from the superclass constructor, so it must
     * return a constant.
     */
    @Override
    protected String getFontPath() {
        return "fonts/Avenir-Medium.ttf";
    }
}
