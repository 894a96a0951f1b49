package com.renlario.juicebox.scanner_vin;

import com.renlario.juicebox.BasePresenter;

public interface VinScannerPresenter extends BasePresenter{
    /**
     * Called on every resume; attaching reruns the camera permission check and may start scanning.
     */
    void attachView(VinScannerView view);
    @Override
    void dropView();

    void submitVin(String vin);

    /**
     * Class acknowledges that the permission was granted
     */
    void onPermissionGranted();

    /**
     * Class acknowledges that the permission was denied
     */
    void onPermissionDenied();

    /**
     * The user failed to scan a vin code, retry
     */
    void onRetryScan();
}
