package com.renlario.juicebox.wifiSetup.ble

import com.renlario.juicebox.BasePresenter
import com.renlario.juicebox.util.system.WifiNetwork
import com.polidea.rxandroidble2.RxBleDevice

/**
 * Paired with WifiSetupView through the BasePresenter type parameter, while the view is
 * a LoadingView of this interface.
 */
interface WifiSetupPresenter : BasePresenter<WifiSetupView> {
  fun onRetryAddDevice()
  fun onContinueClicked()
  fun onSerialNumberIconClicked()
  fun onDestroy()
  fun onEnableBluetoothDenied()

  fun onLocationPermissionDenied()
  fun onSetupComplete()
  fun onOwnershipConfirmed()
  fun selectNetwork(network: WifiNetwork)
  fun onRetryLoadWlans()

  fun onSerialNumberEntered(netId: String)
  fun onReloadWlansClicked()
  fun connectToBle(device: RxBleDevice)
  fun onBluetoothEnableFailed()
  fun onLocationPermissionGranted()
  fun onBluetoothEnabled()
  fun onEnableBluetoothAllowed()
  fun onReloadBleClicked()
}
