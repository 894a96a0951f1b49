/*
 * Stores an optional rewards-site address in a private preferences file and builds rewards page
 * addresses from it. getRewardsUrl returns the stored link when it is present and non-empty, and
 * the production address otherwise. getManageUrl and getRewardProgramUrl append a path to that
 * result, so a stored link must end in a slash, as the production address does, for the path to
 * join.
 */
package com.renlario.juicebox.rewards;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlario.juicebox.JuiceBoxApp;

public class RewardsLinks {
    private static String getBetaRewardsLink() {
        return getCustomLinksPrefs().getString("BETA_REWARDS_LINK", "");
    }

    private static SharedPreferences getCustomLinksPrefs() {
        return JuiceBoxApp.getInstance().getSharedPreferences("CUSTOM_LINKS", Context.MODE_PRIVATE);
    }

    public static String getManageUrl() {
        return getRewardsUrl()+ "Manage/";
    }

    public static String getRewardProgramUrl() {
        return getRewardsUrl() + "RewardProgram/";
    }

    // A non-empty custom link overrides the production address.
    public static String getRewardsUrl() {
        if (hasBetaRewardsLink()) {
            String betaLink = getBetaRewardsLink();
            if (!betaLink.isEmpty()) {
                return betaLink;
            }
        }
        return "https://home.example/";
    }


    /**
     * Only checks that the key exists, so a stored empty string counts as present here even though
     * getRewardsUrl ignores it.
     */
    public static boolean hasBetaRewardsLink() {
        return getCustomLinksPrefs().contains("BETA_REWARDS_LINK");
    }

    public static void clearBetaRewardsLink() {
        if (!hasBetaRewardsLink()) {
            return;
        }
        SharedPreferences.Editor editor = getCustomLinksPrefs().edit();
        editor.remove("BETA_REWARDS_LINK");
        editor.apply();
    }

    /**
     * apply() writes to disk asynchronously, but reads in this process see the new value at once.
     */
    public static void setBetaRewardsLink(String link) {
        SharedPreferences.Editor editor = getCustomLinksPrefs().edit();
        editor.putString("BETA_REWARDS_LINK", link);
        editor.apply();
    }
}
