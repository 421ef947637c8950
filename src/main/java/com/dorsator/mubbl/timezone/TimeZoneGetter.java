/*
 * Runs a chain of time zone services on an AsyncTask. The background step asks each link for a
 * zone and follows getNext() while the answer is null. It stops at the first result or when
 * getNext() returns null. On the main thread, the result, or the device's own zone when every link
 * failed, goes to the callback if one was given.
 */
package com.dorsator.mubbl.timezone;

import android.location.Location;
import android.os.AsyncTask;

public abstract class TimeZoneGetter extends AsyncTask<Void, Void, TimeZone> {
    protected Location mLocation = null;
    protected TimeZoneInterface tInterface;

    public TimeZoneGetter(Location location, TimeZoneInterface tInterface) {
        mLocation = location;
        this.tInterface = tInterface; 
    }

    public void getTimeZone(TimeZoneInterface tInterface) {

        this.execute(); 
    }

    @Override
    protected TimeZone doInBackground(Void... params) {
        TimeZone timeZone = null;
        TimeZoneGetter timeService = this;
        
        while (timeService != null && timeZone == null) {
            // Every link is queried with this first getter's mLocation, not its own field.
            timeZone = timeService.getTimeZoneAction(mLocation);
            if (timeZone == null) {
                timeService = timeService.getNext();
            }
        }
        return timeZone;
    }
    @Override
    public void onPostExecute(TimeZone timeZone) {
        // it is possible for timeZone to be null if network connection or web service fails
        // on a failed web service, we default to the devices timezone
        if (timeZone == null) {
            timeZone = new TimeZone();
        }
        
        if (tInterface != null) {
            tInterface.gotTimeZoneForLocation(timeZone);
        }
    }

    public abstract TimeZoneGetter getNext();

    public abstract TimeZone getTimeZoneAction(Location location);

}
