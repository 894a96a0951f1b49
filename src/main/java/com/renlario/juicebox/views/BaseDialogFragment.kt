/*
 * A base dialog fragment that shows a frameless dialog on a transparent window and sends back
 * presses to an overridable dismissal. The actionTriggered guard lets repeated back presses start
 * dismissWithAnimation only once. The default dismissWithAnimation does nothing, so a subclass
 * must override it for back to close the dialog.
 */
package com.renlario.juicebox.views

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.renlario.juicebox.R

open class BaseDialogFragment : DialogFragment() {
    /**
     * Set by the first dismissal request; subclasses clear it when the dismissal finishes.
     */
    protected var actionTriggered = false
    protected var callback: DismissCallback? = null

    protected open fun dismissWithAnimation() {}

    protected open fun onDismissRequested() {
        if (!actionTriggered) {
            actionTriggered = true
            dismissWithAnimation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before onCreateDialog builds the dialog.
        setStyle(STYLE_NO_FRAME, R.style.TransparentDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return try {
            object : Dialog(activity!!, theme) {
                /**
                 * Sends back presses through the guarded, animated path instead of closing the
                 * dialog at once.
                 */
                override fun onBackPressed() {
                    onDismissRequested()
                }
            }.apply { window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
        } catch (ex: NullPointerException) {
            // No activity attached: fall back to the default dialog
            super.onCreateDialog(savedInstanceState)
        }
    }
}
