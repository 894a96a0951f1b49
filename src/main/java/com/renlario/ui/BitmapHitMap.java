/*
 * Treats a bitmap as a color-coded map of regions. pixelAt reads the color under a point of a view
 * rect, and findColorBounds returns the fractional box covering every pixel of one exact color.
 * Bitmaps loaded from resources go through a one-entry static cache. The pixel array used by
 * findColorBounds is filled on first use and dropped whenever setBitmap installs a different
 * bitmap.
 */
package com.renlario.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.LruCache;

public class BitmapHitMap {

    private Bitmap bitmap;
    private int[] pixelCache;
    /**
     * LruCache counts each entry as 1 by default, so a size of 1 keeps only the most recently
     * loaded resource.
     */
    private static LruCache<Integer, Bitmap> bitmapCache = new LruCache<Integer, Bitmap>(1);

        private static Bitmap loadBitmap(Resources resources, int bitmapResId) {
            Bitmap bitmap = bitmapCache.get(bitmapResId);
            if (bitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                // Turning off density scaling keeps the decoded bitmap at the resource's own pixel
                // dimensions.
                options.inScaled = false;
                bitmap = BitmapFactory.decodeResource(resources, bitmapResId, options);
                bitmapCache.put(bitmapResId, bitmap);
            }
            return bitmap;
        }

        public void setBitmapResource(Resources resources, int resId) {
            // A resource id of 0 clears the map.
            Bitmap bitmap = (resId == 0) ? null : loadBitmap(resources, resId);
            setBitmap(bitmap);
        }

        public void setBitmap(Bitmap bitmap) {
            if (this.bitmap == bitmap)
                return;
            this.bitmap = bitmap;
            this.pixelCache = null;
        }

        public int pixelAt(int x, int y, Rect bounds) {
            if (bitmap == null)
                return 0;
            if (!bounds.contains(x, y))
                return 0;
            x -= bounds.left;
            y -= bounds.top;
            // Scales view offsets to bitmap pixels. For example, x = 150 in a 200-wide rect over a
            // 100-wide bitmap reads column 75.
            int bitmapX = x * bitmap.getWidth() / bounds.width();
            int bitmapY = y * bitmap.getHeight() / bounds.height();
            if (bitmapX < 0 || bitmapX >= bitmap.getWidth()
                    || bitmapY < 0 || bitmapY >= bitmap.getHeight())
                return 0;
            return bitmap.getPixel(bitmapX, bitmapY);
        }

        public RectF findColorBounds(int color) {
            if (bitmap == null)
                return null; // must set bitmap before requesting hit map
            Rect bounds = new Rect();
            // Top and left start at the maximum and bottom and right at 0. If no pixel matches,
            // the rect stays inverted and isEmpty makes the method return null.
            bounds.top = Integer.MAX_VALUE;
            bounds.left = Integer.MAX_VALUE;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (pixelCache == null) {
                pixelCache = new int[w * h];
                bitmap.getPixels(pixelCache, 0, w, 0, 0, w, h);
            }
            int i = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++, i++) {
                    if (pixelCache[i] == color) {
                        if (bounds.top > y) bounds.top = y;
                        if (bounds.bottom < y + 1) bounds.bottom = y + 1;
                        if (bounds.left > x) bounds.left = x;
                        if (bounds.right < x + 1) bounds.right = x + 1;
                    }
                }
            }
            if (bounds.isEmpty())
                return null;
            // Results are fractions of the bitmap size: matches over columns 10..19 and rows 5..9
            // of a 100x50 bitmap give (0.1, 0.1, 0.2, 0.2).
            return new RectF((float) bounds.left / w, (float) bounds.top / h,
                    (float) bounds.right / w, (float) bounds.bottom / h);
        }

}
