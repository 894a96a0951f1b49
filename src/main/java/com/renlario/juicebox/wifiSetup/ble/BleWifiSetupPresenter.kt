package com.renlario.juicebox.wifiSetup.ble

import android.location.Location
import android.os.Bundle
import com.renlario.juicebox.JuiceBoxApp
import com.renlario.juicebox.analytics.EventBus
import com.renlario.juicebox.analytics.events.gps.GpsNotSentEvent
import com.renlario.juicebox.analytics.events.gps.GpsSentEvent
import com.renlario.juicebox.model.Charger
import com.renlario.juicebox.model.Device
import com.renlario.juicebox.model.GeoPoint
import com.renlario.juicebox.util.DeviceAdder
import com.renlario.juicebox.util.system.WifiNetwork
import com.renlario.juicebox.wifiSetup.WifiSetupHelper
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import g.i.a.d0
import g.i.a.h0
import g.i.a.m0.e_2

class BleWifiSetupPresenter(view: WifiSetupPresenter,
                                                            private val bleClient: d0,
                                                            private val bleHelper: BleWiFiSetupController,
                                                            ) : WifiSetupView, DeviceAdder.PairingListener, GoogleApiClient.ConnectionCallbacks {
    var view: WifiSetupPresenter? = view
        private set
    private var googleApiClient: GoogleApiClient? = null
    private val discoveredDevices = linkedMapOf<String, h0>()
    private var lastLocation: Location? = null
    private val wifiConnector = DeviceAdder(this)
    private var deviceName: String? = null
    private var serialNumber: String? = null
    private var promptShown = false

    override fun start() {

    }

    override fun showScanning() {
        view?.onRestart()
    }

    override fun showConnecting() {
        view?.onViewReady()
        startBleScan()
    }

    override fun onBoxSelected(box: Charger?) {
        view?.onPasswordEntered(box?.id)
    }

    override fun showSetupDone() {
        bleHelper.observeConnectionState({
            showRebooting()
        }, {
            showRetry()
        })
        view?.onDisconnected()
    }

    /**
     * Every callback goes through view?., so BLE results that arrive after this are ignored.
     */
    override fun dropView() {
        view = null
    }

    override fun showConnected() {
        scanWlans()
    }

    override fun onDeviceNameChanged(s: String?) {
        view?.onPasswordEntered(serialNumber)
    }

    override fun showRetry() {
        view?.onBackPressed()
    }

    override fun showNetworkPrompt() {
        wifiConnector.submitDevice()
    }

    override fun showPasswordPrompt() {
        scanWlans()
    }

    override fun onErrorMessage(s: String?) {
        view?.onPassphraseChanged(s)
    }

    override fun onConnected(connectionHint: Bundle?) {
        // getLastLocation can return null, in which case lastLocation stays null.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
    }

    override fun onDestroy() {
        bleHelper.dispose()
    }

    override fun showTimeSync() {
        connectSelectedDevice()
    }

    override fun showOta() {
        view?.onNetIdReceived(serialNumber)
    }

    override fun showReboot() {
        view?.onSkip()

    }

    override fun showDone() {
        view?.onRestart()
    }


    override fun onNoWlan() {
        view?.onPassphraseChanged(null)
    }

    override fun showNetId(serialNumber: String) {
        // Only this path trims the serial; setSerialAndConnect stores it as read.
        this.serialNumber = serialNumber.trim()
        connectSelectedDevice()
    }

    override fun onBoxAdded(box: Charger) {
        // Falls back to the id when the box has no name.
        val name = box.name ?: box.id
        view?.onConnectRequested(box.id, name)
    }

    override fun onBoxInfoLoaded(box: Charger?) {
        // The time sync request is sent even when box is null; only the location save is skipped.
        view?.onTimeSyncRequested()
        val user = box?.currentUser
        box?.let {
            if (user != null) {
                saveWithLocation(it, user)
            } else {
                // Without a current user, the device is fetched first and then saved with the
                // location.
                it.fetchDevice { saveWithLocation(box, it.value as Device) }
            }
        } ?: EventBus.getInstance().post(GpsNotSentEvent("JuiceBox is null"))
    }

    override fun showNetworkList() {
        view?.onConnected()
        view?.onTimeSyncRequested()
    }


    // Nothing is saved while no location is known.
    private fun saveWithLocation(box: Charger, user: Device) {
        val location = WifiSetupHelper.location ?: return
        user.coordinates = GeoPoint(location.latitude,
                WifiSetupHelper.location.longitude)
        box.device = user
        box.saveDevice(user) {
            if (it.exception == null) {
                EventBus.getInstance().post(GpsSentEvent())
            } else {
                EventBus.getInstance().post(GpsNotSentEvent(it.exception?.message))
            }
        }
    }

    override fun hideProgress() {
        view?.onStart2()
    }

    override fun takeView(view: WifiSetupPresenter?) {
        this.view = view
        // Once devices have been discovered, reattaching a view skips the prompt, the progress
        // call and the Google API connect.
        if (discoveredDevices.isNotEmpty()) return
        // The Bluetooth prompt is shown only once.
        if (!promptShown && !bleClient.a()) {
            view?.let {
                it.onRetry()
                // The flag is set only when a view is present, so with a null view the prompt is
                // tried again on the next attach.
                promptShown = true
            }
        } else {
            hideProgress()
        }
        connectGoogleApi()
    }

    override fun showRebooting() {
        startBleScan()
    }

    private fun connectBleDevice(device: h0) {
        deviceName = device.name
        bleHelper.readSerialNumber({ deviceId ->
            setSerialAndConnect(deviceId)
        }) {
            view?.onBleError(device)
            view?.onOtaRequested()
        }
    }

    override fun showFailure(device: h0) {
        // Scanning stops before the connection attempt starts.
        bleHelper.stopScan()
        view?.onStop2()
        view?.onDone()
        bleHelper.connectToDevice({
            connectBleDevice(device)
        }, {
            view?.onBleError(device)
            view?.onOtaRequested()
        }, device)
    }

    fun showNetworks(wlans: List<WifiNetwork>) {
        // An empty list goes to onResume instead of onNetworksLoaded.
        if (wlans.isEmpty()) {
            view?.onResume()
        } else {
            view?.onNetworksLoaded(wlans)
        }
    }

    override fun selectNetwork(wlan: WifiNetwork) {
        // Locked networks go to the view to collect a passphrase; open ones are joined directly.
        if (wlan.isLoked) {
            view?.onNetworkChosen(wlan, bleHelper)
        } else {
            view?.onFinish()
            bleHelper.connectWifi(wlan, { showNetworkList() }) { s -> view?.onSsidSelected(s) }
        }
    }

    override fun onConnectionSuspended(cause: Int) {
    }

    private fun onScanResult(result: e_2) {
        // Results missing a() or a().b() are dropped before the address is read.
        result.a()?.b() ?: return
        val mac = result.a().b().address
        // put returns the previous entry, so the view hears about each address only once; later
        // results for the same address just replace the stored entry.
        val oldDevice: h0? = discoveredDevices.put(mac, result.a())
        if (oldDevice == null) {
            view?.onFailure(result.a())
        }
    }

    private fun setSerialAndConnect(serial: String) {
        serialNumber = serial
        view?.onNameEntered(deviceName)
        scanWlans()
    }

    private fun scanWlans() {
        view?.onRebootRequested()
        bleHelper.fetchWifiNetworks({ networks: List<WifiNetwork> ->
            showNetworks(networks)
        }) {
            view?.onPermissionGranted()
            view?.onOtaRequested()
        }
    }

    private fun connectSelectedDevice() {
        view?.onNetworkScanDone()
        wifiConnector.addDevice(serialNumber, null)
    }

    private fun connectGoogleApi() {
        // The client is built once and reused; connect() runs on every attach that gets this far.
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(JuiceBoxApp.getInstance())
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build()
        }
        googleApiClient?.connect()
    }

    private fun showNoDevices() {
        view?.onScanRequested()
    }

    private fun startBleScan() {
        // Cleared first so the count in showScanResults covers only this scan.
        discoveredDevices.clear()
        view?.onRetryScan()
        bleHelper.scanDevices({ result ->
            onScanResult(result)
        }, {
            showNoDevices()
        }) {
            showScanResults()
        }
    }

    private fun showScanResults() {
        if (discoveredDevices.isEmpty()) {
            // An empty finished scan is handled the same way as a failed scan.
            showNoDevices()
        } else {
            view?.onErrorCode(discoveredDevices.size)
        }
    }

    fun attachPresenter() {
        view?.setPresenter(this)
    }
}
