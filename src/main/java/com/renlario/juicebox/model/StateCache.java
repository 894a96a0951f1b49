/*
 * Keeps one process-wide JSON object split into named sections. Callers read and write these
 * sections through Section wrappers. Each putInt writes into the live nested object and posts at
 * most one pending listener notification on the Handler that setListener created. loadJson
 * replaces the whole state, and asJson serializes it, sections included.
 */
package com.renlario.juicebox.model;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public enum StateCache {
  INSTANCE;

  public class Section {
    /**
     * This is the same object stored inside state, so writes here show up in asJson.
     */
    public final JSONObject data;

    private Section(JSONObject data) {
      this.data = data;
    }

    public void putInt(String key, int value) {
      try {
        data.put(key, value);
        // This needs setListener to have run first, because scheduleNotify uses its handler.
        scheduleNotify();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public interface StateListener {
    void onChanged();
  }

  public static String energyAtPluginKey = "energy_at_plugin";

  private JSONObject state;

  private StateListener listener;
  private Handler handler;
  private Runnable notifyRunnable = new Runnable() {
    @Override
    public void run() {
      if (listener != null) {
        listener.onChanged();
      }
      // The flag is cleared after the listener runs, so puts made during onChanged do not post
      // again.
      notifyPending = false;
    }
  };

  private boolean notifyPending;

  private void scheduleNotify() {
    if (!notifyPending) {
      // Several puts before the runnable runs share one notification; if post fails, the flag
      // stays false.
      notifyPending = handler.post(notifyRunnable);
    }
  }

  public void loadJson(String unitId) {
    try {
      // The argument is parsed as JSON text; null or unparsable text leaves an empty state.
      state = unitId == null ? new JSONObject() : new JSONObject(unitId);
    } catch (JSONException e) {
      state = new JSONObject();
    }
  }

  public void setListener(StateListener listener) {
    this.listener = listener;
    // new Handler() binds to the calling thread's Looper, so notifications run on that thread.
    handler = new Handler();
  }

  public Section getStateSection() {
    return openSection("state");
  }

  public String asJson() {
    return state.toString();
  }

  public Section openSection(String name) {
    try {
      // A missing section is created and stored, so repeated calls share one object.
      JSONObject section = state.optJSONObject(name);
      if (section == null) {
        section = new JSONObject();
        state.put(name, section);
      }
      return new Section(section);
    } catch (JSONException ignored) {
      // If openSection fails, there's little we can do
      return null;
    }
  }
}
