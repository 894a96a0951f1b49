/*
 * Adapter that draws each WifiNetwork row with its SSID, signal icon and lock icon. The
 * constructor keeps a copy of the list, and getView reads rows from that copy, reusing recycled
 * rows through a ViewHolder stored as the view tag.
 */
package com.renlario.juicebox.wifiSetup.wlan_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.juicebox.R;
import com.renlario.juicebox.util.system.WifiNetwork;

import java.util.ArrayList;
import java.util.List;

public class WLANListAdapter extends ArrayAdapter<WifiNetwork> {
	private Context context;
	private int layoutId;
	private List<WifiNetwork> wlanList;

	public WLANListAdapter(Context context, int layoutId, List<WifiNetwork> wlanList) {
		super(context, layoutId, wlanList);
		this.layoutId = layoutId;
		// A copy, so later changes to the caller's list don't reach getView; a new adapter is
		// needed to show them.
		this.wlanList = new ArrayList<>(wlanList);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three child views are looked up once; recycled rows take
		// them from the tag instead.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.lockIcon = (ImageView)convertView.findViewById(R.id.is_locked_logo);
			holder.nameView = (TextView)convertView.findViewById(R.id.wlan_name);
			holder.signalIcon = (ImageView)convertView.findViewById(R.id.wlan_signal);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		WifiNetwork wlan = wlanList.get(position);
		holder.nameView.setText(wlan.getSsid());

		holder.signalIcon.setImageResource(wlan.getSignalLevel().getIndicatorResId());
		// The lock icon is visible when isOpen() is true; INVISIBLE rather than GONE keeps every
		// row laid out alike.
		if (wlan.isOpen()) {
			holder.lockIcon.setVisibility(View.VISIBLE);
		} else {
			holder.lockIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView signalIcon;
		TextView nameView;
		ImageView lockIcon;
	}
}
