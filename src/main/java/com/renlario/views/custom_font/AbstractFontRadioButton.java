/*
 * Each constructor first lets AppCompatRadioButton apply attributes and styles, then loads the
 * asset font at the subclass's getFontPath and sets it, so the XML typeface is overridden.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Class to render radio buttons with custom fonts
 */
public abstract class AbstractFontRadioButton extends AppCompatRadioButton {

    public AbstractFontRadioButton(Context context) {
        super(context);
        setTypeFace(context);
    }

    private void setTypeFace(Context context){
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), getFontPath());
        setTypeface(typeface);
    }

    public AbstractFontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public AbstractFontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeFace(context);
    }

    /**
     * Called while this object is still being constructed, before subclass fields exist, so
     * subclasses return a fixed string naming a file under assets.
     */
    protected abstract String getFontPath();
}
