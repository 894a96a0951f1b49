/*
 * A pairing task that records that pairing has completed and, unless the activity is finishing,
 * shows the pair-with-device message together with any exception through showResult. isPairable
 * returns that flag.
 */
package com.renlario.juicebox.ownership;

import android.app.Activity;

import com.renlario.juicebox.R;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.util.TaskResult;

public class JuiceNetPairingTask extends OwnershipPairing {
    public JuiceNetPairingTask(Activity activity, Charger station) {
        super(activity, station);

    }

    boolean paired = false;

    @Override
    protected void onPaired(TaskResult<Void> result) {
        // The flag is set before the finishing check and whether or not result carries an
        // exception, so it means pairing ran, not that it succeeded.
        paired = true;

        if(activity.isFinishing())
            return;

        String successMsg = activity.getString(R.string.pair_with_jn_device);
        showResult(successMsg, result.getException());
    }

    public boolean isPairable() {
        return paired;
    }
}
