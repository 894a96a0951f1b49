/*
 * Drives BLE Wi-Fi setup of a device: scanDevices finds named devices, connectToDevice opens a
 * connection and checks the expected service, and the fetch and connect calls run BleWiFiConnector
 * requests over it. The chosen device and its connection sit in fields that ensureConnection reads
 * and refreshes, so connectToDevice must run before any request. Scan, connect and adapter-state
 * subscriptions have their own fields, while one-shot requests go into a composite; dispose
 * cancels all and forgets the device. Every callback is delivered on the Android main thread.
 */
package com.renlario.juicebox.wifiSetup.ble

import android.annotation.SuppressLint
import com.renlario.juicebox.util.system.WifiNetwork
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Lint's missing-permission check is suppressed for the whole class, so callers must already hold
 * the Bluetooth permissions before scanning or connecting.
 */
@SuppressLint("MissingPermission")
class BleWiFiSetupController(
        private val bleClient: RxBleClient
        , private val bleWiConnect: BleWiFiConnector) {

    /**
     * connectToDevice succeeds only if the service with serviceUuid has both the write and the
     * notify characteristic.
     */
    private val writeCharUuid = "6e400002-b5a3-f393-e0a9-e50e24dcca9e"
    private val notifyCharUuid = "6e400003-b5a3-f393-e0a9-e50e24dcca9e"
    private val serviceUuid = "6e400001-b5a3-f393-e0a9-e50e24dcca9e"

    /**
     * Set by connectToDevice and ensureConnection, and nulled on failed connects and by dispose;
     * ensureConnection opens a new connection whenever it is null.
     */
    private var currentConnection: RxBleConnection? = null
    private var bleDevice: RxBleDevice? = null
    private var connectSubscription: Disposable? = null
    private var stateSubscription: Disposable? = null
    private var scanSubscription: Disposable? = null
    private val disposables = CompositeDisposable()

    private fun scanForDevices(): Observable<ScanResult> {
        val scanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_FIRST_MATCH)
                .build()

        // An empty filter matches every device; unnamed devices are dropped later in scanDevices.
        val scanFilters = ScanFilter.Builder()
                .build()

        return bleClient.scanBleDevices(scanSettings, scanFilters)
    }

    /**
     * Reuses the cached connection while the device reports CONNECTED and one is cached, otherwise
     * opens and caches a new one; errors if connectToDevice has not chosen a device.
     */
    private fun ensureConnection(): Observable<RxBleConnection> {
        return when {
            bleDevice == null -> Observable.error(Exception("Lost connection"))
            // A new connection is opened when the device is no longer connected or nothing is
            // cached, e.g. after connectToDevice's error handler cleared currentConnection but
            // kept bleDevice.
            bleDevice!!.connectionState != RxBleConnection.RxBleConnectionState.CONNECTED || currentConnection == null -> {
                bleDevice!!.establishConnection(false)
                        .map {
                            currentConnection = it
                            it
                        }
            }
            else -> Observable.just(currentConnection)
        }
    }

    fun stopScan() {
        scanSubscription?.dispose()
    }

    fun fetchWifiNetworks(onSuccess: (List<WifiNetwork>) -> Unit, onFailed: (String?) -> Unit) {
        // A connection error or a failed network scan both reach onFailed as the localized
        // message, which may be null.
        disposables.add(ensureConnection()
                .flatMapSingle { bleWiConnect.scanWlanNetworks(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ wlanNetworks ->
                    onSuccess(wlanNetworks)
                }, {
                    onFailed(it.localizedMessage)
                }))
    }

    fun scanDevices(onSuccess: (ScanResult) -> Unit, onFailed: (Throwable) -> Unit, onCompleted: () -> Unit) {
        // After 90 seconds the scan stops, which completes the stream and calls onCompleted.
        scanSubscription = scanForDevices()
                .takeUntil(Observable.timer(90, TimeUnit.SECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose {
                    scanSubscription?.takeIf { !it.isDisposed }?.dispose()
                }
                .filter { it.bleDevice != null && !it.bleDevice.name.isNullOrEmpty() }
                .subscribe({ onSuccess(it) }, { onFailed(it) }, { onCompleted() })
    }

    fun connectToDevice(onSuccess: () -> Unit, onFailed: (String?) -> Unit, ble: RxBleDevice) {
        scanSubscription?.dispose()

        // The device is looked up again by MAC address from the client, and this instance is the
        // one ensureConnection later reuses.
        bleDevice = bleClient.getBleDevice(ble.macAddress)

        // The connection is cached as soon as it opens, before service discovery, so it is set
        // even when the service check then fails and clears it.
        connectSubscription = bleDevice!!.establishConnection(false)
                .flatMapSingle {
                    currentConnection = it
                    it.discoverServices()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ services ->
                    val service = services.bluetoothGattServices.firstOrNull { it.uuid.toString() == serviceUuid }

                    when {
                        // If the service or either characteristic is missing, the device and
                        // connection are forgotten and the connection subscription is disposed,
                        // which closes the link; onFailed gets null since there is no error
                        // message.
                        service?.getCharacteristic(UUID.fromString(writeCharUuid)) == null || service.getCharacteristic(UUID.fromString(notifyCharUuid)) == null -> {
                            onFailed(null)
                            currentConnection = null
                            bleDevice = null
                            connectSubscription?.dispose()
                        }
                        else ->
                            onSuccess()
                    }
                }, {
                    // On a connection error only currentConnection is cleared; bleDevice stays, so
                    // a later request makes ensureConnection reconnect to the same device.
                    onFailed(it?.localizedMessage)
                    currentConnection = null
                    connectSubscription?.takeIf { subscription -> !subscription.isDisposed }?.dispose()
                })
    }

    fun observeConnectionState(onSuccess: () -> Unit, onFailed: () -> Unit) {
        stateSubscription = bleClient.observeStateChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // Any state other than READY becomes an error, so the first emitted state
                    // decides between onSuccess and onFailed, and the subscription is disposed
                    // after either.
                    when (it) {
                        RxBleClient.State.READY -> Observable.just(it)
                        else -> Observable.error<RxBleClient.State>(Exception())
                    }
                }
                .subscribe({
                    stateSubscription?.dispose()
                    onSuccess()
                }, {
                    onFailed()
                    stateSubscription?.dispose()
                })
    }

    fun fetchWifiStatus(onSuccess: (String) -> Unit, onFailed: (String?) -> Unit) {
        // Both requests go over the connection ensureConnection gives. The setup-start Completable
        // adds no items, but its error fails the whole stream.
        val status = ensureConnection()
                .flatMap { bleWiConnect.readWifiStatus(it).toObservable().mergeWith(bleWiConnect.startWifiSetup(it)) }

        // onSuccess runs once per status string the connector emits.
        disposables.add(status
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess(it) }, { onFailed(it.localizedMessage) }))
    }

    fun connectWifi(wlanModel: WifiNetwork, onSuccess: () -> Unit, onFailed: (String?) -> Unit, password: String? = null) {
        // Credentials, reset and finish run strictly in that order, each after the previous
        // completes, over the connection ensureConnection gives.
        val status = ensureConnection()
                .flatMap { bleWiConnect.sendWifiCredentials(it, wlanModel.ssid, password)
                        .andThen(bleWiConnect.resetWifi(it))
                        .andThen(bleWiConnect.finishWifiSetup(it))
                        .andThen(Observable.just(Unit)) }
                .take(1)

        disposables.add(status
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess() }, { onFailed(it.localizedMessage) }))
    }

    /**
     * Clearing keeps the CompositeDisposable usable, so the app-wide controller serves the next
     * screen too.
     */
    fun dispose() {
        stateSubscription?.dispose()
        scanSubscription?.dispose()
        connectSubscription?.dispose()
        disposables.clear()
        currentConnection = null
        bleDevice = null
    }

}
