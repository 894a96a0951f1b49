/*
 * Scans a QR or barcode with the camera and turns its text into a JuiceNet id, which it hands to
 * CheckLocalNetworkActivity. The camera follows the activity lifecycle: onResume and any
 * permission result other than a denial start it, while onPause and each result that carries text
 * stop it. A text that is neither a bare id nor a path ending in one shows a dialog. Closing that
 * dialog by OK or by cancelling starts scanning again.
 */
package com.renlario.juicebox.wifiSetup;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.renlario.juicebox.R;
import com.renlario.juicebox.binding.ScannerBinding;
import com.renlario.juicebox.util.PermissionHelper;
import com.renlario.ui.ThemedDialogBuilder;
import com.google.zxing.Result;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

//activity for scanning the JuiceNet id
public class JuiceNetScannerActivity extends BaseWiFiSetupActivity
{

	private ScannerBinding binding;
	/**
	 * A valid id is exactly 9 or exactly 28 digits, because isValidId uses matches() on the whole
	 * text, so a 10-digit string fails.
	 */
	static Pattern pattern = Pattern.compile("((\\d{28})|(\\d{9}))");

	/**
	 * Any run of non-space characters, then a slash, then an id. Group 1 is the id's outer group
	 * because the prefix has no groups, so "abc/123456789" yields "123456789".
	 */
	static Pattern qrUrlPattern = Pattern.compile("\\S*\\/" + pattern.toString());
	private ZXingScannerView scannerView;
	private ScanResultHandler resultHandler = new ScanResultHandler();

	private class ScanResultHandler implements ZXingScannerView.ResultHandler
	{
		@Override
		public void handleResult(Result result)
		{
			// A result without text is skipped by restarting the camera so the user can scan
			// again.
			if (result.getText() != null)
			{
				handleScannedText(result.getText());
			}
			else
			{
				startScanning();
			}
		}
	}

	private void startScanning()
	{

		scannerView.setResultHandler(resultHandler);
		scannerView.startCamera();

	}

	private void setupScanner()
	{
		scannerView = binding.barcodeScanner;
		scannerView.setResultHandler(resultHandler);
		scannerView.setLaserEnabled(false);
		scannerView.setBorderColor(Color.WHITE);
		scannerView.setBorderLineLength(getResources().getDimensionPixelSize(R.dimen.scan_code_border_length));
		scannerView.setBorderStrokeWidth(getResources().getDimensionPixelSize(R.dimen.scan_code_border_stroke_width));
		scannerView.setSquareViewFinder(true);
		scannerView.setMaskColor(getResources().getColor(R.color.scan_code_mask_color));
	}

	private void handleScannedText(String text)
	{
		// The camera stops before the text is checked, so no further results arrive while the next
		// screen or the error dialog is shown.
		scannerView.stopCamera();
		if (!isValidId(text))
		{   //try to parse the qr code url
			Matcher matcher = qrUrlPattern.matcher(text);
			if (matcher.matches())
			{
				text = matcher.group(1);
			}
			else
			{   //it is neither a valid id nor a qr code url
				showInvalidIdDialog(text);
				return;
			}
		}
		CheckLocalNetworkActivity.start(this, text);
	}

	private void showInvalidIdDialog(String text)
	{
		AlertDialog.Builder builder = new ThemedDialogBuilder(this);
		builder.setTitle(R.string.not_juice_id_title);
		// The message resource needs a format specifier for the scanned text, which String.format
		// fills in.
		String msg = String.format(getString(R.string.not_juicenet_id_message), text);
		AlertDialog dialog = builder.setMessage(msg)
													.setCancelable(true)
													.setOnCancelListener(new DialogInterface.OnCancelListener()
													{
														@Override
														public void onCancel(DialogInterface dialog)
														{

															startScanning();
														}
													})
													.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(DialogInterface dialog, int which)
														{
															startScanning();
														}
													})
													.create();
		try
		{
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean isValidId(String text)
	{
		return pattern.matcher(text).matches();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_scanner;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		binding = ScannerBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setupScanner();

		// Permission is requested only on API 23 and later, and only on first creation. After a
		// recreation savedInstanceState is non-null, so the user is not asked again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (savedInstanceState == null)
			{
				PermissionHelper.requestCameraPermission(this);
			}
		}

		ActionBar bar = getActionBar();
		bar.setDisplayShowTitleEnabled(true);
		bar.setTitle(R.string.scanner_title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The scanner view gets the first chance at key presses, and only keys it does not consume
		// reach the activity.
		if (scannerView.onKeyDown(keyCode, event))
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		scannerView.stopCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case 2:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
				{
					// permission denied
					finish();
				}
				else
				{
					// This runs on a grant and also when the arrays are empty, so a cancelled
					// request still starts the camera.
					startScanning();
				}
				return;
			}

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		startScanning();
	}
}
