/*
 * Represents a zone as a whole-hour offset from UTC and shifts Calendar values by it. A static map
 * from TZLocation to TimeZone caches lookups; the callback overload fills it when its task
 * finishes, while the blocking overload only reads it.
 */
package com.dorsator.mubbl.timezone;

import android.location.Location;

import com.dorsator.mubbl.util.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimeZone {

    private int offsetHours;
    /**
     * Shared by both lookup overloads for the life of the process; no code here removes entries.
     */
    private static Map<TZLocation, TimeZone> timeZoneForLocation = new HashMap<TZLocation, TimeZone>();

    /**
     * Returns the cached zone, after also passing it to tInterface, or returns null when a lookup
     * must start; in that case tInterface is called later on task completion, with the device zone
     * if every service failed, and that result is cached.
     */
    public static TimeZone getTimeZoneForLocation(final Location location, final TimeZoneInterface tInterface) {

        TimeZone timezone = null;
        if (!timeZoneForLocation.containsKey(new TZLocation(location))) {
            
            EarthTools earthTools = new EarthTools(location, new TimeZoneInterface() {

                @Override
                public void gotTimeZoneForLocation(TimeZone timeZone) {
                    timeZoneForLocation.put(new TZLocation(location), timeZone);
                    tInterface.gotTimeZoneForLocation(timeZone);
                }
            });
            
            earthTools.execute(); 
            
        } else {
            
            TimeZone tz = timeZoneForLocation.get(new TZLocation(location));
            tInterface.gotTimeZoneForLocation(tz);
            
            timezone = tz;
        }
        return timezone;
        
    }
    
    public static TimeZone getTimeZoneForLocation(final Location location) {

        TimeZone timezone = null;
        if (!timeZoneForLocation.containsKey(new TZLocation(location))) {
            
            EarthTools earthTools = new EarthTools(location, null);
            
            try {
                // get() blocks until doInBackground finishes and returns its raw result, so a
                // failed chain gives null here instead of the device-zone fallback, and nothing is
                // cached.
                timezone = earthTools.execute().get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        } else {
            
            
            timezone = timeZoneForLocation.get(new TZLocation(location));
        }
        return timezone;
        
    }

    public TimeZone(int offset) {
        offsetHours = offset;
    }

    
    public TimeZone() {
        java.util.TimeZone timeZone = java.util.TimeZone.getDefault();

        // The raw offset in ms becomes whole hours, e.g. 3,600,000 ms gives 1; during daylight
        // time 1 more is added, giving 2.
        int timeZoneOffset = timeZone.getRawOffset() / 1000 / 60 / 60;
        int dlsCorrection = timeZone.inDaylightTime(new Date()) ? 1 : 0;

        offsetHours = timeZoneOffset + dlsCorrection;
    }
    
    public Calendar convertToCurrentTime(Calendar utc){
        return new TimeZone().convertFromUtc(utc);
    }

    public Calendar convertToUtc(Calendar time) {

        if (time == null) {
            return null;
        }

        // Copying leaves the caller's Calendar unchanged; e.g. 14:00 with an offset of 2 returns
        // 12:00.
        time = DateTime.copyDate(time);
        time.add(Calendar.HOUR, -offsetHours);
        return time;
    }

    public Calendar convertFromUtc(Calendar utc) {
        if (utc == null) {
            return null;
        }
        utc = DateTime.copyDate(utc);
        utc.add(Calendar.HOUR, offsetHours);
        return utc;

    }

    @Override
    public String toString() {

        return "TimeZone -> " + "Offset: " + offsetHours;
    }
}
