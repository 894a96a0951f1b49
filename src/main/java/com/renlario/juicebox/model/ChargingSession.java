/*
 * Parses charging session records from a JSON response into a list and formats their fields for
 * display. parseSessions walks the "sessions" array, builds one ChargingSession per entry and
 * keeps the response's continuity token on the SessionList it returns. Required fields are read
 * strictly in the JSON constructor, while optional ones stay null and the format methods turn null
 * into "~" or a zero time. Dates arrive as epoch seconds and are stored as Date objects.
 */
package com.renlario.juicebox.model;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargingSession{
    private String sessionId;
    private Long durationSeconds;
    private Date startTime;
    private Date endTime;
    private Integer whEnergy;
    private Double juicePoints;
    private Long juiceTime;
    private Date jpCreationTime;
    private Double carbonSavings;
    private Double carbonImpact;
    private String currencyCode;
    private Double electricityCost;

    public static SessionList parseSessions(JSONObject root) throws JSONException {
        SessionList series = new SessionList();
        JSONArray jsonPoints = root.getJSONArray("sessions");
        // An entry that fails to parse is printed and skipped, so the list can be shorter than the
        // array; a missing "sessions" array throws to the caller.
        for (int i = 0; i < jsonPoints.length(); i++) {
            try{
                JSONObject jsonPoint = jsonPoints.getJSONObject(i);
                ChargingSession point = new ChargingSession(jsonPoint);
                series.add(point);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        // The token is only set when present, so getContinuityToken returns null when the response
        // carries none.
        if(root.has("continuity_token")){
            series.setContinuityToken(root.getString("continuity_token"));
        }
        return series;
    }

    /**
     * The keys id, duration, time_start, time_end and wh_energy are required and throw
     * JSONException when absent; each other field is read only when its key exists.
     */
    public ChargingSession(JSONObject jsonSession) throws JSONException {
        this.sessionId = jsonSession.getString("id");
        this.durationSeconds = jsonSession.getLong("duration");
        // The JSON times are epoch seconds, scaled by 1000 for Date.
        this.startTime = new Date(jsonSession.getLong("time_start")*1000);
        this.endTime = new Date(jsonSession.getLong("time_end")*1000);
        this.whEnergy = jsonSession.getInt("wh_energy");
        if(jsonSession.has("juice_points")){
            this.juicePoints = jsonSession.getDouble("juice_points");
        }
        if(jsonSession.has("juice_time")){
            this.juiceTime = jsonSession.getLong("juice_time");
        }
        if(jsonSession.has("reason")){
            jsonSession.getString("reason");
        }
        if(jsonSession.has("jp_creation_time")){
            this.jpCreationTime = new Date(jsonSession.getLong("jp_creation_time")*1000);
        }
        if(jsonSession.has("carbon_savings")) {
            this.carbonSavings = jsonSession.getDouble("carbon_savings");
        }
        if(jsonSession.has("carbon_impact")) {
            this.carbonImpact = jsonSession.getDouble("carbon_impact");
        }
        if(jsonSession.has("currency_iso_code")){
            this.currencyCode = jsonSession.getString("currency_iso_code");
        }
        if(jsonSession.has("electricity_cost")){
            this.electricityCost = jsonSession.getDouble("electricity_cost");
        }
    }

    public String formatCarbonSavings(){
        // "~" marks an absent value; a present one uses Double.toString, e.g. 1.5 gives "1.5".
        if(carbonSavings!=null){
            return Double.toString(carbonSavings);
        }else{
            return "~";
        }
    }

    public String formatCarbonImpact(){
        if(carbonImpact!=null){
            return Double.toString(carbonImpact);
        }else{
            return "~";
        }
    }

    public Double getElectricityCost() {
        return electricityCost;
    }

    /**
     * Puts the number before the symbol with at most two decimals, e.g. 12.5 with "USD" gives
     * "12.5 $". Gives "~" when there is no cost or no currency code.
     */
    public String formatCost(){
        if(getElectricityCost()!=null && !getCurrencySymbol().isEmpty()) {
            DecimalFormat df = new DecimalFormat("###.##");
            return String.format("%s %s", df.format(getElectricityCost()), getCurrencySymbol());
        }else{
            return "~";
        }
    }

    public String getCurrencySymbol() {
        // A null code gives an empty symbol, which makes formatCost fall back to "~".
        if(currencyCode==null){
            return "";
        }else{
            switch (currencyCode){
                case "USD":
                    return "$";
                case "GBP":
                    return "£";
                default:
                    // Any other code is returned as written, e.g. "EUR" stays "EUR".
                    return currencyCode;
            }
        }

    }

    /**
     * Plain ArrayList of sessions plus the continuity token read from the same response.
     */
    public static class SessionList extends ArrayList<ChargingSession>{
        private String continuityToken;
        public String getContinuityToken() {
            return continuityToken;
        }

        public void setContinuityToken(String continuityToken) {
            this.continuityToken = continuityToken;
        }
    }

    public String formatDuration(){
        // Hours are not wrapped at 24, e.g. 5400 seconds gives "01:30" and 90000 seconds gives
        // "25:00"; minutes are taken modulo 60.
        String duration = String.format("%02d:%02d", TimeUnit.SECONDS.toHours(durationSeconds),
                TimeUnit.SECONDS.toMinutes(durationSeconds) % TimeUnit.HOURS.toMinutes(1));
        return duration;
    }

    public String formatEnergy(){
        // Watt-hours to kilowatt-hours with at most two decimals and no trailing zeros, e.g. 12500
        // gives "12.5".
        Double energyKWh = whEnergy/1000.0;
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(energyKWh);
    }

    public String formatJuicePoints(){
        if(juicePoints!=null){
            // Truncates toward zero, e.g. 12.9 gives "12".
            return Integer.toString(juicePoints.intValue());
        }else{
            return "~";
        }
    }

    public String formatJuiceTime(){
        if(juiceTime==null){
            // The two leading spaces are kept in both branches, so an absent juice time is shown
            // as zero hours and minutes.
            return "  00:00";
        }
        return String.format("  %02d:%02d", TimeUnit.SECONDS.toHours(juiceTime),
                TimeUnit.SECONDS.toMinutes(juiceTime) % TimeUnit.HOURS.toMinutes(1));
    }

    public String getSessionId() {
        return sessionId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Date getJpCreationTime() {
        return jpCreationTime;
    }

    public Double getJuicePoints() {
        return juicePoints;
    }

    /**
     * Leaves every optional field null, so the format methods show their placeholders for this
     * session.
     */
    public ChargingSession(String sessionId, Long durationSeconds, Date startTime, Date endTime,
                           Integer whEnergy) {
        this.sessionId = sessionId;
        this.durationSeconds = durationSeconds;
        this.startTime = startTime;
        this.endTime = endTime;
        this.whEnergy = whEnergy;
    }


}
