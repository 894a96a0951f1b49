/*
 * Single no-argument callback that signals an operation has finished.
 */
package com.renlario.juicebox.rewards;

public interface RewardsCallback {
    void onComplete();
}
