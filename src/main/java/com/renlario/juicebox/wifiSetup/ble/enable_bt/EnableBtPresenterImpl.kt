/*
 * Decides each step of the enable-Bluetooth flow from the RxBleClient's permission check and
 * state. A click with scan permission asks the view to switch Bluetooth on; without it, the view
 * requests location permission, and once that is granted the view checks the adapter. Both routes
 * end in enableBluetooth, which opens BLE Wi-Fi setup when the client is READY or waits for the
 * next state change. The view reference and the state subscription both end in dropView.
 */
package com.renlario.juicebox.wifiSetup.ble.enable_bt

import com.polidea.rxandroidble2.RxBleClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class EnableBtPresenterImpl(view: EnableBtView, private val bleClient: RxBleClient) : EnableBtPresenter {
    private val disposables = CompositeDisposable()
    /**
     * Starts as the constructor's view, and takeView and dropView change it. Every view call is
     * null-safe, so calls after dropView do nothing.
     */
    var view: EnableBtView? = view
        private set

    fun bindView() {
        view?.setPresenter(this)
    }

    override fun takeView(view: EnableBtView) {
        this.view = view
    }

    override fun enableBluetooth() {
        // The client reports changes only, so when it is READY already (Bluetooth on, permission
        // granted) no change comes and setup opens at once.
        if (bleClient.state == RxBleClient.State.READY) {
            view?.openBleWiFiSetup()
            return
        }
        // Clearing first keeps only one state subscription when enableBluetooth is called again.
        disposables.clear()
        disposables.add(bleClient.observeStateChanges().observeOn(AndroidSchedulers.mainThread()).flatMap { state: RxBleClient.State ->
            // Only the READY state goes on; any other state ends in an error
            if (state == RxBleClient.State.READY) {
                Observable.just(state)
            } else {
                // An error ends the stream, so the first non-READY change shows the error dialog
                // and any later change, even READY, is not seen.
                Observable.error<RxBleClient.State>(Exception())
            }
        }.subscribe(Consumer<RxBleClient.State> {
            view?.openBleWiFiSetup()
        },
            Consumer<Throwable> {
                view?.showBluetoothEnableError()
            }))
    }

    override fun onEnableBluetoothClicked() {
        if (bleClient.isScanRuntimePermissionGranted) {
            view?.enableBluetoothAdapter()
        } else {
            view?.requestLocationPermission()
        }
    }

    override fun start() {
    }

    override fun dropView() {
        view = null
        disposables.clear()
    }


    override fun onSkipClicked() {
        view?.openManageJuiceNet()
    }

    override fun onLocationPermissionGranted() {
        view?.checkBluetoothAdapter()
    }
}
