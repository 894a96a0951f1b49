/*
 * Single-line text view that sizes its font so the text's ink fills the view's height without
 * overflowing its width, then sets top padding so the glyphs sit vertically centered. Fitting
 * reruns through fitTextToSize on each size change and on each setText that changes the text.
 * loadTypeface is a separate static helper that keeps one Typeface per asset path in a
 * process-wide map.
 */
package com.renlario.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.renlario.views.RobotoRegularTextView;

import java.util.HashMap;

public class AutoFitTextView extends RobotoRegularTextView {

    /**
     * Shared by all instances and never cleared. Keyed by the path relative to the fonts asset
     * folder.
     */
    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public AutoFitTextView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        setIncludeFontPadding(false);
        setSingleLine(true);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitTextToSize(w, h);
    }

    @Override public void setText(CharSequence text, BufferType type) {
        boolean reMeasure = !textEquals(getText(), text);
        super.setText(text, type);
        if (reMeasure)
            fitTextToSize(getWidth(), getHeight());
    }

    private void fitTextToSize(int w, int h) {
        if (w <= 0 || h <= 0)
            return;
        if (getText() == null)
            return;
        String txt = getText().toString();
        if (txt.length() == 0)
            return;
        Rect bounds = new Rect();
        // The size in force before fitting. A fitted size that is only slightly above it is
        // rounded back down to it (see the check below).
        int minTextSize = (int) getTextSize();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, h);
        getPaint().getTextBounds(txt, 0, txt.length(), bounds);
        // The starting guess scales by the ink measured at size h. With h = 100 and a 70 px ink
        // height, the loop starts at 130 and steps down one pixel at a time until the ink fits
        // both h and the width.
        int size = h - bounds.height() + h;
        while (size > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            getPaint().getTextBounds(txt, 0, txt.length(), bounds);
            if (bounds.height() > h || bounds.right > w) { // too large, shrink
                size--;
                continue;
            }
            // Example with minTextSize 95: a fit at 98 is less than a tenth above, so size becomes
            // 95 and the loop checks that 95 fits; a fit at 120 breaks at once.
            if (size <= minTextSize || size - minTextSize >= size / 10)
                break;
            size = minTextSize; // within a 10th of the current size, keep the current size
        }
        // The ascent minus the ink top pulls the glyph tops up to the top edge, and half the spare
        // height then centers them.
        int baseline = getPaint().getFontMetricsInt().ascent - bounds.top;
        int centerOffset = (h - bounds.height()) / 2;
        setPadding(0, baseline + centerOffset, 0, 0);
    }

    public static boolean textEquals(final CharSequence s1, final CharSequence s2) {
        if (s1 == null)
            return (s2 == null) ? true : false;
        if (s2 == null)
            return false;
        return s1.equals(s2);
    }

    public static Typeface loadTypeface(Context context, String path) {
        Typeface typeface = fontCache.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + path);
            fontCache.put(path, typeface);
        }
        return typeface;
    }

}
