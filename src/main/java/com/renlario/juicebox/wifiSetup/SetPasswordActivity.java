/*
 * Hosts WlanPasswordSetupFragment in the frame layout and passes it the network name that start
 * puts in the "wlan.name" extra. The start method launches this screen for a result with request
 * code 639.
 */
package com.renlario.juicebox.wifiSetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renlario.juicebox.R;
import com.renlario.juicebox.binding.FragmentActivityBinding;
import com.renlario.juicebox.util.FragmentTransactions;

public class SetPasswordActivity extends BaseWiFiSetupActivity
{
	public static void start(final Activity activity, final String glauncherWlanName)
	{
		Intent intent = new Intent(activity, SetPasswordActivity.class);
		intent.putExtra("wlan.name", glauncherWlanName);
		activity.startActivityForResult(intent, 639);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(FragmentActivityBinding.inflate(getLayoutInflater()).getRoot());
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(R.id.frame_layout);
		final String networkTitle = this.getIntent().getStringExtra("wlan.name");
		// The fragment is added only when the frame is empty. After a recreation the restored
		// fragment is kept, so no second copy is added.
		if (fragment == null)
		{
			WlanPasswordSetupFragment passwordSetupFragment = WlanPasswordSetupFragment.Companion.newInstance(networkTitle);
			FragmentTransactions.addFragment(fragmentManager, passwordSetupFragment, R.id.frame_layout);
		}
	}


}
