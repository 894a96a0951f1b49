/*
 * Shows the camera barcode scanner and forwards every event to a VinScannerPresenter. onResume
 * attaches this view, which makes the presenter check the camera permission and either request it
 * or start scanning; each decoded barcode goes to submitVin; onPause stops the camera and
 * onDestroy drops the view. The presenter must be set through setPresenter before onResume, or
 * nothing is attached. The VIN goes back to the calling activity as an extra on this activity's
 * own intent.
 */
package com.renlario.juicebox.scanner_vin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.renlario.juicebox.R;
import com.renlario.ui.ThemedDialogBuilder;

import com.google.zxing.Result;

public class VinScannerFragment extends Fragment implements VinScannerView, me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler {
    //zxing scanner
    public me.dm7.barcodescanner.zxing.ZXingScannerView scannerView;

    /**
     * Set by the presenter's bindPresenter during injection; null until then.
     */
    private VinScannerPresenter presenter;

    //Static constants
    private static final int REQUEST_CAMERA_PERMISSION_RESULT = 173;

    /**
     * Get a new instance of this fragment
     * @return new instance of the fragment
     */
    public static VinScannerFragment newInstance(){
        return new VinScannerFragment();
    }

    @Override
    public void setPresenter(VinScannerPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_scanner_vin, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){
        super.onViewCreated(v, savedInstanceState);
        //init the barcode scanner
        scannerView = v.findViewById(R.id.scanner_container);
        ButterKnife.bind(this, v);
    }

    @Override
    public void onDestroy(){
        //Make sure we drop the view
        if(presenter != null) {
            // dropView clears the presenter's reference, so later scan or permission callbacks
            // return early instead of touching this destroyed fragment.
            presenter.dropView();
        }
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(requestCode == REQUEST_CAMERA_PERMISSION_RESULT){
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // counts as a denial and ends the activity through the presenter.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                presenter.onPermissionGranted();
            } else {
               presenter.onPermissionDenied();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(presenter != null) {
            // Each resume re-attaches, so coming back from the permission dialog or the background
            // runs the permission check and restarts scanning.
            presenter.attachView(this);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        //Stop scanning
        stopScanning();
    }


    @Override
    public boolean isViewActive(){
        // isAdded is false once the fragment leaves its activity, so the presenter skips view
        // calls then.
        return isAdded();
    }

    @Override
    public void finish(){
        // getActivity returns null when the fragment is detached; the presenter checks
        // isViewActive before calling this.
        getActivity().finish();
    }

    @Override
    public void stopScanning(){
        if(scannerView != null) {
            scannerView.stopCamera();
        }
    }

    @Override
    public void startScanning(){
        if(scannerView != null) {
            // The result handler is set on every start, so a restart after an invalid scan still
            // reports to this fragment.
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }

    @Override
    public void handleResult(Result rawResult){
        if(rawResult != null){
            // The decoded text may hold more than a VIN; the presenter checks it with containsVin
            // and extracts the VIN before returning it.
            presenter.submitVin(rawResult.getText());
        }
    }

    @Override
    public void showErrorMessage(String errorMessage){
        //do nothing
    }

    @Override
    public void showLoadingIndicator(){
        //do nothing
    }

    @Override
    public void hideLoadingIndicator(){
        //do nothing
    }

    @Override
    public void showInvalidVinDialog(){
        AlertDialog.Builder dlg = new ThemedDialogBuilder(getActivity());
        // Back and outside touches can't close the dialog, so OK is the only way out and it always
        // restarts scanning through onRetryScan.
        dlg.setCancelable(false);

        //Get the title
        String title = getString(R.string.add_car_vin_text);
        dlg.setTitle(title);


        //Get the body message
        String message = getString(R.string.incorrect_vin_number);
        dlg.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                      presenter.onRetryScan();
                    }
                });
        dlg.create().show();
    }
    @Override
    public void returnResult(String vin){
        // The activity's own launch intent is reused as the result data, so any extras it was
        // started with go back alongside the VIN under this key.
        Intent result = getActivity().getIntent();
        result.putExtra("VIN_NUMBER_EXTRA_KEY", vin);
        // The calling screen must check for result code 300 to read the VIN.
        getActivity().setResult(300, result);
        finish();
    }

    @Override
    public boolean hasCameraPermission(){
        // The check uses the fragment's context, so it must run while the fragment is attached.
        int result = androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void requestCameraPermission(){
        String[] permission = {Manifest.permission.CAMERA};
        // The fragment's own requestPermissions routes the answer to this fragment's
        // onRequestPermissionsResult with the same request code.
        requestPermissions(permission, REQUEST_CAMERA_PERMISSION_RESULT);
    }

}
