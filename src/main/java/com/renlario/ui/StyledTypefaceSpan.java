/*
 * Span that draws and measures text in a supplied Typeface. When the paint's current typeface has
 * a style that the supplied one lacks, it fakes bold or italic.
 */
package com.renlario.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class StyledTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public StyledTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // These are the styles the old paint asked for but tf lacks. For example, an old
        // bold-italic paint with a bold tf leaves only italic, which is applied as a skew.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0)
            paint.setFakeBoldText(true);
        if ((fake & Typeface.ITALIC) != 0)
            paint.setTextSkewX(-0.25f);
        paint.setTypeface(tf);
    }

    @Override public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override public void updateMeasureState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

}
