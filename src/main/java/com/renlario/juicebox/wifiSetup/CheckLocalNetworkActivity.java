/*
 * Shows one action screen for a device id and, when its action fires, restarts setup for that
 * device through retrySetup. start passes the id as the "device_id" extra, and onCreate reads it
 * back.
 */
package com.renlario.juicebox.wifiSetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renlario.juicebox.util.FragmentTransactions;

public class CheckLocalNetworkActivity extends AddBoxActivity implements ActionFragment.ActionListener {
    private String deviceId;

      static void start(Activity activity, String deviceId) {
          Intent intent = new Intent(activity, CheckLocalNetworkActivity.class);
          intent.putExtra("device_id", deviceId);
          activity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.renlario.juicebox.R.layout.activity_wifi_frame);

        Bundle extras = this.getIntent().getExtras();
        this.deviceId = extras.getString("device_id");

        // The fragment is added only when the frame is empty, so a recreated activity keeps its
        // restored fragment instead of stacking a second one.
        if (getFragmentManager().findFragmentById(com.renlario.juicebox.R.id.content_frame) == null) {
            ActionFragment fragment = ActionFragment.newInstance(this.deviceId, this);
            FragmentTransactions.addFragment(getFragmentManager(), fragment, com.renlario.juicebox.R.id.content_frame);
        }
    }

    @Override
public void onAction() {
    this.retrySetup(deviceId);
}

}
