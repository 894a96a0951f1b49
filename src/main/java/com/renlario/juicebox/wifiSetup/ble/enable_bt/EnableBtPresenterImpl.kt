package com.renlario.juicebox.wifiSetup.ble.enable_bt

import g.i.a.d0

class EnableBtPresenterImpl(view: EnableBtView, private val bleClient: d0) : EnableBtPresenter {
    private val disposables = i.a.y.b()
    var view: EnableBtView? = view
        private set

    fun bindView() {
        view?.setPresenter(this)
    }

    override fun takeView(view: EnableBtView) {
        this.view = view
    }

    override fun enableBluetooth() {
        disposables.b(bleClient.b().a(i.a.x.b.a.a()).k { state: d0.a ->
            // Only the READY state goes on; any other state ends in an error
            if (state == d0.a.READY) {
                i.a.k_2.d(state)
            } else {
                i.a.k_2.b<d0.a>(Exception())
            }
        }.a(i.a.a0.f_2<d0.a> {
            // Reaching READY opens BLE setup. Any error, including a non-READY state, shows the
            // error dialog.
            view?.openBleWiFiSetup()
        },
            i.a.a0.f_2<Throwable> {
                view?.showBluetoothEnableError()
            }))
    }

    override fun onEnableBluetoothClicked() {
        // True goes straight to enabling. False asks for location first, and a grant comes back
        // through checkBluetoothAdapter.
        if (bleClient.a()) {
            view?.enableBluetoothAdapter()
        } else {
            view?.requestLocationPermission()
        }
    }

    override fun start() {
    }

    override fun dropView() {
        // Once the view is cleared, later results reach no fragment.
        view = null
        disposables.c()
    }


    override fun onSkipClicked() {
        view?.openManageJuiceNet()
    }

    override fun onLocationPermissionGranted() {
        view?.checkBluetoothAdapter()
    }
}
