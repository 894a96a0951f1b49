/*
 * Runs a Bluetooth LE Wi-Fi setup flow for a charger: it checks the scan permission and Bluetooth
 * state, scans for devices, connects to one, reads its serial, lists Wi-Fi networks through it,
 * joins one, then adds the charger through DeviceAdder and pushes a location. Results from
 * bleHelper, DeviceAdder and GoogleApiClient come back here as callbacks, and each step is
 * forwarded to the nullable view. Shared state is the MAC-keyed map of discovered devices, the
 * serial and name captured while connecting, and the last known location. takeView starts the flow
 * and dropView detaches the screen.
 */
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
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult

class BleWifiSetupPresenter(view: WifiSetupView,
                                                            private val bleClient: RxBleClient,
                                                            private val bleHelper: BleWiFiSetupController,
                                                            ) : WifiSetupPresenter, DeviceAdder.PairingListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Public read and private write; it becomes null after dropView, and since every call goes
     * through ?. later callbacks still run but reach no screen.
     */
    var view: WifiSetupView? = view
        private set
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Keyed by MAC address, so repeated advertisements from one device replace its entry instead
     * of adding one. Insertion order is kept, and the map is cleared at the start of each scan.
     */
    private val discoveredDevices = linkedMapOf<String, RxBleDevice>()
    private var lastLocation: Location? = null
    /**
     * DeviceAdder gets this presenter as its PairingListener, so its outcomes return through the
     * listener overrides below.
     */
    private val wifiConnector = DeviceAdder(this)
    private var deviceName: String? = null
    private var serialNumber: String? = null
    /**
     * Set once the view has received onRetry and never reset in this class.
     */
    private var promptShown = false

    override fun start() {

    }

    override fun onLocationPermissionDenied() {
        view?.onRestart()
    }

    override fun onReloadBleClicked() {
        view?.onBleSearchStarted()
        startBleScan()
    }

    override fun onDeviceFound(box: Charger?) {
        view?.onPasswordEntered(box?.id)
    }

    override fun onEnableBluetoothAllowed() {
        // On success the scan starts through onBluetoothEnabled, and on failure the view is sent
        // back through onBluetoothEnableFailed.
        bleHelper.observeConnectionState({
            onBluetoothEnabled()
        }, {
            onBluetoothEnableFailed()
        })
        view?.onDisconnected()
    }

    override fun dropView() {
        view = null
    }

    override fun onReloadWlansClicked() {
        scanWlans()
    }

    override fun onAddFailed(s: String?) {
        // Hands back the stored serial, which is trimmed if it was typed or taken as-is if it was
        // read over BLE.
        view?.onPasswordEntered(serialNumber)
    }

    override fun onBluetoothEnableFailed() {
        view?.onBackPressed()
    }

    override fun onOwnershipConfirmed() {
        wifiConnector.submitDevice()
    }

    override fun onRetryLoadWlans() {
        scanWlans()
    }

    override fun onError(s: String?) {
        view?.onPassphraseChanged(s)
    }

    override fun onConnected(connectionHint: Bundle?) {
        // getLastLocation throws SecurityException without location permission; lastLocation is
        // then null and saveWithLocation falls back to WifiSetupHelper.lastLocation.
        try {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
        } catch (e: SecurityException) {
            lastLocation = null
        }
    }

    override fun onDestroy() {
        bleHelper.dispose()
        // googleApiClient stays null if takeView never reached connectGoogleApi.
        googleApiClient?.disconnect()
    }

    override fun onRetryAddDevice() {
        connectSelectedDevice()
    }

    override fun onContinueClicked() {
        view?.onNetIdReceived(serialNumber)
    }

    override fun onSerialNumberIconClicked() {
        view?.onSkip()

    }

    override fun onEnableBluetoothDenied() {
        view?.onRestart()
    }


    override fun onRetryExhausted() {
        view?.onPassphraseChanged(null)
    }

    override fun onSerialNumberEntered(serialNumber: String) {
        // For example, " JB123 " is stored as "JB123" before addDevice runs.
        this.serialNumber = serialNumber.trim()
        connectSelectedDevice()
    }

    override fun onOwnerPinRequired(box: Charger) {
        val name = box.name ?: box.id
        view?.onConnectRequested(box.id, name)
    }

    override fun onDeviceAdded(box: Charger?) {
        view?.onTimeSyncRequested()
        val user = box?.currentUser
        box?.let {
            if (user != null) {
                saveWithLocation(it, user)
            } else {
                // With no current user, the info is fetched first and its value is cast to Device
                // before saving.
                it.fetchInfo { saveWithLocation(box, it.value as Device) }
            }
        } ?: EventBus.getInstance().post(GpsNotSentEvent("JuiceBox is null"))
    }

    override fun onSetupComplete() {
        view?.onConnected()
        view?.onTimeSyncRequested()
    }


    // The screen's own fix comes first, then the one the Wi-Fi setup took. Nothing is saved while
    // no location is known.
    private fun saveWithLocation(box: Charger, user: Device) {
        val location = lastLocation ?: WifiSetupHelper.lastLocation ?: return
        user.coordinates = GeoPoint(location.latitude,
                location.longitude)
        // Stored on the charger first, then pushed; the push result is posted as GpsSentEvent or
        // GpsNotSentEvent carrying the exception message.
        box.setInfo(user)
        box.pushInfo(user) {
            if (it.exception == null) {
                EventBus.getInstance().post(GpsSentEvent())
            } else {
                EventBus.getInstance().post(GpsNotSentEvent(it.exception?.message))
            }
        }
    }

    override fun onLocationPermissionGranted() {
        view?.checkBluetoothEnabled()
    }

    override fun takeView(view: WifiSetupView?) {
        this.view = view
        // Once a scan has found devices, only the view is swapped: no permission check, no
        // Bluetooth check and no Google API connect.
        if (discoveredDevices.isNotEmpty()) return
        // The Bluetooth prompt is shown only once.
        if (!promptShown && !bleClient.isScanRuntimePermissionGranted) {
            view?.let {
                it.onRetry()
                promptShown = true
            }
        } else {
            onLocationPermissionGranted()
        }
        // The client is built once, while connect is called on every takeView that passes the
        // guard above.
        connectGoogleApi()
    }

    override fun onBluetoothEnabled() {
        startBleScan()
    }

    private fun connectBleDevice(device: RxBleDevice) {
        deviceName = device.name
        // The id returned by the device's Wi-Fi status becomes the serial; on failure the device
        // is reported to the view as a BLE error.
        bleHelper.fetchWifiStatus({ deviceId ->
            setSerialAndConnect(deviceId)
        }) {
            view?.onBleError(device)
            view?.onOtaRequested()
        }
    }

    override fun connectToBle(device: RxBleDevice) {
        // The scan is stopped before connecting, and the view is told the search is over.
        bleHelper.stopScan()
        view?.onBleSearchFinished()
        view?.onDone()
        bleHelper.connectToDevice({
            connectBleDevice(device)
        }, {
            view?.onBleError(device)
            view?.onOtaRequested()
        }, device)
    }

    fun showNetworks(wlans: List<WifiNetwork>) {
        // An empty list goes to onNoWlansFound instead of onNetworksLoaded.
        if (wlans.isEmpty()) {
            view?.onNoWlansFound()
        } else {
            view?.onNetworksLoaded(wlans)
        }
    }

    override fun selectNetwork(wlan: WifiNetwork) {
        // Networks with isLoked go to the view together with bleHelper. Open networks are joined
        // at once: success ends in onSetupComplete, and the failure message goes to
        // onSsidSelected.
        if (wlan.isLoked) {
            view?.onNetworkChosen(wlan, bleHelper)
        } else {
            view?.onFinish()
            bleHelper.connectWifi(wlan, { onSetupComplete() }, { s -> view?.onSsidSelected(s) })
        }
    }

    override fun onConnectionSuspended(cause: Int) {
    }

    private fun onScanResult(result: ScanResult) {
        // Results missing bleDevice or its bluetoothDevice are dropped before the address is read.
        result.bleDevice?.bluetoothDevice ?: return
        val mac = result.bleDevice.bluetoothDevice.address
        // put returns the entry it replaced, so the view hears about each MAC only once. For
        // example, three advertisements from one address give one onFailure call and a map size of
        // 1.
        val oldDevice: RxBleDevice? = discoveredDevices.put(mac, result.bleDevice)
        if (oldDevice == null) {
            view?.onFailure(result.bleDevice)
        }
    }

    private fun setSerialAndConnect(serial: String) {
        // Stored as received, unlike a typed serial, which is trimmed.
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
        view?.onAddDeviceStarted()
        // Uses whichever serial was stored last, from BLE or typed entry.
        wifiConnector.addDevice(serialNumber, null)
    }

    private fun connectGoogleApi() {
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
        // Cleared first so the count shown when the scan completes covers this scan only.
        discoveredDevices.clear()
        view?.onRetryScan()
        // Takes three callbacks: one for each result, one for an error that shows the no-devices
        // state, and one for completion that shows the count.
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
            showNoDevices()
        } else {
            // Passes the number of distinct MACs found; two devices give 2.
            view?.onErrorCode(discoveredDevices.size)
        }
    }

    fun attachPresenter() {
        // Registers this presenter with the view; it is separate from takeView and is not called
        // by it.
        view?.setPresenter(this)
    }
}
