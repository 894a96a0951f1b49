/*
 * Provides shared activity helpers: theme-based switch and action bar drawables, unit label
 * getters, deep-link forwarding and an optional splash phase. The splash hides the content view
 * for a timed period, and it runs only when a subclass returns true from isSplashEnabled. In that
 * case it runs on every restart, and on a start that comes within MAX_ALLOWED_ENABLE_DELAY ms of
 * firstStartTime. The splash timer measures against startTime, which onCreate records.
 */
package com.renlario.juicebox;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.widget.Switch;

import com.renlario.juicebox.util.UnitSystem;

/**
 * Base activity implementing basic styling/theming capabilities.
 */
public class BaseActivity extends Activity {
    /**
     * Zero means no first start time is recorded, and onStart skips the splash while it stays
     * zero.
     */
    protected static Long firstStartTime = 0L;
    public final static int MAX_ALLOWED_ENABLE_DELAY = 2000;

    private static final long DEFAULT_SPLASH_DURATION = 3000;

    private Long startTime;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Switch applyTheme(final Switch switchView) {
        // Only API levels 16 to 20 get themed thumb and track drawables; newer and older versions
        // return the switch unchanged. The switch's context must be an Activity.
        if (Build.VERSION.SDK_INT >= 21) {
            return switchView;
        }
        if (Build.VERSION.SDK_INT < 16) {
            return switchView;
        }
        final Activity activity = (Activity) switchView.getContext();
        if (activity == null) {
            return switchView;
        }
        switchView.setThumbDrawable(resolveDrawableAttribute(activity, R.attr.switch_thumb));
        switchView.setTrackDrawable(resolveDrawableAttribute(activity, R.attr.switch_track));
        return switchView;
    }

    private View getRootView() {
        try {
            return getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception ex) {
            return null;
        }
    }

    public static Drawable resolveDrawableAttribute(final Activity activity, int attr) {
        final TypedValue themeValue = new TypedValue();
        // Returns null when the current theme does not define the attribute.
        if (!activity.getTheme().resolveAttribute(attr, themeValue, true)) {
            return null;
        }
        final int resource = themeValue.data;
        // Passes the resolved value's data as a style resource, reads the attribute's drawable at
        // index 0 and recycles the typed array.
        final TypedArray array = activity.obtainStyledAttributes(resource, new int[]{attr});
        final Drawable drawable = array.getDrawable(0);
        array.recycle();
        return drawable;
    }

    private void startSplashTimer() {
        if (!isSplashEnabled()) {
            return;
        }

        showSplashView(true); // show splash

        // Ticks every 100 ms. The elapsed time is measured from onCreate, so on a restart more
        // than 3000 ms after creation, the first tick already passes the limit and shows the
        // content again.
        new CountDownTimer(getSplashDuration(), 100) {
            @Override
            public void onTick(long l) {
                if (System.currentTimeMillis() - startTime > getSplashDuration()) {
                    onFinish();
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                showSplashView(false); //hide splash
            }
        }.start();
    }

    protected String getCapacityMetric() {
        return getString(R.string.capacity_metric);
    }

    protected String getChargingRateMetric() {
        return getString(R.string.charging_rate_metric);
    }

    protected String getRangeMetric() {
        return UnitSystem.forContext(getApplicationContext()).getShortDistanceUnit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry a data URI are forwarded to the application.
        if (intent.getData() != null) {
            JuiceBoxApp.getInstance().forwardIntent(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isSplashEnabled()) {
            startSplashTimer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isSplashEnabled()) {
            if (firstStartTime == 0) {
                return;
            }

            if ((System.currentTimeMillis() - firstStartTime) < MAX_ALLOWED_ENABLE_DELAY) {
                startSplashTimer();
            }
        }
    }

    public boolean setActionBarIconFromAttribute(final int attr) {
        return setActionBarIconFromAttribute(this, attr);
    }

    public static boolean setActionBarIconFromAttribute(final Activity activity, final int icon) {
        final ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) {
            return false;
        }
        final Drawable drawable = resolveDrawableAttribute(activity, icon);
        // Returns false and leaves the icon unchanged when there is no action bar or the attribute
        // does not resolve.
        if (drawable == null) {
            return false;
        }
        actionBar.setIcon(drawable);
        actionBar.setDisplayShowHomeEnabled(true);
        return true;
    }

    protected long getSplashDuration() {
        return DEFAULT_SPLASH_DURATION;
    }

    protected boolean isSplashEnabled() {
        return false;
    }

    public void showSplashView(boolean show) {
        View view = getRootView();
        if (isFinishing() || view == null) {
            return;
        }

        // Showing the splash means hiding the content view, and hiding the splash makes it visible
        // again.
        view.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
