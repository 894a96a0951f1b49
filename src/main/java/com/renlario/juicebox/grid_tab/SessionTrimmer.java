/*
 * Shortens the idle stretch before the first and after the last nonzero sample of a series
 * spanning over one hour, comparing times in seconds. trimSession works out a new start and end
 * time. clipSession then moves the nearest boundary samples onto those times and drops the samples
 * outside them. The given series is edited in place and returned.
 */
package com.renlario.juicebox.grid_tab;

import com.renlario.juicebox.model.ChargePoint;
import com.renlario.juicebox.model.PointSeries;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class SessionTrimmer
{

  // Shortens long idle stretches before the first and after the last nonzero sample
  public PointSeries trimSession(PointSeries session)
  {
    if (session == null || session.size() < 2) {
      return session;
    }
    Long gap = session.getEndTime() - session.getStartTime();
    Long allowedGap = TimeUnit.HOURS.toSeconds(1);
    if (gap <= allowedGap) {
      return session;
    }

    // firstAfter becomes the first sample with a nonzero value and secondToLastBefore the last
    // one; with no such sample the series is returned unchanged.
    ChargePoint firstAfter = null;
    for (ChargePoint s : session) {
      if (s.getHasValue() && s.getValue().doubleValue() != 0.0) {
        firstAfter = s;
        break;
      }
    }

    ChargePoint secondToLastBefore = null;
    for (int i = session.size() - 1; i > -1; i--) {
      ChargePoint s = session.get(i);
      if (s.getHasValue() && s.getValue().doubleValue() != 0.0) {
        secondToLastBefore = s;
        break;
      }
    }
    if (firstAfter == null) {
      return session;
    }


    long beforeDelta = firstAfter.getTime() - session.getStartTime();
    long afterDelta = secondToLastBefore != null ? session.getEndTime() - secondToLastBefore.getTime() : 0;
    Long duration = secondToLastBefore.getTime() - firstAfter.getTime();

    // By default each idle stretch is cut to a tenth of the active duration. Example: first
    // activity at start+7200, last activity 36000 later, end 3600 after that. duration/beforeDelta
    // is 5 by integer division, below 10, so newStart is firstAfter minus 3600. 36000/3600 is 10,
    // not below 10, so the end stays.
    float compressRatioBefore = 10;
    float compressRatioAfter = 10;
    // When activity lasts under an hour, both gaps are scaled by bigN so that activity plus gaps
    // total one hour. Example: duration 1800, beforeDelta 3600 and afterDelta 1800 give bigN 1/3,
    // new gaps 1200 and 600, total 3600. With both gaps nonzero, a single active sample gives
    // duration 0 and ratios of 0, so nothing is trimmed.
    if (duration < TimeUnit.HOURS.toSeconds(1) && (beforeDelta != 0) && (afterDelta != 0)) {
      float finalDuration = TimeUnit.HOURS.toSeconds(1) - duration;
      float bigN = (finalDuration / (beforeDelta + afterDelta));
      compressRatioBefore = duration / (beforeDelta * bigN);
      compressRatioAfter = duration / (afterDelta * bigN);
    }
    Long newStart = null;
    Long newEnd = null;
    if (beforeDelta != 0 && ((duration / beforeDelta) < compressRatioBefore)) {
      long newBeforeDelta = (long) (duration / compressRatioBefore);
      newStart = firstAfter.getTime() - newBeforeDelta;
    }
    if (afterDelta != 0 && ((duration / afterDelta) < compressRatioAfter)) {
      long newAfterDelta = (long) (duration / compressRatioAfter);
      newEnd = secondToLastBefore.getTime() + newAfterDelta;
    }
    session = clipSession(session, newStart, newEnd);
    return session;
  }

  private PointSeries clipSession(PointSeries session, Long newStart, Long newEnd)
  {
    // lastBefore is the last sample at or before newStart and firstAfter the first at or after
    // newEnd; the loop stops once firstAfter is found.
    ChargePoint firstAfter = null;
    ChargePoint lastBefore = null;
    for (Iterator<ChargePoint> i = session.iterator(); i.hasNext(); ) {
      ChargePoint point = i.next();
      if (newStart != null && point.getTime() <= newStart) {
        lastBefore = point;
      }
      if (newEnd != null && point.getTime() >= newEnd) {
        firstAfter = point;
        break;
      }
    }

    //Set new start/end if they exist
    if (lastBefore != null) {
      lastBefore.setTime(newStart);
    }
    if (firstAfter != null) {
      firstAfter.setTime(newEnd);
    }

    //Trim samples outside of the new range
    for (Iterator<ChargePoint> i = session.iterator(); i.hasNext(); ) {
      ChargePoint point = i.next();
      if ((newStart != null && point.getTime() < newStart) ||
          (newEnd != null && point.getTime() > newEnd)) {
        i.remove();
      }
    }

    //Compute new session stats
    if (newStart == null && newEnd == null) {
      return session;
    }

    // A side that was not trimmed keeps the series' current bound.
    newStart = newStart != null ? newStart : session.getStartTime();
    newEnd = newEnd != null ? newEnd : session.getEndTime();

    session.setEndTime(newEnd);
    session.setStartTime(newStart);

    return session;

  }

}
