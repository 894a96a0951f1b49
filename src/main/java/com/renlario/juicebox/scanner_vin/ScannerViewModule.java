/*
 * Holds the scanner view given at construction and returns it unchanged from provideView, for the
 * component to pass to the presenter.
 */
package com.renlario.juicebox.scanner_vin;

public class ScannerViewModule{
    private VinScannerView view;

    /**
     * Constructor
     * @param view Scanner view fragment.
     */
    public ScannerViewModule(VinScannerView view){
        this.view = view;
    }

    VinScannerView provideView() {
        return view;
    }
}
