/*
 * Tints the platform's overscroll glow and edge drawables with one color, looking each one up by
 * name in the android package.
 */
package com.renlario.ui;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class OverscrollTinter {

	public static void setOverscrollColor(Resources resources, int color) {
		tintDrawable(resources, "overscroll_glow", color);
		tintDrawable(resources, "overscroll_edge", color);
	}

	public static void tintDrawable(Resources resources, String name, int color) {
		Drawable drawable = getSystemDrawable(resources, name);
		if (drawable != null) {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	public static Drawable getSystemDrawable(Resources resources, String name) {
		int resourceId = resources.getIdentifier(name, "drawable", "android");
		// getIdentifier returns 0 when the name doesn't resolve, so a missing drawable yields null
		// and tintDrawable skips it.
		return resourceId == 0 ? null : resources.getDrawable(resourceId);
	}
}
