package com.renlario.juicebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.analytics.events.devices.AddDeviceFailureEvent;
import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.network.ApiEndpoint;
import com.renlario.juicebox.network.DefaultServerApi;
import com.renlario.juicebox.network.ServerClient;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import standin.cloud.CloudServer;

/** Start-up as the app does it: settings to the server address, the token, the box registry. */
public class AppStartupTest extends CoreTestBase {

    @Test
    public void testServerAndProxySettingsReachTheManagerBuiltNext() {
        // The server address and proxy must be written before initManager, because the manager's
        // connection is built from them. The proxy keys are written straight into the preferences
        // file.
        AppPreferences settings = app().getSettings();
        settings.setTestServerEnabled(true);
        settings.setTestServerValue("http://127.0.0.1:9/");
        settings.preferences.edit().putBoolean("proxy.enabled", true).putString("proxy.address", "127.0.0.1:9").apply();
        app().initManager();

        // The connection's URLs are the test-server base with a path added, so the trailing slash
        // in the setting matters.
        DefaultServerApi api = (DefaultServerApi) JuiceBoxApp.getBoxes().getConnection();
        assertEquals("http://127.0.0.1:9/box_pin", api.pageUrl);
        assertEquals("http://127.0.0.1:9/box_api_secure", api.apiKey);
        assertEquals(new InetSocketAddress("127.0.0.1", 9), ApiEndpoint.getLocalSocketAddress());
        assertSame(JuiceBoxApp.getBoxes(), app().getBoxStore());

        // Calling onBeforeManagerInit alone, with both switches off, resets the endpoint to its
        // default and drops the proxy address without building a new manager.
        settings.setTestServerEnabled(false);
        settings.preferences.edit().putBoolean("proxy.enabled", false).apply();
        app().onBeforeManagerInit();
        assertEquals(ApiEndpoint.getDefaultUrl(), ApiEndpoint.baseUrl());
        assertNull(ApiEndpoint.getLocalSocketAddress());
    }

    @Test
    public void accountTokenIsKeptAndSentUntilLogout() {
        // The test begins logged out. Saving a token makes ServerClient and the app report the
        // same value, and logout leaves ServerClient with null.
        assertFalse(app().isLoggedIn());
        app().saveAccountToken("acct-1");
        assertTrue(app().isLoggedIn());
        assertEquals("acct-1", ServerClient.getAccountToken());
        assertEquals("acct-1", app().getAccountToken());

        app().logout();
        assertFalse(app().isLoggedIn());
        assertNull(ServerClient.getAccountToken());
    }

    @Test
    public void cachedBoxesComeBackAtStartAndLeaveOnLogout() throws Exception {
        // a box as the cache keeps it once its info was fetched
        JSONObject cached = new JSONObject().put("token", "tok")
                .put("info", Device.fromJson(new JSONObject().put("id", "4242").put("name", "Garage")).toJson());
        // This is the cache layout the manager reads: "box.count", then one "box.<index>" JSON
        // entry per box holding its token and info. commit() writes synchronously, so the entry is
        // on disk before initManager runs.
        app().getSharedPreferences("box_cache", 0).edit().putInt("box.count", 1).putString("box.0", cached.toString()).commit();
        AppPreferences settings = app().getSettings();
        settings.setTestServerEnabled(true);
        settings.setTestServerValue("http://127.0.0.1:9/");
        app().initManager();

        BoxManager boxes = JuiceBoxApp.getBoxes();
        // The display name comes from the cached info's "name", with no server call.
        assertEquals(1, boxes.getBoxCount());
        assertEquals("Garage", boxes.getBoxById("4242").getCurrentUser().getDisplayName());

        final List<String> events = new ArrayList<>();
        // The listener is added after the restore, so the cached box produces no "added" event.
        boxes.addListener(new BoxManager.BoxListener() {
            public void onBoxAdded(Charger box) { events.add("added " + box.getId()); }
            public void onBoxRemoved(Charger box) { events.add("removed " + box.getId()); }
        });
        boxes.addBox(boxes.createBox("4343", true));
        assertEquals(2, boxes.getBoxCount());

        // Logout removes both boxes. The order of removals is not asserted, hence containsAll.
        app().logout();
        assertEquals(0, boxes.getBoxCount());
        assertEquals("added 4343", events.get(0));
        assertTrue(events.containsAll(Arrays.asList("removed 4242", "removed 4343")));
        // A new manager built from the same cache finds nothing, so logout also cleared the stored
        // boxes.
        assertEquals(0, new BoxManager(app()).getBoxCount());
    }

    @Test
    public void theAppReachesTheCloudThroughItsSettingsAndLogsOutWhenTheSessionExpires() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl reports it.
        CloudServer cloud = CloudServer.start(0);
        try {
            cloud.addUnit("acct-7", "4242", "Garage");
            app().getSettings().setTestServerEnabled(true);
            app().getSettings().setTestServerValue(cloud.baseUrl());
            app().initManager();
            app().saveAccountToken("acct-7");

            // Collects either the error message or the box list, so the wait ends on whichever
            // arrives first. Printing the list shows the error if the box is missing.
            final List<Object> fetched = new ArrayList<>();
            BoxManager.FetchListener listener = new BoxManager.FetchListener() {
                public void onError(String errorMessage) { fetched.add(errorMessage); }
                public void onBoxesFetched(List<Charger> boxes) { fetched.add(boxes); }
            };
            JuiceBoxApp.getBoxes().fetchBoxes(listener);
            waitFor(() -> !fetched.isEmpty());
            Charger box = JuiceBoxApp.getBoxes().getBoxById("4242");
            assertNotNull(fetched.toString(), box);
            // the added box polls its state and info into the model
            waitFor(() -> box.getState() != null && box.getCurrentUser() != null);
            assertEquals(BoxStatus.ChargeState.STANDBY, box.getState().state);

            // an account the server no longer knows: the session-expired answer logs the app out
            app().saveAccountToken("gone");
            fetched.clear();
            JuiceBoxApp.getBoxes().fetchBoxes(listener);
            // Both conditions must hold: the session-expired answer logs the app out and also
            // empties the box manager.
            waitFor(() -> !app().isLoggedIn() && JuiceBoxApp.getBoxes().getBoxCount() == 0);
        } finally {
            cloud.stop();
        }
    }


    @Test
    public void analyticsEventsReachTheAppTrackerThroughTheOneBus() {
        // create() hands back the singleton, so posting through it reaches the app's tracker.
        assertSame(EventBus.getInstance(), EventBus.create());
        EventBus.create().post(new AddDeviceFailureEvent("Unit not found", "4242"));

        List<Map<String, String>> hits = app().getTracker().getSentHits();
        // The last hit is read because earlier hits may already be recorded. The keys are the
        // hit's category, action, label and first custom dimension.
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("Android_add_device", hit.get("&ec"));
        assertEquals("Android_add_device_fail", hit.get("&ea"));
        assertEquals("Unit not found", hit.get("&el"));
        assertEquals("4242", hit.get("&cd1"));
    }

    @Test
    public void preferencesTheScreensReadBack() {
        // Both accessors return the same preferences object.
        AppPreferences p = JuiceBoxApp.getPreferences();
        assertSame(p, JuiceBoxApp.getAppSettings());
        p.setSelectedBoxId("4242");
        assertEquals("4242", JuiceBoxApp.getCurrentBoxId());
        p.setSelectedBoxId(null);
        assertNull(p.getSelectedBoxId());
        p.setSelectedBoxPage(3);
        assertEquals(3, p.getSelectedBoxPage());
        // getDisplayCounter returns its argument until a counter has been set.
        assertEquals("range", p.getDisplayCounter("range"));
        p.setDisplayCounter("energy");
        assertEquals("energy", p.getDisplayCounter("range"));
        p.setTosVersionAccepted(77L);
        assertEquals(77L, p.getTosVersionAccepted());
        assertFalse(p.isTestServerEnabled());
        // shouldShowCurve stays false until the header background is switched on.
        assertTrue("the curve needs the header background", !p.shouldShowCurve());
        p.setShowHeaderBackground(true);
        assertTrue(p.shouldShowCurve());
    }
}
