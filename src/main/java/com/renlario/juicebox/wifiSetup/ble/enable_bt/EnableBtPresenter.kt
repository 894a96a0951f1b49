/*
 * Events the enable-Bluetooth screen forwards to its presenter, plus the Bluetooth enable step.
 */
package com.renlario.juicebox.wifiSetup.ble.enable_bt

import com.renlario.juicebox.BasePresenter

interface EnableBtPresenter: BasePresenter<EnableBtView> {

    fun onLocationPermissionGranted()

    fun enableBluetooth()

    fun onEnableBluetoothClicked()

    fun onSkipClicked()
}
