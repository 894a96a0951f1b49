/*
 * Maps server JSON to time-zone entries with an id, display name and base UTC offset.
 */
package com.renlario.juicebox.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneInfo {
  public String id;
  public String displayName;
  public Integer baseUtcOffset;

  public static TimeZoneInfo fromJson(JSONObject json) {
    TimeZoneInfo info = new TimeZoneInfo();
    info.id = json.optString("id");
    info.displayName = json.optString("display_name");
    // A missing offset becomes 0, not null.
    info.baseUtcOffset = json.optInt("base_utc_offset");
    return info;
  }

  public static TimeZoneInfo[] fromJsonArray(JSONArray json) {
    // The array keeps the input's length; an element that is not an object stays null at its
    // index.
    TimeZoneInfo[] result = new TimeZoneInfo[json.length()];
    for ( int i = 0; i < json.length(); i++ ) {
      try {
        result[i] = fromJson(json.getJSONObject(i));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return result;
  }
}
