/*
 * Declares the callbacks a BLE wifi setup screen implements, with no behaviour of its own,
 * covering device search, network scan and selection, credentials, and the closing requests. As a
 * LoadingView typed by WifiSetupPresenter, it pairs with that presenter, which names this view in
 * turn.
 */
package com.renlario.juicebox.wifiSetup.ble

import com.renlario.juicebox.LoadingView
import com.renlario.juicebox.util.system.WifiNetwork
import com.polidea.rxandroidble2.RxBleDevice

interface WifiSetupView : LoadingView<WifiSetupPresenter> {

  fun onTimeSyncRequested()
  fun onOtaRequested()
  fun onRebootRequested()
  fun onFinish()
  fun onDone()

  fun onBleSearchStarted()
  fun onBackPressed()
  fun onScanRequested()
  fun onRetryScan()
  fun onPassphraseChanged(passphrase: String?)
  fun onNetworksLoaded(networks: List<WifiNetwork>)

  fun onSsidSelected(ssid: String?)
  fun onPasswordEntered(password: String?)

  /**
   * The password may be null while the SSID may not, the same shape that sendWifiCredentials
   * takes.
   */
  fun onConnectRequested(ssid: String, password: String?)

  fun onNetworkChosen(
    network: WifiNetwork,
    controller: BleWiFiSetupController
  )

  fun onAddDeviceStarted()

  fun onNetIdReceived(netId: String?)

  fun onRestart()
  fun onNoWlansFound()
  fun onNameEntered(name: String?)

  fun onRetry()
  fun onConnected()
  fun onPermissionGranted()
  fun onSkip()
  fun onBleError(device: RxBleDevice)
  fun onFailure(device: RxBleDevice)
  fun onDisconnected()
  fun onErrorCode(code: Int)
  fun onBleSearchFinished()
  fun checkBluetoothEnabled()
}
