/*
 * A task that passes null as its parent's second argument and runs each step by handing the
 * current step and itself to the host's sendConfig; createAndStart builds one and dispatches its
 * first step right away.
 */
package com.renlario.juicebox.model;

import com.renlario.juicebox.util.TaskResult;

public class RegisterRequest extends PinChangeTask {
    protected RegisterRequest(Charger charger, TaskResult.FilteredCallback<Void, String> callback) {
        super(charger, null, callback);
    }

    public static RegisterRequest createAndStart(Charger charger, TaskResult.FilteredCallback<Void, String> callback) {
        RegisterRequest v = new RegisterRequest(charger, callback);
        v.dispatchStep();
        return v;
    }

    @Override
    protected void dispatchStep() {
        getHost().sendConfig(step, this);
    }
}
