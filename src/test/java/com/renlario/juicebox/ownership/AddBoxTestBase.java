package com.renlario.juicebox.ownership;

import static org.junit.Assert.assertTrue;

import com.renlario.juicebox.CoreTestBase;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;

/** The app pointed at a cloud stand-in and logged in to one account. */
public abstract class AddBoxTestBase extends CoreTestBase {
    protected static final String ACCOUNT = "acct-add";
    protected CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.start(0);
        cloud.addAccount(ACCOUNT);
        logIn(cloud, ACCOUNT);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Runs the main looper (and its clock, by step seconds) until done, while the requests run. */
    protected static void waitFor(BooleanSupplier done, int stepSeconds) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            if (stepSeconds > 0) {
                ShadowLooper.idleMainLooper(stepSeconds, TimeUnit.SECONDS);
            } else {
                ShadowLooper.idleMainLooper();
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
