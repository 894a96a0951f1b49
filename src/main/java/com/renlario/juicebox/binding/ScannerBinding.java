/*
 * Binds the scanner layout (R.layout.activity_scanner) to its ZXing barcode scanner view and a
 * device id text view. inflate leads to bind, which finds barcodeScanner, then deviceId, and
 * throws NullPointerException naming the first one missing. Otherwise it returns both, with the
 * root cast to RelativeLayout.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public final class ScannerBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ZXingScannerView barcodeScanner;

  @NonNull
  public final TextView deviceId;

  private ScannerBinding(@NonNull RelativeLayout rootView,
      @NonNull ZXingScannerView barcodeScanner, @NonNull TextView deviceId) {
    this.rootView = rootView;
    this.barcodeScanner = barcodeScanner;
    this.deviceId = deviceId;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled by addView, so root stays the layout's own top view for bind to cast.
    View root = inflater.inflate(R.layout.activity_scanner, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScannerBinding bind(@NonNull View rootView) {
    // Each lookup records the view's name for the error message before it is checked.
    String missingId;
    missing: {
      missingId = "barcodeScanner";
      ZXingScannerView barcodeScanner = rootView.findViewById(R.id.barcode_scanner);
      if (barcodeScanner == null) {
        break missing;
      }

      missingId = "deviceId";
      TextView deviceId = rootView.findViewById(R.id.device_id);
      if (deviceId == null) {
        break missing;
      }

      // A root that is not a RelativeLayout throws ClassCastException, even when both children
      // were found.
      return new ScannerBinding((RelativeLayout) rootView, barcodeScanner, deviceId);
    }
    // For example, with barcodeScanner found but deviceId absent, the message ends with
    // "deviceId".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
