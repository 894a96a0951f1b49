/*
 * Holds an ordered list of charge points and maps their times and values onto a chart axis for
 * drawing and touch lookup. Points are appended with add, which attaches them to the series and
 * tracks the minimum, maximum and smallest gap between consecutive times. addRawPoints filters
 * extra readings to the series window and inserts interpolated fillers at their times, so sampled
 * and raw data share one sorted list. setYRange must be called before toX, toTime, getScaledValue,
 * valueAt or valueIfEnabled, since all of them divide or scale by that range and the time span.
 * buildBuckets chooses an axis tick size and aligned start that formatBucketLabel then reuses, and
 * labels use timeZoneId when set, else the dawsonTime flag.
 */
package com.renlario.juicebox.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointSeries extends ArrayList<ChargePoint>
{
    /**
     * Start and end are epoch seconds; the end may be moved later by recomputeSpan.
     */
    private Long startTime;
    private Long endTime;

    /**
     * Zero means not yet computed; formatBucketLabel recomputes it in that case.
     */
    private long alignedStart = 0L;
    private Double minValue;
    private Double maxValue;
    /**
     * minY, maxY and yPadding are the pixel range set by setYRange; times map onto minY to maxY
     * minus yPadding.
     */
    private Integer maxY;
    private Integer minY;
    private ArrayList<ChargePoint> rawPoints;
    private Double rawMin;
    private Double rawMax;
    private Integer yPadding;
    private String timeFormat = "hh:mm a";
    private boolean dawsonTime = false;
    private Long timeSpan;
    /**
     * Tick spacing in seconds, chosen by computeBucketSize.
     */
    private Long bucketSize;
    /**
     * Smallest time difference in seconds between consecutively added points.
     */
    private Integer minGapSeconds;
    private String timeZoneId;

    private String slap;
    
    public PointSeries(Long min, Long max)
    {
        this.endTime = max;
        this.startTime = min;
        // Enforces the one-hour minimum span right away, so a series built from one point still
        // has a nonzero span.
        this.recomputeSpan();
    }

    /**
     * For each raw point whose time is not already present, inserts a filler at its sorted
     * position. Index 0 copies the first value, index size() copies the last value, and
     * any other index interpolates between its neighbours. The series must be non-empty. add(int,
     * E) skips the overridden add, so the min, max and gap tracking ignore fillers.
     */
    private void fillMissingPoints() {
        for (ChargePoint point :
                rawPoints) {
            int i = Collections.binarySearch(this, point, new Comparator<ChargePoint>() {
                @Override
                public int compare(ChargePoint chargePoint, ChargePoint t1) {
                    return (int)(chargePoint.getTime()-t1.getTime());
                }
            });
            if(i<0){
                i=-1-i;
                Double value;
                if(i==0){
                    value=this.get(0).getValue();
                }else if(i>=this.size()){
                    value=this.get(this.size()-1).getValue();
                }else{
                    value = interpolate(this.get(i-1), this.get(i), point.getTime());
                }
                ChargePoint filler = new ChargePoint(point.getTime(), value);
                filler.setSeries(this);
                this.add(i, filler);
            }
        }
    }

    private void alignStart() {
        // Rounds the start up to the next multiple of the bucket size, e.g. start 5000 with
        // buckets of 3600 gives 7200; multiples count from epoch zero.
        alignedStart = (long)Math.ceil((double)startTime/bucketSize)*bucketSize;
    }

    @Override
    public boolean add(ChargePoint point){
        point.setSeries(this);
        // A point without a value is stored as 0.0 so drawing code has a number, but hasValue
        // stays false, so the bounds below skip it.
        if(!point.getHasValue()){
            point.setValue(0.0);
        }
        if(point.getHasValue()){
            if(minValue==null || minValue>point.getValue()){
                minValue = point.getValue();
            }
            if(maxValue==null || maxValue<point.getValue()){
                maxValue = point.getValue();
            }
        }
        // Assumes points arrive in time order. The gap is measured against the current last point
        // and is recorded from the second point on.
        if(size()>0 && (minGapSeconds==null || point.getTime()-this.get(this.size()-1).getTime()<minGapSeconds)){
            minGapSeconds = (int) (point.getTime()-this.get(this.size()-1).getTime());
        }
        return super.add(point);
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
        this.recomputeSpan();
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
        this.recomputeSpan();
    }

    public Long getStartTime() {
        return startTime;
    }

    public Double getMinValue(){
        // Reports the lowest value only when it is negative, so the chart's lower bound is never
        // above zero.
        if(this.minValue==null){
            return 0.0;
        }
        if(minValue<0){
            return minValue;
        }else{
            return 0.0;
        }
    }

    public Double getMaxValue(){
        if(this.maxValue==null){
            return 0.0;
        }else{
            return maxValue;
        }
    }

    public Integer getMinY() {
        return minY;
    }

    public String getSlap() {
        return slap;
    }

    /**
     * Uses each point's own formatter, which is fixed to "hh:mm a" in GMT, not this series'
     * timeFormat or zone.
     */
    public ArrayList<String> getTimeLabels() {
        ArrayList<String> dates = new ArrayList<>();
        Iterator<ChargePoint> i = this.iterator();
        while(i.hasNext()){
            dates.add(i.next().formatTime());
        }

        return dates;
    }

    public boolean isValid(){
        // Needs at least two points that carry a value; points without a value do not count.
        if(this.size()<2){
            return false;
        }else{
            int count = 0;
            Iterator<ChargePoint> i = this.iterator();
            while(i.hasNext())
            {
                ChargePoint cp = i.next();
                if(cp.getHasValue()){
                    count++;
                    if(count>1){
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public void recomputeSpan(){
        // Spans under an hour are widened to exactly one hour by moving the end, e.g. start 1000
        // and end 2000 become end 4600.
        this.timeSpan = this.endTime - this.startTime;
        if(this.timeSpan<TimeUnit.HOURS.toSeconds(1)){
            this.timeSpan = TimeUnit.HOURS.toSeconds(1);
            this.endTime = this.startTime+this.timeSpan;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray jsonPoints = new JSONArray();
        Iterator<ChargePoint> i = this.iterator();
        while(i.hasNext()){
            jsonPoints.put(i.next().toJson());
        }
        json.put("points", jsonPoints);
        return json;
    }

    public ChargePoint firstEnabledPoint(){
        for (ChargePoint point :
                this) {
            if(point.getHasValue()){
                return point;
            }
        }

        return null;
    }

    @Override
    public PointSeries clone(){
        // Only the start, end, points and dawsonTime flag reach the copy. Re-adding the same point
        // objects points their series link at the copy and rebuilds its bounds.
        PointSeries newCopy = new PointSeries(this.startTime, this.endTime);
        for (ChargePoint point :
                this) {
            newCopy.add(point);
        }
        newCopy.setDawsonTime(this.dawsonTime);

        return newCopy;
    }

    public PointSeries() {
    }

    public float toX(Long time){
        // Linear map from time to position, e.g. start 0, span 3600, minY 0, maxY 110 and yPadding
        // 10 put time 1800 at 50.
        double percent=(double)(time-startTime)/timeSpan;
        return (float) ((maxY-minY-yPadding)*percent+minY);
    }

    public float getScaledValue(int frameIndex){
        ChargePoint latest=get(frameIndex);
        float percent=(float)(latest.getTime()-startTime)/timeSpan;
        float result=minY+(maxY-yPadding-minY)*percent;
        // Positions below zero are clamped to zero.
        if(result<0){
            result=0;
        }
        return result;
    }

    public float valueAt(Float x, Float avg) {
        Long t=toTime(x);
        // Uses ChargePoint.compareTo against the Long time, so the list must be sorted by time.
        int index=Collections.binarySearch(this, t);
        // An exact hit at index 0 falls into the else branch with an intersection of -1 and still
        // returns the first value.
        if(index>0){
            return this.get(index).getValue().floatValue();
        }else{
            int intersection=-index-1;
            if(intersection==size()){
                return this.get(intersection-1).getValue().floatValue();
            }else if(intersection<=0){
                return this.get(0).getValue().floatValue();
            }else{
                int leftIntersection=intersection-1;
                int width=(int) (this.get(intersection).getTime()-this.get(leftIntersection).getTime());
                float height=(float)(this.get(intersection).getValue()-this.get(leftIntersection).getValue());
                int offset=(int)(t-this.get(leftIntersection).getTime());
                float percent=(float)offset/width;
                // Linear interpolation between neighbours, e.g. (100, 2.0) and (200, 4.0) at t =
                // 150 give 3.0.
                return (float) (this.get(leftIntersection).getValue()+percent*height);
            }
        }
    }

    public Float valueIfEnabled(Float x) {
        Long t=toTime(x);
        int index=Collections.binarySearch(this, t);
        if(index>=0){
            if(index==0){
                if(this.get(index).getHasValue()){
                    return this.get(index).getValue().floatValue();
                }else{
                    return null;
                }
            }else{
                // An exact hit counts only if both it and the point before it have values, so a
                // segment that starts at a valueless point yields null.
                if(this.get(index).getHasValue() && this.get(index-1).getHasValue()){
                    return this.get(index).getValue().floatValue();
                }else{
                    return null;
                }
            }
        }else{
            int intersection=-index-1;
            if(intersection==size()){
                if(this.get(intersection-1).getHasValue()){
                    return this.get(intersection-1).getValue().floatValue();
                }else{
                    return null;
                }
            }else if(intersection<=0){
                if(this.get(0).getHasValue()){
                    return this.get(0).getValue().floatValue();
                }else{
                    return null;
                }
            }else{
                int leftIntersection=intersection-1;
                // Between two points the left neighbour decides; a valueless right neighbour is
                // still used with its stored 0.0.
                if(this.get(leftIntersection).getHasValue()){
                    int width=(int) (this.get(intersection).getTime()-this.get(leftIntersection).getTime());
                    float height=(float)(this.get(intersection).getValue()-this.get(leftIntersection).getValue());
                    int offset=(int)(t-this.get(leftIntersection).getTime());
                    float percent=(float)offset/width;
                    return (float) (this.get(leftIntersection).getValue()+percent*height);
                }else{
                    return null;
                }
            }
        }
    }

    public void setYRange(int maxY, int minY, int yPadding) {
        this.maxY = maxY;
        this.minY = minY;
        this.yPadding = yPadding;
    }

    public void copyFrom(PointSeries other) {
        // Clears the bounds and gap trackers so add rebuilds them from the other series' points;
        // the span is recomputed after the times are copied.
        this.clear();
        this.minValue = null;
        this.maxValue = null;
        this.minGapSeconds = null;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        Iterator<ChargePoint> i = other.iterator();
        while(i.hasNext()){
            this.add(i.next());
        }
        this.recomputeSpan();
    }

    public void setDawsonTime(boolean dawsonTime) {
        this.dawsonTime = dawsonTime;
    }

    public Long toTime(Float x) {
        // Inverse of toX, e.g. with start 0, span 3600, minY 0, maxY 110 and yPadding 10, x 50
        // gives time 1800.
        double posPercent=(double)(x-minY)/(maxY-minY-yPadding);
        return (long) (startTime+timeSpan*posPercent);
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setSlap(String slap) {
        this.slap = slap;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    private TimeZone resolveTimeZone(String timeZoneId){
        TimeZone zone = TimeZone.getTimeZone(timeZoneId);
        // Unknown ids resolve to GMT; try matching the value as a display name instead
        if(zone.getID().equals("GMT") && !timeZoneId.trim().equalsIgnoreCase("GMT")){
            // Used as the fallback when no display name matches either.
            zone = TimeZone.getTimeZone("America/Dawson");
            for (String id : TimeZone.getAvailableIDs()) {
                // Compares against each zone's long display name in the default locale, e.g.
                // "Central European Time".
                if(timeZoneId.trim().equalsIgnoreCase(TimeZone.getTimeZone(id).getDisplayName())){
                    return TimeZone.getTimeZone(id);
                }
            }
            return zone;
        }
        return zone;
    }

    public String getTimeLabel(int i) {
        return formatTime(get(i).getDate());
    }

    private String formatTime(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        // An explicit zone id wins over the dawsonTime flag.
        if(timeZoneId !=null){
            sdf.setTimeZone(resolveTimeZone(this.timeZoneId));
        }else{
            if(dawsonTime) sdf.setTimeZone(TimeZone.getTimeZone("America/Dawson"));
            else sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return sdf.format(date).toUpperCase();
    }

    private void computeBucketSize(int desiredDataPoints){
        // Default when no listed hour step fits: an even split of the span, which requires
        // desiredDataPoints to be positive.
        bucketSize = timeSpan/desiredDataPoints;
        ArrayList<Float> buckets = new ArrayList<>(Arrays.asList(0.5f,1f,1.5f,2f,4f,8f,12f,24f));
        for(Float newOption: buckets){
            // Takes the first step, from half an hour to a day, that needs no more than the
            // desired ticks, e.g. a 24-hour span with 6 desired ticks skips 0.5, 1, 1.5 and 2
            // hours and picks 4 hours.
            if(Math.ceil((float)timeSpan/(3600*newOption))<=desiredDataPoints){
                bucketSize = (long) (3600*newOption);
                break;
            }
        }
    }

    public void addRawPoints(ArrayList<ChargePoint> newRawPoints) {
        if(rawPoints==null){
            rawPoints=new ArrayList<>();
        }
        for (ChargePoint point :
                newRawPoints) {
            // Keeps only points inside the window that carry a value; accepted points are attached
            // to this series and widen the raw bounds.
            if(point!=null && point.getTime()>=startTime && point.getTime()<=endTime && point.getHasValue()){
                point.setSeries(this);
                rawPoints.add(point);
                if(rawMin==null || rawMin>point.getValue()){
                    rawMin=point.getValue();
                }
                if(rawMax==null || rawMax<point.getValue()){
                    rawMax=point.getValue();
                }
            }
        }
        // Runs over all raw points gathered so far, but times already present are left alone.
        this.fillMissingPoints();
    }

    public ArrayList<ChargePoint> getRawPoints() {
        return rawPoints;
    }

    public static Double interpolate(ChargePoint before, ChargePoint after, Long time) {
        Long width = after.getTime()-before.getTime();
        long offset = time-before.getTime();
        Double height = after.getValue()-before.getValue();
        // Linear interpolation, e.g. (0, 10) and (100, 20) at time 25 give 12.5.
        return before.getValue()+(float)offset/width*height;
    }

    public ArrayList<Long> buildBuckets(int desiredDataPoints){
        ArrayList<Long> buckets = new ArrayList<>();

        // The tick size must be computed before aligning the start, because alignment rounds to
        // it.
        computeBucketSize(desiredDataPoints);
        alignStart();
        Long bucketStart=alignedStart;
        // The end is inclusive, e.g. aligned start 0, span 86400 and buckets of 14400 give seven
        // ticks from 0 to 86400.
        while(startTime+timeSpan>=bucketStart){
            buckets.add(bucketStart);
            bucketStart+=bucketSize;
        }
        return buckets;
    }

    public String formatBucketLabel(int tick, int desiredDataPoints){
        // The tick size is computed only when none exists yet, so desiredDataPoints is ignored
        // after the first call or a buildBuckets call.
        if(bucketSize==null){
            computeBucketSize(desiredDataPoints);
        }
        if(alignedStart==0){
            alignStart();
        }
        // Tick times are seconds and are scaled to milliseconds for the label.
        return formatTime(new Date(alignedStart*1000+bucketSize*tick*1000));
    }

    public int indexAtOrBefore(Long rightmost) {
        int i = Collections.binarySearch(this, rightmost);
        if(i>=0){
            return i;
        }else{
            // Between two points this gives the later point's index and past the end the last
            // index; an empty series gives -1.
            int intersection=-i-1;
            if(intersection==size()){
                return intersection-1;
            }else{
                return intersection;
            }
        }
    }
}
