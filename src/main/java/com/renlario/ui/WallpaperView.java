/*
 * Page background: a FrameLayout holding a WallpaperImageSwitcher that fades between images sized
 * to the screen height, loaded from assets or through Picasso. It can cross-fade a second image in
 * and back out, draws a tint as foreground, and shows a separate overlay ImageView. Pages find
 * their wallpaper with findWallpaperView, which walks up the tree to a WallpaperView placed before
 * them and links any ImageView there as its overlay. setAlpha has no effect until addSwitcher has
 * run; after that both alpha methods go through the switcher. setParams on the switcher drives all
 * loading.
 */
package com.renlario.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.renlario.juicebox.R.drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;

public class WallpaperView extends FrameLayout {

  /**
   * TransitionDrawable that fades to its second layer and then, holdDuration ms after the fade
   * settles, fades back. TransitionDrawable invalidates itself while running, and the
   * invalidateSelf override resets animating, so a draw that leaves animating true marks the end.
   * reverseScheduled then stays true, so the backward fade does not schedule another; only
   * startTransition clears it.
   */
  public static class CrossfadeDrawable extends TransitionDrawable {

    private Handler mHandler = new Handler();
    private int transitionDuration;
    private boolean animating;
    /**
     * Delay in ms between the end of the forward fade and the start of the reverse; it is zero
     * until setHoldDuration is called.
     */
    private int holdDuration;
    private boolean reverseScheduled;
    private Runnable reverseTask = new Runnable() {
      @Override
      public void run() {
        CrossfadeDrawable.this.reverseTransition(transitionDuration);
        // Forces a redraw so the reverse fade starts animating; it uses the same duration as the
        // forward one.
        invalidateSelf();
      }
    };

    public CrossfadeDrawable(Drawable[] layers) {
      super(layers);
    }

    @Override
    public void draw(Canvas canvas) {
      animating = true;
      super.draw(canvas);
      // no invalidation happened while drawing: schedule the reverse fade once
      if (animating && !reverseScheduled) {
        reverseScheduled = true;
        mHandler.postDelayed(reverseTask, holdDuration);
      }
    }

    @Override
    public void invalidateSelf() {
      super.invalidateSelf();
      animating = false;
    }

    @Override
    public void startTransition(int durationMillis) {
      transitionDuration = durationMillis;
      reverseScheduled = false;
      super.startTransition(durationMillis);
      // Cancels any reverse still pending from an earlier run so it cannot cut the new fade short.
      mHandler.removeCallbacks(reverseTask);
    }

    public void setHoldDuration(int holdDuration) {
      this.holdDuration = holdDuration;
    }
  }

  /**
   * ImageSwitcher that is also a Picasso Target: remote loads land in onBitmapLoaded, which puts
   * the bitmap into the hidden child and fades to it over 500 ms.
   */
  public static class WallpaperImageSwitcher extends ImageSwitcher implements ViewSwitcher.ViewFactory, Target {

    private DisplayMetrics metrics = new DisplayMetrics();
    private Params params;
    private ImageView overlayView;
    /**
     * Keeps the anonymous secondary Target referenced while it loads, because Picasso holds
     * targets only weakly.
     */
    private Target secondaryTarget;

    /**
     * The context must be an Activity, or the cast throws. setFactory creates both child views
     * through makeView, and the first image is shown without animation.
     */
    public WallpaperImageSwitcher(Context context) {
      super(context);
      ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
      setFactory(this);
      setAnimateFirstView(false);
      Animation in = createAlphaAnimation(0, 1, 500);
      setInAnimation(in);
      Animation out = createAlphaAnimation(1, 0, 500);
      setOutAnimation(out);
    }

    private int getScreenHeight() {
      WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
      return wm.getDefaultDisplay().getHeight();
    }

    private int getScreenWidth() {
      WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
      return wm.getDefaultDisplay().getWidth();
    }

    private void setOverlayDrawable(Drawable drawable) {
      if (overlayView == null) {
        return;
      }

      if (drawable == null) {
        overlayView.setImageDrawable(null);
        overlayView.setVisibility(INVISIBLE);
      } else {
        overlayView.setVisibility(VISIBLE);
        overlayView.setImageDrawable(drawable);
      }
    }

    /**
     * An assets URI is decoded synchronously; any other URI is loaded through Picasso into this
     * switcher. A URI without a scheme is ignored. params.errorDrawableRes is read, so params must
     * already be set, as setParams does.
     */
    private void setRemoteImage(Uri uri) {
      if (uri == null || uri.getScheme() == null) {
        return;
      }

      if (uri.getScheme().contains("assets")) {
        setImageDrawable(drawableFromUri(getContext(), uri));
        return;
      }

      // Both loads are cropped to a square whose side is the screen height, and onlyScaleDown
      // leaves smaller images at their own size.
      int targetSize = getScreenHeight();

      // Fetching the secondary image into Picasso's cache early lets the overlay load in
      // onBitmapLoaded be served from it.
      if (params != null && params.secondaryUri != null) {
        PicassoHolder
            .getPicasso(getContext().getApplicationContext())
            .load(params.secondaryUri)
            .centerCrop()
            .resize(targetSize, targetSize)
            .onlyScaleDown()
            .fetch();
      }

      setImageDrawable(null);

      PicassoHolder
          .getPicasso(getContext().getApplicationContext())
          .load(uri)
          .centerCrop()
          .resize(targetSize, targetSize)
          .onlyScaleDown()
          .error(params.errorDrawableRes)
          .into(this);
    }

    @Override
    public View makeView() {
      ImageView v = new ImageView(getContext());
      v.setScaleType(ImageView.ScaleType.CENTER_CROP);
      v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      return v;
    }

    /**
     * An error drawable replaces the current image; a null one leaves the previous image in place.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
      Log.d("IMAGE_LOADING_FAIL", "can't load bitmap");
      if (errorDrawable != null) {
        setImageDrawable(errorDrawable);
      }
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
      Log.d("IMAGE_LOADING_SUCCESS", "loaded from " + loadedFrom.name());
      // The bitmap goes into the hidden view, which is then shown, so the in and out alpha
      // animations cross-fade from the old image.
      ImageView view = (ImageView) getNextView();
      view.setImageBitmap(bitmap);

      showNext();

      int targetSize = getScreenHeight();

      if (params != null && params.secondaryUri != null) {
        final Params loadParams = params;
        PicassoHolder.getPicasso(getContext().getApplicationContext())
            .load(params.secondaryUri)
            .centerCrop()
            .resize(targetSize, targetSize)
            .onlyScaleDown()
            .into(secondaryTarget = new Target() {

              @Override
              public void onPrepareLoad(Drawable drawable) {
              }

              @Override
              public void onBitmapLoaded(Bitmap overlaidBitmap, Picasso.LoadedFrom loadedFrom) {
                // setParams may have replaced the params while this load was pending; the result
                // is then dropped.
                if (params != loadParams) {
                  return;
                }

                // The cross-fade runs from the image just shown to the secondary image: 100 ms
                // forward, held 400 ms, then back.
                Drawable[] layeredBitmapDrawable =
                    new Drawable[]{((ImageView) getCurrentView()).getDrawable(), new BitmapDrawable(getResources(), overlaidBitmap)};

                CrossfadeDrawable td = new CrossfadeDrawable(layeredBitmapDrawable);
                td.startTransition(100);
                td.setHoldDuration(400);
                setImageDrawable(td);
                setTintColor(params.tintColor);
              }

              @Override
              public void onBitmapFailed(Drawable errorDrawable) {
                Log.d("IMAGE_LOADING_FAIL", "secondUri ");
              }
            });
      }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
      if (placeHolderDrawable != null) {
        setImageDrawable(placeHolderDrawable);
      }
    }

    @Override
    public void setAlpha(float alpha) {
      super.setAlpha(alpha);
      if (overlayView != null) {
        overlayView.setAlpha(alpha);
      }
    }

    /**
     * Null params clear the tint, image and overlay. With only a primary URI, the image loads
     * through setRemoteImage. With both URIs and an assets primary, both are decoded at once and
     * cross-faded; with a remote primary, the secondary is cross-faded in once the primary
     * arrives. primaryUri must be non-null whenever secondaryUri is set, since its scheme is read.
     */
    public void setParams(Params params) {
      this.params = params;
      if (params == null) {
        setTintColor(0);
        setImageDrawable(null);
        setOverlayDrawable(null);
        return;
      }

      setOverlayDrawable(params.overlayDrawable);
      // Re-applies the current alpha so a newly shown overlay matches the switcher's transparency.
      setAlpha(getAlpha());

      if (params.secondaryUri == null) {
        // Return if no second image to cross-fade to
        setRemoteImage(params.primaryUri);
        setTintColor(params.tintColor);
        return;
      }
      if (params.primaryUri.getScheme().contains("assets")) {

        Drawable[] layeredBitmapDrawable =
            new Drawable[]{
                drawableFromUri(getContext(), params.primaryUri),
                drawableFromUri(getContext(), params.secondaryUri)};

        CrossfadeDrawable td = new CrossfadeDrawable(layeredBitmapDrawable);
        td.startTransition(100);
        td.setHoldDuration(400);
        setImageDrawable(td);
        setTintColor(params.tintColor);
      } else {
        setRemoteImage(params.primaryUri);
        setTintColor(params.tintColor);
      }
    }

    public void setTintColor(int tintColor) {
      // A tint of 0 removes the foreground; any other ARGB color is drawn over the image, so
      // 0x80000000 darkens it about halfway.
      setForeground(tintColor == 0 ? null : new ColorDrawable(tintColor));
    }

    @Override
    public void setVisibility(int visibility) {
      super.setVisibility(visibility);
    }

    public void removeFromParent() {
      if (getParent() != null) {
        ((ViewGroup) getParent()).removeView(this);
      }
    }

    /**
     * Values read by setParams. secondaryUri is the optional image cross-faded over the primary,
     * and errorDrawableRes is shown when the primary Picasso load fails.
     */
    public static class Params {
      public Uri primaryUri;
      public Uri secondaryUri;
      public Drawable overlayDrawable;
      public int tintColor;
      public int errorDrawableRes = drawable.default_car;
    }
  }

  private static Animation createAlphaAnimation(float start, float end, int duration) {
    Animation a = new AlphaAnimation(start, end);
    a.setDuration(duration);
    return a;
  }

  private static Drawable drawableFromUri(Context context, Uri uri) {
    InputStream inputStream = null;
    try {
      try {
        if ("assets".equals(uri.getScheme())) {
          String path = uri.getPath();
          if (path.startsWith("/")) {
            path = path.substring(1);
          }
          inputStream = context.getAssets().open(path);
        } else {
          inputStream = context.getContentResolver().openInputStream(uri);
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(inputStream));
        return drawable;
      } catch (Exception e1) {
        Log.w("drawableFromUri", "Unable to open content: " + uri, e1);
        return null;
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e2) {
          Log.w("drawableFromUri", "Unable to close content: " + uri, e2);
        }
      }
    }
  }

  private WallpaperImageSwitcher switcher;
  private ImageView overlayView;

  public WallpaperView(Context context) {
    super(context);
    readDisplayMetrics(context);
  }

  public WallpaperView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readDisplayMetrics(context);
  }

  private void readDisplayMetrics(Context context) {
    DisplayMetrics metrics = new DisplayMetrics();

    try {
      ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    } catch (Exception e) {
    }
  }

  /**
   * Each call creates a new full-size switcher and replaces the field, so alpha calls reach only
   * the newest one. An overlay found earlier by findWallpaperView is linked to it.
   */
  public WallpaperImageSwitcher addSwitcher() {
    switcher = new WallpaperImageSwitcher(getContext());
    switcher.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    if (overlayView != null) {
      switcher.overlayView = overlayView;
    }
    addView(switcher);
    // A page attached while the pager is being measured adds its switcher mid-pass, after this view
    // was measured; a new layout request once the pass is over gets the switcher measured.
    post(this::requestLayout);
    return switcher;
  }

  @Override
  public float getAlpha() {
    if (switcher != null)
      return switcher.getAlpha();
    else
      return super.getAlpha();
  }

  /**
   * Returns the first ImageView child in order, or null.
   */
  private static ImageView findOverlayImage(ViewGroup container) {
    for (int i = 0; i < container.getChildCount(); ++i) {
      View child = container.getChildAt(i);
      if (child instanceof ImageView) {
        return (ImageView) child;
      }
    }
    return null;
  }

  /**
   * Walks up from relativeView, and at each ancestor looks for a WallpaperView among the siblings
   * before the current branch, so a wallpaper placed after it is never picked. When one is found,
   * the first ImageView in that same container becomes its overlay. Returns null once an
   * ancestor's parent is not a ViewGroup.
   */
  public static WallpaperView findWallpaperView(View relativeView) {
    while (true) {
      ViewParent p = relativeView.getParent();
      if (p instanceof ViewGroup) {
        ViewGroup container = (ViewGroup) p;
        WallpaperView wallpaperView = findWallpaperChild(container, relativeView);
        if (wallpaperView != null) {
          ImageView overlayView = findOverlayImage(container);
          if (overlayView != null) {
            // image overlay go ontop
            wallpaperView.setOverlay(overlayView);
          }
          return wallpaperView;
        }
        relativeView = container;
      } else {
        break;
      }
    }
    return null;
  }

  private static WallpaperView findWallpaperChild(ViewGroup siblings, View relativeView) {
    for (int i = 0; i < siblings.getChildCount(); ++i) {
      View child = siblings.getChildAt(i);
      // Stops at relativeView's own position, so only earlier siblings, which are drawn before it
      // by default, count.
      if (child == relativeView) {
        break;
      }
      if (child instanceof WallpaperView) {
        return (WallpaperView) child;
      }
    }
    return null;
  }

  @Override
  public void setAlpha(float alpha) {
    // Without a switcher the call is dropped; this view's own alpha is never changed.
    if (switcher != null) {
      switcher.setAlpha(alpha);
    }
  }

  /**
   * Stores the overlay so a switcher added later also gets it, and hands it to the current
   * switcher.
   */
  private void setOverlay(ImageView view) {
    overlayView = view;
    if (switcher != null) {
      switcher.overlayView = overlayView;
    }
  }
}
