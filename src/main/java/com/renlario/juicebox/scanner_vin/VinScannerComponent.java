/*
 * Declares the single entry point that fills a VinScannerActivity's presenter.
 */
package com.renlario.juicebox.scanner_vin;

public interface VinScannerComponent {
    void inject(VinScannerActivity scannerActivity);
}
