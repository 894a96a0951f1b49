package com.renlario.juicebox;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.renlario.juicebox.model.Charger;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;

/**
 * Shared set-up of the page tests: the cloud stand-in seeded with its demo account (one charger
 * with a car, two past sessions, plugged in), the app pointed at it through its test-server
 * setting, the charger fetched by the manager, and an activity to build the pages in.
 */
public abstract class PagesTestBase extends CoreTestBase {
    protected static final String UNIT = "1234567890";
    protected CloudServer cloud;
    protected Charger box;
    protected Activity activity;

    @Before
    public void startCloudAndFetchTheCharger() throws Exception {
        cloud = CloudServer.start(0).seedDemo();
        logIn(cloud, "demo-account");
        fetchBoxes();
        box = JuiceBoxApp.getBoxes().getBoxById(UNIT);
        waitFor(() -> box.getState() != null && box.getCurrentUser() != null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Shows the page in the activity, as the dashboard's pager does. */
    protected <T extends View> T show(T page) {
        activity.setContentView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** Runs the main looper until done holds (the app's requests answer on it). */
}
