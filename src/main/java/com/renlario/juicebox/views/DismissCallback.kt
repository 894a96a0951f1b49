/*
 * Tells the listener that an animated dialog dismissal has finished.
 */
package com.renlario.juicebox.views

interface DismissCallback {
    fun onDismissed()
}
