package com.renlario.juicebox;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.BoxType;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.ModelInfo;
import com.renlario.juicebox.model.StateCache;
import com.renlario.juicebox.model.UnitIdParser;
import com.renlario.juicebox.model.ServerSettings;
import com.renlario.juicebox.network.ApiEndpoint;
import com.renlario.juicebox.network.ServerApi;
import com.renlario.juicebox.network.ServerClient;
import com.renlario.juicebox.network.SessionExpiredListener;
import com.renlario.juicebox.network.VersionMonitor;
import com.renlario.juicebox.ownership.JuiceNetPairingTask;
import com.renlario.juicebox.notification.TokenSyncTask;
import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.ui.AlertDialogs;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * The application: builds the settings, the logger, the server identity and the box manager at
 * start-up, and keeps the account token.
 */
public class JuiceBoxApp extends BaseJuiceBoxApp {

    /**
     * Implemented by screens that work on one box id.
     */
    public interface BoxIdProvider {
        String getBoxId();
    }

    /**
     * The companion app that simulates a JuiceBox for demo boxes.
     */
    static final String EMULATOR_PACKAGE = "com.renlario.juicebox.emulator";

    private AppPreferences settings;
    private VersionMonitor versionMonitor;
    private volatile ServerSettings carDatabase;
    private SharedPreferences accountPrefs;
    private AppComponent appComponent;
    private Tracker tracker;
    private final Storage storage = new Storage();

    public static JuiceBoxApp getInstance() {
        return (JuiceBoxApp) instance;
    }

    public static BoxManager getBoxes() {
        return getInstance().juiceBoxManager;
    }

    public static AppPreferences getPreferences() {
        return getInstance().settings;
    }

    public static AppPreferences getAppSettings() {
        return getInstance().settings;
    }

    public static VersionMonitor getVersionMonitor() {
        return getInstance().versionMonitor;
    }

    public static String getCurrentBoxId() {
        return getInstance().settings.getSelectedBoxId();
    }

    public static boolean isEmulatorInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(EMULATOR_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDemoBoxId(String boxId) {
        return boxId != null && UnitIdParser.typeOf(boxId) == BoxType.EMULATOR;
    }

    /**
     * Opens the emulator app on the given box.
     */
    public static void startEmulator(Activity activity, String boxId) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(EMULATOR_PACKAGE);
        if (intent == null) {
            return;
        }
        intent.putExtra("box.id", boxId);
        activity.startActivity(intent);
    }

    /**
     * Opens what connects the box: for a demo box, the emulator app with that box; for another
     * id, the add screen adding that id; with no id, the list of the boxes on this network.
     */
    public static void startConnectBox(Activity activity, String boxId) {
        if (isDemoBoxId(boxId) && isEmulatorInstalled(activity)) {
            startEmulator(activity, boxId);
        } else if (boxId != null) {
            activity.startActivity(new Intent(activity, AddJuiceBoxActivity.class).putExtra("box.id", boxId));
        } else {
            activity.startActivity(new Intent(activity, LocalWIFiBoxesListActivity.class));
        }
    }

    /**
     * The app's cached data apart from the boxes: the legacy-server settings cache.
     */
    public static Storage getStorage() {
        return getInstance().storage;
    }

    public class Storage {
        public void clear() {
            getSharedPreferences("state_cache", MODE_PRIVATE).edit().clear().apply();
            StateCache.INSTANCE.loadJson(null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.init(this);
        settings = new AppPreferences(this);
        accountPrefs = getSharedPreferences("account", MODE_PRIVATE);

        // The legacy-server settings cache is kept in its own preferences and saved on each change.
        final SharedPreferences statePrefs = getSharedPreferences("state_cache", MODE_PRIVATE);
        StateCache.INSTANCE.loadJson(statePrefs.getString("state", null));
        StateCache.INSTANCE.setListener(new StateCache.StateListener() {
            @Override
            public void onChanged() {
                statePrefs.edit().putString("state", StateCache.INSTANCE.asJson()).apply();
            }
        });

        try {
            ServerClient.setAppIdentifiers(getPackageName(),
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            ServerClient.setAppIdentifiers(getPackageName(), "");
        }
        ServerClient.setAccountToken(getAccountToken());
        // The listener runs on the request's thread; the logout itself runs on the main thread.
        final Handler mainHandler = new Handler(getMainLooper());
        ServerClient.setSessionExpiredListener(new SessionExpiredListener() {
            @Override
            public void onSessionExpired() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        logout();
                    }
                });
            }
        });

        initManager();
        versionMonitor = new VersionMonitor(this);
    }

    /**
     * Points the server calls at the test server and proxy of the settings, if they are enabled.
     * The box manager built next copies the addresses.
     */
    @Override
    public void onBeforeManagerInit() {
        ApiEndpoint.configure(settings.isTestServerEnabled(), settings.getTestServerValue(),
                settings.isProxyEnabled() ? settings.getProxyAddress() : null);
    }

    /**
     * Wallpapers of the status page, under assets/wallpaper: the background while the box is not
     * known to be plugged in or idle, and the one while it stands by unplugged.
     */
    public String getBackgroundName() {
        return "background.jpg";
    }

    public String getUnpluggedImageName() {
        return "unplugged.jpg";
    }

    /**
     * Drawn over the car wallpaper while charging or plugged in; this build has none.
     */
    public Drawable getChargingOverlay() {
        return null;
    }

    public Drawable getPluggedOverlay() {
        return null;
    }

    /**
     * Built once, on first use, so the BLE client and the Wi-Fi setup controller it holds are
     * shared by every screen.
     */
    public synchronized AppComponent getAppComponent() {
        if (appComponent == null) {
            appComponent = AppComponentImpl.builder().setModule(new AppModule(this)).build();
        }
        return appComponent;
    }

    /**
     * Each new box manager also asks its server, in the background, for the default car model and
     * the car model and time zone catalog versions; ChooseCarActivity and JuiceBoxDetailsActivity
     * reuse their cached catalogs while the version they cached is this one.
     */
    @Override
    public void initManager() {
        super.initManager();
        final ServerApi api = getOwnershipApi();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerSettings info = api.getSettings();
                    carDatabase = info;
                    ModelInfo.setDefault(info.getDefaultCarModel());
                    PreferenceManager.getDefaultSharedPreferences(JuiceBoxApp.this).edit()
                            .putString("actual_db_version", info.getVersionCarModelDb())
                            .putString("actual_time_zone_version", info.getVersionTimezonesDb()).apply();
                } catch (Exception e) {
                    AppLogger.logError("get_server_info: " + e);
                }
            }
        }).start();
    }

    public AppPreferences getSettings() {
        return settings;
    }

    public BoxManager getBoxStore() {
        return juiceBoxManager;
    }

    /**
     * The analytics tracker, made on first use.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytics_tracking_id));
        }
        return tracker;
    }

    /**
     * The server's versions (car model database, API), or null until initManager's background
     * read of the current server has answered.
     */
    public ServerSettings getCarDatabase() {
        return carDatabase;
    }

    public ServerApi getOwnershipApi() {
        return juiceBoxManager.getConnection();
    }

    public String getAccountToken() {
        return accountPrefs.getString("account_token", null);
    }

    /**
     * Null clears the token. Every later server request carries the saved token.
     */
    public void saveAccountToken(String token) {
        if (token == null) {
            accountPrefs.edit().remove("account_token").apply();
        } else {
            accountPrefs.edit().putString("account_token", token).apply();
        }
        ServerClient.setAccountToken(token);
    }

    public boolean isLoggedIn() {
        String token = getAccountToken();
        return token != null && token.length() > 0;
    }

    /**
     * Registers this phone's push token with the server, when an account is linked.
     */
    public void notifyIfLoggedIn(String pushToken) {
        if (isLoggedIn()) {
            new TokenSyncTask(juiceBoxManager.getConnection(), juiceBoxManager.getDeviceInfo().first, pushToken)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Forgets the account token and every stored box.
     */
    public void logout() {
        saveAccountToken(null);
        settings.setSelectedBoxId(null);
        for (Charger box : juiceBoxManager.getBoxes()) {
            juiceBoxManager.deleteBox(box.getId(), true);
        }
    }

    /**
     * The options menu items every screen shares (news); true if it handled the item.
     */
    public boolean handleMenuItem(Activity activity, android.view.MenuItem item, Charger box) {
        if (item.getItemId() == R.id.action_box_news) {
            activity.startActivity(new Intent(activity, com.renlario.juicebox.rss.RssNewsActivity.class));
            return true;
        }
        return false;
    }

    /**
     * Asks first; on confirmation forgets the account and its boxes and starts the app again at its
     * first screen.
     */
    public void showLogoutDialog(final Activity activity) {
        AlertDialogs.newAlertDialog(activity, R.string.app_logout_dialog_title, R.string.app_logout_dialog_message)
                .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                        Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(start);
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Asks first; on confirmation the box is taken off the account at the server, then out of the
     * local list.
     */
    public void confirmRemoveBox(final Charger box, final Activity activity) {
        AlertDialogs.newAlertDialog(activity, R.string.alert_title_warning, R.string.alert_box_remove)
                .setPositiveButton(R.string.app_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeBox(box, activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * As confirmRemoveBox, with a second choice that resets the box's owner instead (the pairing
     * task asks for that on its own and reports to its listener).
     */
    public void confirmRemoveBoxWithReset(final Charger box, final Activity activity,
                                          final JuiceNetPairingTask pairingTask) {
        AlertDialogs.newAlertDialog(activity, R.string.alert_title_warning, R.string.alert_box_remove)
                .setPositiveButton(R.string.app_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pairingTask.cancelPairingTask();
                        removeBox(box, activity);
                    }
                })
                .setNeutralButton(R.string.app_remove_and_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pairingTask.requestReset();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * checkReachable is the account-unit removal of the box (delete_account_unit).
     */
    private void removeBox(final Charger box, final Activity activity) {
        box.checkReachable(new TaskResult.ResultCallback<Boolean>() {
            @Override
            public void onComplete(TaskResult<Boolean> result) {
                if (result.getException() != null) {
                    Toast.makeText(activity, result.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                juiceBoxManager.removeBox(box.getId());
            }
        });
    }

    /**
     * The support site, which also holds the terms of service.
     */
    public void openSupportPage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example")));
    }

    /**
     * The push token of this install, null until the messaging service has one.
     */
    public String getFirebaseToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Rebuilds the box manager with the current server settings and starts the app again.
     */
    public void reload(Activity activity) {
        initManager();
        Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName());
        start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(start);
        activity.finish();
    }

    public void refresh(Activity activity) {
        reload(activity);
    }

    /**
     * A link opened while the app runs goes to the screen whose link filter takes it.
     */
    public void forwardIntent(Intent intent) {
        Intent forward = new Intent(Intent.ACTION_VIEW, intent.getData());
        forward.setPackage(getPackageName());
        forward.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(forward);
    }
}
