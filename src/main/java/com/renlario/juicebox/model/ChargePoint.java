/*
 * Models one time series of charge readings parsed from JSON and converts each reading between
 * epoch seconds, dates and 12-hour clock labels. parseSeries builds a PointSeries whose start and
 * end come from the first and last array entries, then adds every point in array order. A point
 * only knows its neighbours through the series it was last attached to with setSeries, so getIndex
 * and getPrevious need that link first.
 */
package com.renlario.juicebox.model;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comparable<Long> compares the point's time with a bare timestamp, so Collections.binarySearch
 * over a PointSeries can take a Long key directly.
 */
public class ChargePoint implements Comparable<Long>{

    private Long time;
    private Double value;
    /**
     * Stays true unless the JSON object had no "v" key; the two-argument constructor leaves it
     * true even for a null value.
     */
    private Boolean hasValue = true;
    private PointSeries series;

    public Long getTime()
    {
        return time;
    }

    public Boolean getHasValue() {
        return hasValue;
    }

    public ChargePoint getPrevious(){
        // A negative index means the point's time was not found in its series, so that case also
        // gives null, like the first point.
        if(getIndex()>0){
            return series.get(getIndex()-1);
        }

        return null;
    }

    public Double getValue()
    {
        return value;
    }

    public static PointSeries parseSeries(JSONObject root) throws JSONException {
        JSONArray jsonPoints = root.getJSONArray("points");
        // The first and last entries are parsed outside the try, so a broken end point or an empty
        // "points" array throws instead of being skipped.
        ChargePoint pointMin = new ChargePoint(jsonPoints.getJSONObject(0));
        ChargePoint pointMax = new ChargePoint(jsonPoints.getJSONObject(jsonPoints.length()-1));
        PointSeries series = new PointSeries(pointMin.getTime(), pointMax.getTime());
        series.add(pointMin);
        // Starts at 1 because the first point is already added; the last entry is parsed again
        // here and added, while a broken middle entry is printed and dropped.
        for (int i = 1; i < jsonPoints.length(); i++) {
            try{
                JSONObject jsonPoint = jsonPoints.getJSONObject(i);
                ChargePoint point = new ChargePoint(jsonPoint);
                series.add(point);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        if(root.has("slap")){
            series.setSlap(root.getString("slap"));
        }
        if(root.has("timeZoneId")){
            series.setTimeZoneId(root.getString("timeZoneId"));
        }

        return series;
    }

    public ChargePoint(JSONObject point) throws JSONException
    {
        time = point.getLong("t");
        if(point.has("v")){
            value = point.getDouble("v");
        }else{
            value = null;
            hasValue = false;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("t", time);
        if(hasValue){
            json.put("v", value);
        }

        return json;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public ChargePoint(Long time, Double value)
    {
        this.time = time;
        this.value = value;
    }

    public void setSeries(PointSeries series) {
        this.series = series;
    }

    @Override
    public int compareTo(Long aLong) {
        return this.time.compareTo(aLong);
    }

    public Date getDate() {
        // Times are epoch seconds, so they are scaled to milliseconds for Date.
        return new Date(time * 1000);
    }

    public String formatTime() {
        // Always a 12-hour clock in GMT, e.g. 54300 seconds gives "03:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(this.getDate()).toUpperCase();
    }

    public Integer getIndex(){
        // Searches by time alone, so the series must be set and sorted by time; a time not present
        // gives a negative insertion code.
        return Collections.binarySearch(series, this, new Comparator<ChargePoint>() {
            @Override
            public int compare(ChargePoint chargePoint, ChargePoint t1) {
                return (int)(chargePoint.getTime()-t1.getTime());
            }
        });
    }
}
