package com.renlario.juicebox.scanner_vin;

import com.renlario.juicebox.util.VinValidator;

public class VinScannerPresenterImpl implements com.renlario.juicebox.scanner_vin.VinScannerPresenter {
    /**
     * Null between dropView and the next attachView; every callback checks for null before using
     * it.
     */
    private VinScannerView view;


    /**
     * Constructor
     * @param view The view of this presenter.
     */
    public VinScannerPresenterImpl(VinScannerView view){
        this.view = view;
    }

    /**
     * Without permission this only asks for it; scanning then begins from onPermissionGranted.
     */
    private void checkCameraPermission(){
        if(view == null){
            return;
        }

        if(!view.hasCameraPermission()){
            view.requestCameraPermission();
        } else {
            view.startScanning();
        }
    }

    @Override
    public void start(){

    }

    @Override
    public void takeView(Object view){

    }

    @Override
    public void attachView(VinScannerView view) {
        this.view = view;
        checkCameraPermission();
    }

    @Override
    public void dropView() {
        view = null;
    }

    @Override
    public void submitVin(String vin) {
        //Check to see if the result contains a vin and strip it
        if(VinValidator.getInstance().containsVin(vin)) {
            //Check to see if the view is null or inactive
            if(view == null || !view.isViewActive()){
                return;
            }
            // The caller receives the extracted VIN, not the raw scanned text.
            view.returnResult(VinValidator.getInstance().extractVin(vin));
            view.stopScanning();
        } else {
            //Check to ensure the view is active
            if(view == null || !view.isViewActive()){
                return;
            }

            // Scanning resumes only after the user confirms the dialog, through onRetryScan.
            view.showInvalidVinDialog();
        }
    }

    @Override
    public void onPermissionGranted() {
       //Check to ensure the view and activity is active
        if(view == null || !view.isViewActive()){
            return;
        }

        view.startScanning();
    }

    @Override
    public void onPermissionDenied() {
        //Check to ensure the view and activity is active
        if(view == null || !view.isViewActive()){
            return;
        }

        view.finish();
    }

    @Override
    public void onRetryScan() {
        //Check to ensure the view and activity is active
        if(view == null || !view.isViewActive()){
            return;
        }

        view.startScanning();
    }

    /**
     * Runs during injection. The view is never null here because the module provider rejects null.
     */
    public void bindPresenter() {
        view.setPresenter(this);
    }
}
