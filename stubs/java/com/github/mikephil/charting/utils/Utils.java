// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.utils.Utils: only the member grid_tab calls.
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {
    private Utils() {
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
