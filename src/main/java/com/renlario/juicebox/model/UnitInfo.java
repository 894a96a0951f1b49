/*
 * Builds unit entries from two JSON shapes: the ping list, which has a last-ping time, and the
 * unit list, which has a token.
 */
package com.renlario.juicebox.model;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.R;

import org.json.JSONObject;

public class UnitInfo {
  public String unitId;
  public String name;
  public String label;
  public long lastPingTime;
  private String token;

  /**
   * The token stays null here.
   */
  public static UnitInfo fromPingJson(JSONObject json) {
    UnitInfo unit = new UnitInfo();
    unit.unitId = json.optString("unit_ID");
    unit.name = json.optString("unit_name");
    unit.lastPingTime = json.optLong("time_last_ping");
    return unit;
  }

  /**
   * lastPingTime stays 0 here.
   */
  public static UnitInfo fromJson(JSONObject json) {
    UnitInfo unit = new UnitInfo();
    unit.unitId = json.optString("unit_id");
    unit.name = json.optString("name");
    unit.token = json.optString("token");
    return unit;
  }

  public String getToken() { return token;}

  public String getDisplayName() {
    // optString yields "" for a missing name, so missing and empty names both fall back to the
    // default string.
    return this.name == null || this.name.length() == 0 ?
        BaseJuiceBoxApp.getInstance().getResources().getString(R.string.default_jb_name) :
        this.name;
  }
}
