package com.renlario.juicebox.wifiSetup.ble

import com.renlario.juicebox.LoadingView
import com.renlario.juicebox.util.system.WifiNetwork
import g.i.a.h0

interface WifiSetupPresenter : LoadingView<WifiSetupView> {

  fun onTimeSyncRequested()
  fun onOtaRequested()
  fun onRebootRequested()
  fun onFinish()
  fun onDone()

  fun onViewReady()
  fun onBackPressed()
  fun onScanRequested()
  fun onRetryScan()
  fun onPassphraseChanged(passphrase: String)
  fun onNetworksLoaded(networks: List<WifiNetwork>)

  fun onSsidSelected(ssid: String)
  fun onPasswordEntered(password: String)

  /**
   * password may be null here, as in sendWifiCredentials, where null leaves the "pass" key out of
   * the command sent to the device.
   */
  fun onConnectRequested(ssid: String, password: String?)

  fun onNetworkChosen(
    network: WifiNetwork,
    controller: BleWiFiSetupController
  )

  fun onNetworkScanDone()

  fun onNetIdReceived(netId: String)

  fun onRestart()
  fun onResume()
  fun onNameEntered(name: String)

  fun onRetry()
  fun onConnected()
  fun onPermissionGranted()
  fun onSkip()
  fun onBleError(device: h0)
  fun onFailure(device: h0)
  fun onDisconnected()
  fun onErrorCode(code: Int)
  fun onStop2()
  fun onStart2()
}
