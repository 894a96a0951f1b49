/*
 * Adds to AbstractFontButton only the font asset path it reports; each constructor passes its
 * arguments unchanged to the matching superclass constructor.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.util.AttributeSet;

public class AvenirHeavyButtonHomeApp extends AbstractFontButton {

    public AvenirHeavyButtonHomeApp(Context context) {
        super(context);
    }

    public AvenirHeavyButtonHomeApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvenirHeavyButtonHomeApp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * AvenirHeavyEditTextHomeApp returns this same path, so buttons and fields of the two kinds
     * share one asset.
     */
    @Override
    protected String getFontPath() {
        return "fonts/Avenir-Heavy.otf";
    }
}
