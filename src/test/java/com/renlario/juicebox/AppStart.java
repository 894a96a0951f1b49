package com.renlario.juicebox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.cloud.CloudServer;
import standin.version.VersionServer;

/**
 * The start: does the host's part of starting the app. Launches the manifest's launcher activity (or the one named
 * by -Dstart.activity, with -Dstart.extras=key=value,...) under Robolectric and writes what the screen shows:
 * a PNG under target/start/ and the visible texts on stdout. Run by name only: mvn -B test -Dtest=AppStart
 * The cloud stand-in runs seeded (account token demo-account) and the app reaches it through its test-server
 * setting; the host has Play services. -Dstart.uri=juicenet://link?token=demo-account opens a link instead;
 * -Dstart.tap=<view id name> taps that view, as the user would, when the app starts nothing more by itself.
 * The version and licence hosts the app polls from its start are the VersionServer stand-in, behind the JVM's proxy
 * setting; the JVM trusts the stand-in's CA through its trust-store properties (set for every test run in pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PlayServicesHost.Availability.class, PlayServicesHost.InstanceId.class, PackageMonitorHost.class})
public class AppStart {

    /** Before the app starts (its VersionMonitor polls at once): the phone's proxy setting names the hosts' stand-in. */
    @BeforeClass
    public static void hosts() throws Exception {
        VersionServer hosts = VersionServer.start(0);
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(hosts.getPort()));
        }
    }

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        CloudServer cloud = CloudServer.start(0).seedDemo();
        JuiceBoxApp app = JuiceBoxApp.getInstance();
        app.getSettings().setTestServerEnabled(true);
        app.getSettings().setTestServerValue(cloud.baseUrl());
        app.initManager();
        PlayServicesHost.initFirebase(context);
        String name = System.getProperty("start.activity", "");
        String uri = System.getProperty("start.uri", "");
        Intent intent;
        if (!uri.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(context.getPackageName());
            android.content.pm.ActivityInfo target = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent.setClassName(target.packageName, target.name);
        } else if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent = new Intent().setClassName(context, name.contains(".") ? name : "com.renlario.juicebox." + name);
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        Activity shown = launch(intent);
        String tap = System.getProperty("start.tap", "");
        // the host goes on to the activities the app starts, as the system would
        for (int i = 0; i < 10; i++) {
            Intent next = nextStarted(shown);
            if (next == null && !tap.isEmpty()) {
                // the user's part: a tap on the view of that id once the screen has settled
                View view = shown.findViewById(shown.getResources().getIdentifier(tap, "id", shown.getPackageName()));
                tap = "";
                if (view != null && view.performClick()) next = nextStarted(shown);
            }
            if (next == null) break;
            if (next.getComponent() == null) {
                System.out.println("The app asked the host for: " + next);
                break;
            }
            shown = launch(next);
        }
        View root = shown.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, shown.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + shown.getClass().getName() + "; screen: " + png.getAbsolutePath());
        printTexts(root);
    }

    /** Waits a little for the app's own background work (server calls) to start the next screen. */
    private static Intent nextStarted(Activity shown) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(shown).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
