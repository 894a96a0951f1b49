package com.renlario.juicebox.wifiSetup.ble

import com.renlario.juicebox.BasePresenter
import com.renlario.juicebox.util.system.WifiNetwork
import g.i.a.h0

/**
 * Paired with WifiSetupPresenter through the BasePresenter type parameter, while the presenter is
 * a LoadingView of this interface.
 */
interface WifiSetupView : BasePresenter<WifiSetupPresenter> {
  fun showTimeSync()
  fun showOta()
  fun showReboot()
  fun onDestroy()
  fun showDone()

  fun showScanning()
  fun showNetworkList()
  fun showNetworkPrompt()
  fun selectNetwork(network: WifiNetwork)
  fun showPasswordPrompt()

  fun showNetId(netId: String)
  fun showConnected()
  fun showFailure(device: h0)
  fun showRetry()
  fun hideProgress()
  fun showRebooting()
  fun showSetupDone()
  fun showConnecting()
}
