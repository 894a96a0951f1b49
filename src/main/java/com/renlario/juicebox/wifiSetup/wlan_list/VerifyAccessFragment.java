package com.renlario.juicebox.wifiSetup.wlan_list;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlario.juicebox.R;

/**
 * Fragment that is shown before the device connects to an access point
 */
@SuppressWarnings("deprecation")
public class VerifyAccessFragment extends Fragment {
  static String FRAGMENT_TAG = "Verify_Access_Fragment_FRAGMENT_TAG";
  private static final String ARG_WLAN_NAME = "wlan_name";
  private String wlanName;

  public static VerifyAccessFragment newInstance(String wlanName) {
    VerifyAccessFragment fragment = new VerifyAccessFragment();
    // The name is kept in this field and in arguments, so a copy recreated by the framework
    // through the no-arg constructor still shows the name.
    fragment.wlanName = wlanName;
    Bundle args = new Bundle();
    args.putString(ARG_WLAN_NAME, wlanName);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (wlanName == null && getArguments() != null) {
      wlanName = getArguments().getString(ARG_WLAN_NAME);
    }
    View view = inflater.inflate(R.layout.fragment_verifying_access, container, false);
    ((TextView) view.findViewById(R.id.wlan_name)).setText(wlanName);
    return view;
  }
}
