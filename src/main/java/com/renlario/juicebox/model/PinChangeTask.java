/*
 * Drives a setting change by sending one StatusRecord step through the Charger. Each reply from
 * the Charger comes back to onComplete. The task finishes on an error or once the record reports
 * enabled. Otherwise the filtered callback is shown the step's label and decides whether to send
 * the step again. detach drops the callback so that later replies are ignored.
 */
package com.renlario.juicebox.model;

import android.util.Log;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.util.TaskResult;

public class PinChangeTask extends TaskResult<Void> implements TaskResult.ResultCallback<Boolean> {
  private final Charger host;
  private com.renlario.juicebox.util.TaskResult.FilteredCallback<Void, String> callback;
  protected final StatusRecord step;

  protected PinChangeTask(
      Charger charger,
      String stepName,
      TaskResult.FilteredCallback<Void, String> callback) {
    host = charger;
    this.callback = callback;
    step = new StatusRecord();
    step.enabled = false;
    step.name = stepName;
    step.priority = 1;
    step.label = BaseJuiceBoxApp.getInstance().getString(R.string.pin_change_impl_unplug_your_car);
    step.value = null;
  }

  public static PinChangeTask launch(
      Charger charger,
      String stepName,
      TaskResult.FilteredCallback<Void, String> callback) {
    // The first step is sent right away, so a reply can arrive before the caller holds the
    // returned task.
    PinChangeTask result = new PinChangeTask(charger, stepName, callback);
    result.dispatchStep();
    return result;
  }

  public void detach() {
    callback = null;
  }

  protected void dispatchStep() {
    host.sendSetting(step, this);
  }

  public Charger getHost() {
    return host;
  }

  @Override
  public void onComplete(TaskResult<Boolean> step) {
    if (callback == null) {
      return;
    }

    Log.d("PinChange", "New step: "+ this.step.priority + ", done: " + this.step.enabled + ", msg: "+ this.step.label + ", error: " + step.getException());

    if (step.getException() != null) {
      setResult(null, step.getException());
      callback.onComplete(this);
      return;
    }

    if (this.step.enabled) {
      setResult(null, null);
      callback.onComplete(this);
      return;
    }

    // Declining sets the abort exception but does not call onComplete.
    if (!callback.accept(this.step.label, this)) {
      setResult(null, new Exception("User aborted!"));
      return;
    }

    // Resends the same record, looping until it is enabled, an error arrives, or the callback
    // declines.
    dispatchStep();
  }
}
