package com.renlario.juicebox;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shared set-up of the core tests: the app as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class CoreTestBase {
    protected JuiceBoxApp app() {
        return JuiceBoxApp.getInstance();
    }

    protected String text(int id, Object... args) {
        return args.length == 0 ? app().getString(id) : app().getString(id, args);
    }
}
