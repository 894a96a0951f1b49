/*
 * An AppCompat text view whose constructors each load the asset font named by getFontPath and set
 * it after the superclass has applied XML attributes and styles.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public abstract class AbstractFontTextView extends AppCompatTextView {

    public AbstractFontTextView(Context context) {
        super(context);
        setTypeFace(context);
    }

    private void setTypeFace(Context context){
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), getFontPath());
        setTypeface(typeface);
    }

    public AbstractFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public AbstractFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeFace(context);
    }

    /**
     * Invoked from the base constructor, before subclass fields are initialised, so the path must
     * be a constant relative to the assets folder.
     */
    protected abstract String getFontPath();
}
