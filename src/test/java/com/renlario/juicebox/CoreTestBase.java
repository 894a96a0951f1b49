package com.renlario.juicebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.app.Activity;
import android.provider.Settings;

import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.Charger;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import standin.cloud.CloudServer;

/** Shared set-up of the tests: the app as the manifest starts it; starting an undeclared activity fails, as on a phone. */
@RunWith(RobolectricTestRunner.class)
public abstract class CoreTestBase {
    /**
     * The phone's own screens that the app opens (system apps): the permission prompt (in the package the host names
     * as its permission controller), the chooser, Wi-Fi settings.
     */
    private static final String[][] SYSTEM_SCREENS = {
            {null, ".GrantPermissionsActivity", PackageManager.ACTION_REQUEST_PERMISSIONS},
            {"android", "com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER},
            {"com.android.settings", ".WifiSettings", Settings.ACTION_WIFI_SETTINGS},
    };

    @Before
    public void checkActivities() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager packages = shadowOf(manager);
        for (String[] screen : SYSTEM_SCREENS) {
            String packageName = screen[0] == null ? manager.getPermissionControllerPackageName() : screen[0];
            ComponentName name = ComponentName.createRelative(packageName, screen[1]);
            packages.addActivityIfNotPresent(name);
            IntentFilter filter = new IntentFilter(screen[2]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(name, filter);
        }
    }

    protected JuiceBoxApp app() {
        return JuiceBoxApp.getInstance();
    }

    /** The app pointed at the cloud stand-in through its own test-server setting, and logged in to the account. */
    protected void logIn(CloudServer cloud, String account) {
        app().getSettings().setTestServerEnabled(true);
        app().getSettings().setTestServerValue(cloud.baseUrl());
        app().initManager();
        app().saveAccountToken(account);
    }

    /** Fetches the account's chargers as the charger list does: the chargers fetched, or the error message. */
    protected static Object fetchBoxes() throws InterruptedException {
        final List<Object> fetched = new ArrayList<>();
        JuiceBoxApp.getBoxes().fetchBoxes(new BoxManager.FetchListener() {
            public void onError(String errorMessage) { fetched.add(errorMessage); }
            public void onBoxesFetched(List<Charger> boxes) { fetched.add(boxes); }
        });
        waitFor(() -> !fetched.isEmpty());
        return fetched.get(0);
    }

    /** Starts the activity an intent names, as the system would. */
    protected static <T extends Activity> T started(Class<T> type, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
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
