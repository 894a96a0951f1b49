package com.renlario.juicebox;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Shared set-up of the core tests: the app as the manifest starts it. The hard-coded version and
 * licence hosts that the app polls at start are sent to a closed loopback port through the JVM's
 * proxy settings (the phone's proxy setting), so no test reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CoreTestBase {
    static {
        for (String scheme : new String[] {"http", "https"}) {
            if (System.getProperty(scheme + ".proxyHost") == null) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", "9");
            }
        }
    }

    protected JuiceBoxApp app() {
        return JuiceBoxApp.getInstance();
    }

    protected String text(int id, Object... args) {
        return args.length == 0 ? app().getString(id) : app().getString(id, args);
    }
}
