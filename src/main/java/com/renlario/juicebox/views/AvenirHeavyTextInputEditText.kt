/*
 * A text input field that loads the bundled heavy font in every constructor, so the font applies
 * both when built in code and when inflated from XML.
 */
package com.renlario.juicebox.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

class AvenirHeavyTextInputEditText : TextInputEditText {
    constructor(context: Context) : super(context) {
        applyTypeface()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(
        context,
        attributeSet
    ) {
        applyTypeface()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        applyTypeface()
    }

    private fun applyTypeface() {
        // Loads the asset on every construction; the path is relative to the app's assets folder.
        typeface = Typeface.createFromAsset(context.assets, "fonts/Avenir-Heavy.otf")
    }
}
