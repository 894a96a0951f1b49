/*
 * Gives typed access to a BLE and Wi-Fi setup screen. It holds five BleStepView step views, lists
 * and empty-state containers for BLE devices and WLANs, a reload button for each list, a continue
 * view, and a serial-number input with its layout. inflate turns fragment_ble_wifi_setup into a
 * tree and passes it to bind, which can also be used on a tree built elsewhere. bind checks
 * fourteen views in alphabetical field order and throws naming the first one missing. Only after
 * that does it cast the root to RelativeLayout and build the binding.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renlario.juicebox.R;
import com.renlario.juicebox.views.AvenirHeavyTextInputEditText;
import com.renlario.juicebox.views.AvenirRomanTextInputLayout;
import com.renlario.juicebox.wifiSetup.ble.views.BleStepView;
import com.renlario.views.custom_font.AvenirHeavyButton;
import com.renlario.views.custom_font.AvenirHeavyTextView;

public final class FragmentBleWifiSetupBinding {
  private final RelativeLayout rootView;

  public final BleStepView addStepView;

  public final BleStepView bleFindStepView;

  public final LinearLayout bleList;

  public final BleStepView connectBleStepView;

  public final BleStepView connectWifiStepView;

  public final AvenirHeavyTextView continueBtn;

  public final LinearLayout emptyBleList;

  public final LinearLayout emptyWlanList;

  public final AvenirHeavyButton reloadBle;

  public final AvenirHeavyButton reloadWlans;

  public final BleStepView searchingStepView;

  /**
   * The text-input layout wrapper; the editable field itself is serialNumberInput, and both must
   * be present.
   */
  public final AvenirRomanTextInputLayout serialNumber;

  public final AvenirHeavyTextInputEditText serialNumberInput;

  public final LinearLayout wlansList;

  private FragmentBleWifiSetupBinding(RelativeLayout rootView,
      BleStepView addStepView, BleStepView bleFindStepView,
      LinearLayout bleList, BleStepView connectBleStepView,
      BleStepView connectWifiStepView, AvenirHeavyTextView continueBtn,
      LinearLayout emptyBleList, LinearLayout emptyWlanList,
      AvenirHeavyButton reloadBle, AvenirHeavyButton reloadWlans,
      BleStepView searchingStepView, AvenirRomanTextInputLayout serialNumber,
      AvenirHeavyTextInputEditText serialNumberInput, LinearLayout wlansList) {
    this.rootView = rootView;
    this.addStepView = addStepView;
    this.bleFindStepView = bleFindStepView;
    this.bleList = bleList;
    this.connectBleStepView = connectBleStepView;
    this.connectWifiStepView = connectWifiStepView;
    this.continueBtn = continueBtn;
    this.emptyBleList = emptyBleList;
    this.emptyWlanList = emptyWlanList;
    this.reloadBle = reloadBle;
    this.reloadWlans = reloadWlans;
    this.searchingStepView = searchingStepView;
    this.serialNumber = serialNumber;
    this.serialNumberInput = serialNumberInput;
    this.wlansList = wlansList;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FragmentBleWifiSetupBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentBleWifiSetupBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded, so the inflater returns the new root that bind expects;
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_ble_wifi_setup, parent, false);
    // Adding to parent happens before bind, so a missing view still throws after the root has
    // already been attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fourteen lookups in alphabetical order; the first absent one stops the walk, so later views
   * are never searched for.
   */
  public static FragmentBleWifiSetupBinding bind(View rootView) {
    String missingId;
    missingId: {
      missingId = "addStepView";
      BleStepView addStepView = (BleStepView) rootView.findViewById(R.id.add_step_view);
      if (addStepView == null) {
        break missingId;
      }

      missingId = "bleFindStepView";
      BleStepView bleFindStepView = (BleStepView) rootView.findViewById(R.id.ble_find_step_view);
      if (bleFindStepView == null) {
        break missingId;
      }

      missingId = "bleList";
      LinearLayout bleList = (LinearLayout) rootView.findViewById(R.id.ble_list);
      if (bleList == null) {
        break missingId;
      }

      missingId = "connectBleStepView";
      BleStepView connectBleStepView = (BleStepView) rootView.findViewById(R.id.connect_ble_step_view);
      if (connectBleStepView == null) {
        break missingId;
      }

      missingId = "connectWifiStepView";
      BleStepView connectWifiStepView = (BleStepView) rootView.findViewById(R.id.connect_wifi_step_view);
      if (connectWifiStepView == null) {
        break missingId;
      }

      missingId = "continueBtn";
      // continueBtn is declared as AvenirHeavyTextView, so a view of another class under
      // continue_btn throws ClassCastException instead.
      AvenirHeavyTextView continueBtn = (AvenirHeavyTextView) rootView.findViewById(R.id.continue_btn);
      if (continueBtn == null) {
        break missingId;
      }

      missingId = "emptyBleList";
      LinearLayout emptyBleList = (LinearLayout) rootView.findViewById(R.id.empty_ble_list);
      if (emptyBleList == null) {
        break missingId;
      }

      missingId = "emptyWlanList";
      LinearLayout emptyWlanList = (LinearLayout) rootView.findViewById(R.id.empty_wlan_list);
      if (emptyWlanList == null) {
        break missingId;
      }

      missingId = "reloadBle";
      AvenirHeavyButton reloadBle = (AvenirHeavyButton) rootView.findViewById(R.id.reload_ble);
      if (reloadBle == null) {
        break missingId;
      }

      missingId = "reloadWlans";
      AvenirHeavyButton reloadWlans = (AvenirHeavyButton) rootView.findViewById(R.id.reload_wlans);
      if (reloadWlans == null) {
        break missingId;
      }

      missingId = "searchingStepView";
      BleStepView searchingStepView = (BleStepView) rootView.findViewById(R.id.searching_step_view);
      if (searchingStepView == null) {
        break missingId;
      }

      missingId = "serialNumber";
      // Resolves the input layout under serial_number, not the text field, which is looked up
      // separately below.
      AvenirRomanTextInputLayout serialNumber = (AvenirRomanTextInputLayout) rootView.findViewById(R.id.serial_number);
      if (serialNumber == null) {
        break missingId;
      }

      missingId = "serialNumberInput";
      AvenirHeavyTextInputEditText serialNumberInput = (AvenirHeavyTextInputEditText) rootView.findViewById(R.id.serial_number_input);
      if (serialNumberInput == null) {
        break missingId;
      }

      missingId = "wlansList";
      LinearLayout wlansList = (LinearLayout) rootView.findViewById(R.id.wlans_list);
      if (wlansList == null) {
        break missingId;
      }

      // The arguments follow the same alphabetical order as the fields. Several share a type (five
      // BleStepView, four LinearLayout, two AvenirHeavyButton), so swapping two of them would
      // still compile but wire the wrong views.
      return new FragmentBleWifiSetupBinding((RelativeLayout) rootView, addStepView, bleFindStepView,
          bleList, connectBleStepView, connectWifiStepView, continueBtn, emptyBleList,
          emptyWlanList, reloadBle, reloadWlans, searchingStepView, serialNumber,
          serialNumberInput, wlansList);
    }
    // Example: if only reload_wlans is missing, nine lookups pass and the message names
    // reloadWlans.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
