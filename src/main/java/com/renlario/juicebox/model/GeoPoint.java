/*
 * Holds a latitude/longitude pair and converts it to and from JSON; a null source or a missing key
 * leaves that coordinate at 0.0.
 */
package com.renlario.juicebox.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoPoint {
  private double latitude, longitude;

  public GeoPoint(double lat, double lon) {
    latitude = lat;
    longitude = lon;
  }

  public GeoPoint(JSONObject source) {
    if (source == null) {
      return;
    }
    if (source.has("latitude")) {
      latitude = source.optDouble("latitude");
    }
    if (source.has("longitude")) {
      longitude = source.optDouble("longitude");
    }
  }

  /**
   * Always writes both keys, including coordinates that were never set.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject res = new JSONObject();
    res.put("latitude", latitude);
    res.put("longitude", longitude);

    return res;
  }

}
