/*
 * Offers two ways to add a charger: a styled link that opens the screen for chargers already on
 * the network, and two views that start manual setup. onCreate inflates the view binding and then
 * calls setupLinks, which builds the link text and attaches all three click handlers. setupLinks
 * reads views from the binding, so it must run after the binding is inflated.
 */
package com.renlario.juicebox.wifiSetup;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.renlario.juicebox.R;
import com.renlario.juicebox.binding.ActivityConnectJuiceNetBinding;
import com.renlario.juicebox.wifiSetup.ble.enable_bt.EnableBluetoothActivity;
import com.renlario.ui.StyledTypefaceSpan;

/**
 * Activity to select how to add new device.
 */
public class ConnectNewJuiceNetActivity extends BaseWiFiSetupActivity {

    TextView linkView;
    ActivityConnectJuiceNetBinding binding;

    /**
     * A phone with Bluetooth LE sets the charger's Wi-Fi up over BLE. Otherwise this activity goes
     * to the shared setup helper, which opens the Wi-Fi setup intro (the charger's hotspot).
     */
    private void openManualSetup() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            startActivity(new Intent(this, EnableBluetoothActivity.class));
            return;
        }
        WifiSetupHelper timeObj = WifiSetupHelper.getInstance();
        timeObj.attachActivity(this);
    }

    private void setupLinks() {
        linkView = binding.addAlreadyConnected;
        SpannableString linkString = new SpannableString(getResources().getString(R.string.add_juicenet_text));
        String linkText = linkString.toString();
        // Only the first space-separated word is styled, and its length bounds all three spans.
        // For a text such as "Add a connected unit", the spans cover characters 0 to 3.
        String docLink = linkText.split(" ")[0];
        linkString.setSpan(new UnderlineSpan(), 0, docLink.length(), 0);
        String typefacePath = "fonts/" + "Avenir-Medium.ttf";
        // The font is loaded from the app's assets each time setupLinks runs.
        Typeface typeface = Typeface.createFromAsset(getAssets(), typefacePath);
        linkString.setSpan(new StyledTypefaceSpan("", typeface), 0, docLink.length(), 0);
        // Underline, typeface and a fixed color are all set on the same range, so the first word
        // reads as a link.
        linkString.setSpan(new ForegroundColorSpan(Color.parseColor("#461E7D")), 0, docLink.length(), 0);
        linkView.setText(linkString);

        linkView.setOnClickListener(v -> openManageJuiceNet());

        // The text and the view around it both lead to the same setup path.
        binding.connectToWifiText.setOnClickListener(v -> openManualSetup());
        binding.connectToWifiView.setOnClickListener(v -> openManualSetup());
    }

    void openManageJuiceNet() {
      Intent intent = new Intent(this, ManageJuiceNetConnectedActivity.class);
      startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityConnectJuiceNetBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        setupLinks();
    }
}
