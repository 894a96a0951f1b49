package com.renlario.juicebox;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Shared set-up of the core tests: the app as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class CoreTestBase {
    protected JuiceBoxApp app() {
        return JuiceBoxApp.getInstance();
    }

    protected String text(int id, Object... args) {
        return args.length == 0 ? app().getString(id) : app().getString(id, args);
    }

    /** Runs the main looper until done holds (background answers arrive through it), for 5 s at most. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
