/*
 * Runs the app's version monitor against a local server serving the version requirements and
 * licence, routed through the JVM's https.proxyPort, which is restored afterwards. A listener
 * records each requirements and TOS callback. Each recheck stops the monitor, resets the TOS
 * version and starts it again, then waits for both kinds of callback. A licence text must give a
 * nonzero version that changes with the text, and no licence must give zero.
 */
package com.renlario.juicebox.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renlario.juicebox.CoreTestBase;
import com.renlario.juicebox.JuiceBoxApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import standin.version.VersionServer;

/** The version and licence checks against the hosts' stand-in, reached through the JVM's proxy and trust settings. */
public class VersionMonitorTest extends CoreTestBase {

    /**
     * Copy-on-write lists, because the listener can add entries while the test thread reads them.
     */
    private final List<long[]> tos = new CopyOnWriteArrayList<>();
    private final List<int[]> versions = new CopyOnWriteArrayList<>();

    @Test
    public void licenceGivesAHashAndFailureZeroAndANewerMinimumVersionIsReported() throws Exception {
        VersionServer hosts = VersionServer.start(0);
        // Only this key is redirected; the saved value is restored in finally.
        String[] keys = {"https.proxyPort"}; // both hosts over TLS: plain http stays on the closed port
        String[] saved = {System.getProperty(keys[0])};
        VersionMonitor monitor = JuiceBoxApp.getVersionMonitor();
        monitor.addListener(new VersionMonitor.VersionListener() {
            public void onVersionRequirementsChanged(int min, int target) { versions.add(new int[] {min, target}); }
            public void onTosVersionChanged(boolean trial, long version) { tos.add(new long[] {trial ? 1 : 0, version}); }
        });
        try {
            for (String key : keys) System.setProperty(key, String.valueOf(hosts.getPort()));
            int appVersion = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode;
            // The minimum is one above the installed version code, so the app must be reported as
            // too old, with the target two above.
            hosts.setVersions(appVersion + 1, appVersion + 2);
            hosts.setLicence("Terms, first edition");
            long first = recheck(monitor);
            assertNotEquals(0, first);
            assertEquals(first, monitor.getTosVersion());
            assertTrue(monitor.isTosKnown());
            // The newest requirements callback is the one compared.
            int[] last = versions.get(versions.size() - 1);
            assertTrue("the app is older than the minimum", appVersion < last[0]);
            assertEquals(appVersion + 2, last[1]);

            hosts.setLicence("Terms, second edition");
            long second = recheck(monitor);
            assertNotEquals(0, second);
            assertNotEquals(first, second);

            // With no licence the version is 0 and the trial flag is reported as 0.
            hosts.setLicence(null);
            assertEquals(0, recheck(monitor));
            assertEquals(0, tos.get(tos.size() - 1)[0]);
            assertEquals(0, monitor.getTosVersion());
        } finally {
            // Stopping the monitor and restoring the proxy port come before the server stops, so
            // no later test reaches it.
            monitor.stop();
            for (int i = 0; i < keys.length; i++) System.setProperty(keys[i], saved[i]);
            hosts.stop();
        }
    }

    /** As the start screen's retry does: the checks run again, with the TOS version computed anew. */
    private long recheck(VersionMonitor monitor) throws InterruptedException {
        // Runs pending main-thread work first, so old callbacks land before tos is cleared.
        ShadowLooper.idleMainLooper();
        tos.clear();
        monitor.stop();
        monitor.resetTosVersion();
        monitor.start();
        // Polls for up to 1000 × 10 ms, about 10 s, idling the main looper each time so callbacks
        // posted there run; versions is never cleared, so an earlier entry also satisfies the
        // wait.
        for (int i = 0; i < 1000 && (tos.isEmpty() || versions.isEmpty()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no TOS answer", !tos.isEmpty() && !versions.isEmpty());
        // The returned value is the version from the latest TOS callback.
        return tos.get(tos.size() - 1)[1];
    }
}
