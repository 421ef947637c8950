/*
 * Value key holding a location's latitude and longitude, used to key the time zone cache. Equality
 * compares both coordinates exactly, so nearby but unequal fixes are distinct keys. Ordering is by
 * latitude first, with longitude only breaking ties.
 */
package com.dorsator.mubbl.timezone;

import android.location.Location;

public class TZLocation implements Comparable<TZLocation>{
    private Double lat; 
    private Double lon; 
    
    public TZLocation(Location location){
        lat = location.getLatitude();
        lon = location.getLongitude();
        
    }
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if(obj instanceof TZLocation){
            TZLocation loc = (TZLocation)obj; 
            
            equal = loc.lat.doubleValue() == this.lat.doubleValue() && loc.lon.doubleValue() == this.lon.doubleValue(); 
        }
        return equal;
    }
    
    @Override
    public int hashCode() {
        // Sum of the two coordinate hashes, so swapped latitude and longitude hash alike while
        // equals still separates them.
        return lat.hashCode() + lon.hashCode(); 
    }
    @Override
    public int compareTo(TZLocation another) {
        // For example, (10, 5) against (10, 7) ties on latitude and gets -1 from the longitude
        // check.
        int result = -1;
        if(lat < another.lat){
            result = -1;
        }else if(lat > another.lat){
            result = 1; 
        }else{  // Same latitude 
            if(lon < another.lon){
                result = -1;
            }else if(lon > another.lon){
                result = 1; 
            }else{  // Same longitude and same latitude
                result = 0;
            }
        }
        return result;
    }
    
    @Override
    public String toString() {
        String ret; 
        ret = "Latitude: " + lat + " Longitude: " + lon; 
        return ret;
    }
    
}
