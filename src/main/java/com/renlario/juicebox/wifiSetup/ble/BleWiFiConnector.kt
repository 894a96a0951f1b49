/*
 * Declares the BLE requests that drive a device's Wi-Fi setup over a connection the caller
 * supplies: start, credentials, reset and finish only complete or fail, while the status read and
 * network scan each return a value.
 */
package com.renlario.juicebox.wifiSetup.ble

import com.renlario.juicebox.util.system.WifiNetwork
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Completable
import io.reactivex.Single

interface BleWiFiConnector {

    fun startWifiSetup(connection: RxBleConnection): Completable

    fun sendWifiCredentials(connection: RxBleConnection, ssid: String, pwd: String?): Completable

    fun resetWifi(connection: RxBleConnection): Completable

    fun finishWifiSetup(connection: RxBleConnection): Completable

    /**
     * Requests wifi status
     */
    fun readWifiStatus(connection: RxBleConnection): Single<String>

    /**
     * Requests wifi list
     */
    fun scanWlanNetworks(connection: RxBleConnection): Single<List<WifiNetwork>>

}
