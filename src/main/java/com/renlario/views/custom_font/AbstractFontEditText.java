/*
 * An AppCompat edit text whose three constructors each call setTypeFace, which loads the asset
 * font named by the subclass's getFontPath and replaces any typeface from XML.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public abstract class AbstractFontEditText extends AppCompatEditText {

    public AbstractFontEditText(Context context) {
        super(context);
        setTypeFace(context);
    }

    private void setTypeFace(Context context){
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), getFontPath());
        setTypeface(typeface);
    }

    public AbstractFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public AbstractFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeFace(context);
    }

    /**
     * Runs inside the superclass constructor chain before any subclass field initializer, so the
     * returned path must be a constant relative to the assets folder.
     */
    protected abstract String getFontPath();
}
