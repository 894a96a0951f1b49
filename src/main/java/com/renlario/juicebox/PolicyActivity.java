/*
 * Shows a device charge policy as a read-only preference list. start serialises the policy to JSON
 * in the "policy.json" extra, onCreate copies that string into the fragment's arguments, and the
 * fragment parses it back into a ChargePolicy to build three rows. Exceptions in serialising or
 * parsing are printed and swallowed, so start then launches nothing and the fragment shows no
 * rows.
 */
package com.renlario.juicebox;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.renlario.juicebox.model.Device;

import org.json.JSONObject;

public class PolicyActivity extends BaseActivity {

	public static class PolicyFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try {
				// Arguments come from the activity's onCreate, so the JSON round-trips through the
				// Intent and the Bundle as a plain string.
				String policy = getArguments().getString("policy.json");
				populatePreferences(new Device.ChargePolicy(new JSONObject(policy)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void populatePreferences(Device.ChargePolicy policy) {
			PreferenceManager pm = getPreferenceManager();
			PreferenceScreen root = pm.createPreferenceScreen(getActivity());
			root.addPreference(createPreference(getString(R.string.policy_name), policy.policyName));
			// The boolean is shown through the platform's localised yes and no strings.
			root.addPreference(createPreference(getString(R.string.policy_allow_override_message), getString(policy.userControlAllowed ? android.R.string.yes : android.R.string.no)));
			// A missing control type passes null on, which createPreference turns into the
			// "undefined" text.
			root.addPreference(createPreference(getString(R.string.policy_auto_control), policy.controlType == null ? null : policy.controlType.toString()));

			setPreferenceScreen(root);
		}

		private Preference createPreference(String title, String summary) {
			Preference pref = new Preference(getActivity());
			pref.setTitle(title);
			// Any null summary, including a null policy name, shows the "undefined" string instead
			// of an empty row.
			pref.setSummary(summary == null ? getString(R.string.policy_undefined) : summary);
			return pref;
		}
	}

	public static void start(Activity context, Device.ChargePolicy policy, int requestCode) {
		try {
			Intent intent = new Intent(context, PolicyActivity.class);
			intent.putExtra("policy.json", policy.toJson().toString());
			context.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		BaseActivity.setActionBarIconFromAttribute(this, R.attr.icon_settings);
		Fragment f = new PolicyFragment();
		Bundle b = new Bundle();
		b.putString("policy.json", getIntent().getStringExtra("policy.json"));
		f.setArguments(b);

		// The fragment goes into the R.id.content container of activity_container.
		getFragmentManager().beginTransaction().replace(R.id.content, f).commit();
	}
}
