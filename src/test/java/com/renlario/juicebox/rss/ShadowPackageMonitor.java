package com.renlario.juicebox.rss;

import android.content.Context;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for ShareActionProvider: Robolectric's package manager cannot register package
 * monitors (the share list's watch for installed apps), so registering watches nothing here.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {
    @Implementation
    protected void register(Context context, Looper thread, boolean externalStorage) {
    }

    @Implementation
    protected void unregister() {
    }
}
