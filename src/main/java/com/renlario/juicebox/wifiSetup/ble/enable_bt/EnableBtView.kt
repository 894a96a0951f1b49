/*
 * Screen operations the presenter drives: asking for location permission, switching Bluetooth on,
 * showing its error and opening the next screens.
 */
package com.renlario.juicebox.wifiSetup.ble.enable_bt

import com.renlario.juicebox.LoadingView

interface EnableBtView: LoadingView<EnableBtPresenter> {

    fun requestLocationPermission()

    fun showBluetoothEnableError()

    fun checkBluetoothAdapter()

    fun openBleWiFiSetup()

    fun enableBluetoothAdapter()

    fun openManageJuiceNet()
}
