/*
 * A text view that shows the Avenir Black asset font. AbstractFontTextView does the loading, and
 * this class only supplies the path.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.util.AttributeSet;

public class AvenirBlackTextView extends AbstractFontTextView {
    public AvenirBlackTextView(Context context) {
        super(context);
    }

    public AvenirBlackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvenirBlackTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        // The path is relative to the assets folder and must match the packaged file name exactly.
        return "fonts/Avenir-Black.ttf";
    }
}
