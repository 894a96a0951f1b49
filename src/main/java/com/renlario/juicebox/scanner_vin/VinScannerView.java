package com.renlario.juicebox.scanner_vin;

import com.renlario.juicebox.LoadingView;

/**
 * The presenter guards most of these calls with isViewActive. The permission check and scanning
 * start done on attach only require a non-null view.
 */
public interface VinScannerView extends LoadingView<VinScannerPresenter>{
    /**
     * Returns the vin to the previous screen.
     * @param vin scanned vin code
     */
    void returnResult(String vin);

    /**
     * Verify that the permission exists.
     * @return True if the permission has been already been granted.
     */
    boolean hasCameraPermission();

    /**
     * Request the camera permission
     */
    void requestCameraPermission();

    /**
     * Check to see if the screen is active.  If the user is scanning off screen then we will not want
     * to perform illegal oeprations such as fragment transactions off screen
     * @return True if the screen is active, false otherwise
     */
    boolean isViewActive();

    /**
     * Finish the activity
     */
    void finish();

    /**
     * Stop scanning
     */
    void stopScanning();

    /**
     * Start scanning for the vin
     */
    void startScanning();

    /**
     * Tell the user the entered vin number is incorrect or invalid.
     */
    void showInvalidVinDialog();
}
