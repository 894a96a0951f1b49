/*
 * Declares the callback that signals a finished Wi-Fi setup step.
 */
package com.renlario.juicebox.wifiSetup

interface OnCompleteListener {
	fun onComplete()
}
