package com.renlario.juicebox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's package monitor, as a phone has it: the platform's share provider (ActivityChooserModel) registers a
 * PackageMonitor for package changes, and Robolectric's package manager lacks the call behind it
 * (registerPackageMonitorCallback). Here registering and unregistering pass; no package changes come. Used by a
 * run or a test through @Config(shadows = PackageMonitorHost.class); the app's code stays as it is.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class PackageMonitorHost {
    @Implementation
    protected void register(Context context, Looper thread, UserHandle user, boolean externalStorage) {
    }

    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }

    @Implementation
    protected void unregister() {
    }
}
