/*
 * Static helpers that each build and commit one fragment add transaction, in versions for both the
 * platform and the AndroidX FragmentManager, some of which push onto the back stack.
 */
package com.renlario.juicebox.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class FragmentTransactions {

    public static void addFragment(FragmentManager fm, Fragment fragment, int containerId) {
        final FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerId, fragment);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, but then the add is not part of the saved state.
        ft.commitAllowingStateLoss();
    }
    public static void addFragmentToBackStack(FragmentManager fm, Fragment fragment, int containerId) {
        final FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerId, fragment);
        // A null back-stack name means Back simply pops this add; the entry cannot be found by
        // name.
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public static void addTaggedFragmentToBackStack(FragmentManager fm, Fragment fragment, int containerId, String tag) {
        final FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerId, fragment, tag);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public static void addFragmentToBackStack(androidx.fragment.app.FragmentManager fm, androidx.fragment.app.Fragment fragment, int containerId) {
        final androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerId, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public static void addFragment(androidx.fragment.app.FragmentManager fm, androidx.fragment.app.Fragment fragment, int containerId) {
        final androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerId, fragment);
        ft.commitAllowingStateLoss();
    }
}
