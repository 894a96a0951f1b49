package com.renlario.juicebox.model;

import com.renlario.juicebox.R;

/**
 * Drawable ids the Wi-Fi signal indicator shows.
 */
public final class DrawableResources {

    public static final int wlan_one_point_indicator = R.drawable.wlan_one_point_indicator;
    public static final int wlan_two_point_indicator = R.drawable.wlan_two_point_indicator;
}
