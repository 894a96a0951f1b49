/*
 * A text input layout that sets its typeface from the bundled roman font in every constructor, so
 * the font applies both when built in code and when inflated from XML.
 */
package com.renlario.juicebox.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

class AvenirRomanTextInputLayout : TextInputLayout {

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
        // The path contains a space and must match the asset file name exactly.
        typeface = Typeface.createFromAsset(context.assets, "fonts/Avenir Roman.otf")
    }
}
