// Stand-in for the Zendesk SDK 1.x com.zendesk.logger.Logger: the SDK's log switch (off by default); the
// stand-in providers log through it.
package com.zendesk.logger;

import android.util.Log;

public final class Logger {
    private static volatile boolean loggable;

    private Logger() {
    }

    public static void setLoggable(boolean enabled) {
        loggable = enabled;
    }

    public static void d(String tag, String message) {
        if (loggable) {
            Log.d(tag, message);
        }
    }
}
