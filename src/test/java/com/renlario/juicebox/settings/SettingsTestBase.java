/*
 * Prepares each settings test. It starts a CloudServer, seeds it with one account's unit and a
 * utility, logs the app in, and waits until the app holds that charger with its state, user and
 * schedule; after the test the server is stopped. Subclasses open screens for the charger with
 * open() and read the cloud's view of its info with cloudInfo().
 */
package com.renlario.juicebox.settings;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.renlario.juicebox.CoreTestBase;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.model.Charger;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;

/**
 * The settings screens against the cloud stand-in: one linked account with one charger (94105, San Francisco),
 * whose state, info and schedule the app has fetched, and one utility serving its zip code.
 */
public abstract class SettingsTestBase extends CoreTestBase {
    /**
     * Used both as the cloud unit id and as the "box.id" extra that every screen opened through
     * open() receives.
     */
    protected static final String BOX_ID = "4242";
    protected CloudServer cloud;
    protected Charger box;

    @Before
    public void linkAccountWithOneCharger() throws Exception {
        cloud = CloudServer.start(0);
        CloudServer.Unit unit = cloud.addUnit("acct-s", BOX_ID, "Garage");
        // Unit data is changed and read while holding the cloud's monitor.
        synchronized (cloud) {
            unit.info.addProperty("zip", "94105");
            unit.info.addProperty("city", "San Francisco");
            unit.info.addProperty("address", "1 Market St");
        }
        cloud.addUtility("94", "pge", "Pacific Gas and Electric", "E-1 Residential", "EV2-A Time of Use");
        logIn(cloud, "acct-s");
        fetchBoxes();
        waitFor(() -> JuiceBoxApp.getBoxes().getBoxById(BOX_ID) != null);
        box = JuiceBoxApp.getBoxes().getBoxById(BOX_ID);
        // The tests read the state, current user and schedule, so all three must be present before
        // any test starts.
        waitFor(() -> box.getState() != null && box.getCurrentUser() != null && box.getSchedule() != null);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app(), screen).putExtra("box.id", BOX_ID));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume; idling the main looper then
        // runs work posted during those steps, so the views are filled when the test gets the
        // activity.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A field of the charger's info as the cloud holds it. */
    protected String cloudInfo(String key) {
        synchronized (cloud) {
            JsonElement value = cloud.unit(BOX_ID).info.get(key);
            // An absent key or a JSON null gives null; primitives give their plain text, and
            // objects or arrays give their JSON text.
            return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
    }

}
