/*
 * Callback that receives the TimeZone once a lookup has finished.
 */
package com.dorsator.mubbl.timezone;

public interface TimeZoneInterface {

    public void gotTimeZoneForLocation(TimeZone timeZone);
}
