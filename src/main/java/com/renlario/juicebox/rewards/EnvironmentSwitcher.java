/*
 * Lets a user point the app at a chosen test server, or back at production, from a picker dialog.
 * For each fixed choice, the listener in showEnvironmentPicker calls applyEnvironment, which
 * stores a rewards link through RewardsLinks and turns on the test-server settings with the chosen
 * server address. The production choice instead calls resetEnvironment to turn those settings off,
 * then clearBetaLinkAndNotify to drop the stored link. Both paths call the app's
 * onBeforeManagerInit after changing settings, and both end by calling the optional Refreshable so
 * the caller can reload with the new values.
 */
package com.renlario.juicebox.rewards;

import android.content.Context;

import com.renlario.juicebox.AppPreferences;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.util.Refreshable;

public class EnvironmentSwitcher {

    /**
     * Package-level entry that only resets the server settings; unlike the production choice in
     * the picker, it leaves the stored rewards link in place and calls no Refreshable.
     */
    static void resetEnvironment() {
        resetEnvironmentPrefs();
    }

    private static void applyEnvironment(String envUrl, String rewardsDeployLink, Refreshable refreshable) {
        // The link and the server settings are written before onBeforeManagerInit, and refresh()
        // comes last so it runs with the new values.
        RewardsLinks.setBetaRewardsLink(rewardsDeployLink);
        AppPreferences settings = JuiceBoxApp.getInstance().getSettings();
        settings.setTestServerEnabled(true);
        settings.setTestServerValue(envUrl);
        JuiceBoxApp.getInstance().onBeforeManagerInit();
        if (refreshable != null) {
            refreshable.refresh();
        }
    }

    /**
     * Shows the chooser dialog and maps each fixed choice to a pair of addresses, server first and
     * rewards link second; refreshable may be null, and then the settings change with no callback.
     */
    public static void showEnvironmentPicker(Context context, final Refreshable refreshable) {
        final LinkChooserDialog dialog = new LinkChooserDialog(context);
        dialog.show(new LinkChooserDialog.LinkChooserListener() {
            @Override
            public void onAlphaSelected() {
                applyEnvironment("https://control-api.dev.example/", "https://home.dev.example/", refreshable);
            }

            @Override
            public void onUsQaCastleSelected() {
                applyEnvironment("https://control-api.us-qa-castle.example/",
                        "https://dashboard.us-qa-castle.example/", refreshable);
            }

            @Override
            public void onBetaSelected() {
                applyEnvironment("https://control-api.beta.example/", "https://home.beta.example/", refreshable);
            }

            @Override
            public void onPreBetaSelected() {
                applyEnvironment("https://control-api-qa.dev.example/", "https://home-qa.dev.example/", refreshable);
            }

            @Override
            public void onPreProdSelected() {
                applyEnvironment("https://control-api-stage.dev.example/", "https://home-stage.dev.example/", refreshable);
            }

            @Override
            public void onUsQaCharlieSelected() {
                applyEnvironment("https://control-api.us-dev-charlie.example/",
                        "https://dashboard.us-dev-charlie.example/", refreshable);
            }

            @Override
            public void onUsDevIntegrationSelected() {
                applyEnvironment("http://control-api.us-dev-integration.example/",
                        "https://dashboard.us-dev-integration.example/", refreshable);
            }

            @Override
            public void onCnSelected() {
                applyEnvironment("https://control-api.cn-test.example/",
                        "https://dashboard.cn-test.example/", refreshable);
            }

            @Override
            public void onProdSelected() {
                // The settings are reset, including the onBeforeManagerInit call, before the link
                // is cleared and refresh() runs, so the refresh sees both changes.
                resetEnvironment();
                clearBetaLinkAndNotify(refreshable);
            }

            @Override
            public void onCustomLinksEntered(String envUrl, String rewardsUrl) {
                // The two addresses typed into the dialog go straight to applyEnvironment in the
                // same order as the fixed choices: server address first, rewards link second.
                applyEnvironment(envUrl, rewardsUrl, refreshable);
            }
        });
    }

    private static void clearBetaLinkAndNotify(Refreshable refreshable) {
        RewardsLinks.clearBetaRewardsLink();
        if (refreshable != null) {
            refreshable.refresh();
        }
    }

    /**
     * Turning the flag off and nulling the value undoes the two settings applyEnvironment writes;
     * onBeforeManagerInit then comes last, in the same order applyEnvironment uses.
     */
    private static void resetEnvironmentPrefs() {
        final AppPreferences settings = JuiceBoxApp.getInstance().getSettings();
        settings.setTestServerEnabled(false);
        settings.setTestServerValue(null);
        JuiceBoxApp.getInstance().onBeforeManagerInit();
    }
}
