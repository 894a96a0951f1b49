package com.renlario.juicebox.notification;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.provider.FirebaseInitProvider;
import com.renlario.juicebox.CoreTestBase;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.model.Charger;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.cloud.CloudServer;

/**
 * The app logged in to the cloud stand-in with one charger, and Firebase started as the phone
 * starts it (its init provider at process start).
 */
public abstract class LoggedInTestBase extends CoreTestBase {
    static final String ACCOUNT = "acct-n", UNIT = "4242";
    CloudServer cloud;
    Charger box;

    @Before
    public void logIn() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.renlario.juicebox.firebaseinitprovider");
        cloud = CloudServer.start(0);
        seed(cloud.addUnit(ACCOUNT, UNIT, "Garage"));
        logIn(cloud, ACCOUNT);
        Object fetched = fetchBoxes();
        box = JuiceBoxApp.getBoxes().getBoxById(UNIT);
        assertNotNull(String.valueOf(fetched), box);
    }

    /** Settings the unit holds before the app first reads it. */
    void seed(CloudServer.Unit unit) {
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

}
