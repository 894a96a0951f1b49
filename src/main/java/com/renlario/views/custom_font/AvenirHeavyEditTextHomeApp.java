/*
 * Adds to AbstractFontEditText only the font asset path it reports; each constructor passes its
 * arguments unchanged to the matching superclass constructor.
 */
package com.renlario.views.custom_font;

import android.content.Context;
import android.util.AttributeSet;

public class AvenirHeavyEditTextHomeApp extends AbstractFontEditText {

    public AvenirHeavyEditTextHomeApp(Context context) {
        super(context);
    }

    public AvenirHeavyEditTextHomeApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvenirHeavyEditTextHomeApp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A fixed path under the assets folder, the same one AvenirHeavyButtonHomeApp returns.
     */
    @Override
    protected String getFontPath() {
        return "fonts/Avenir-Heavy.otf";
    }
}
