package com.dorsator.mubbl.timezone;

import android.location.Location;

import com.dorsator.mubbl.MubblApp;
import com.dorsator.mubbl.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The time zone of a place from GeoNames' timezoneJSON service, asked when EarthTools fails:
 * {"timezoneId":"America/Los_Angeles","rawOffset":-8,"dstOffset":-7,"gmtOffset":-8,...}.
 */
public class GeoNames extends TimeZoneGetter {

    /** The GeoNames account the app asks as. */
    private static final String USERNAME = "mubbl";

    public GeoNames(Location location, TimeZoneInterface tInterface) {
        super(location, tInterface);
    }

    @Override
    public TimeZone getTimeZoneAction(Location location) {
        try {
            URL url = new URL(MubblApp.getApp().getString(R.string.geonames_api_address) + "/timezoneJSON?lat="
                    + location.getLatitude() + "&lng=" + location.getLongitude() + "&username=" + USERNAME);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();

                // the zone's offset now, daylight saving included, in whole hours
                JSONObject json = new JSONObject(out.toString("UTF-8"));
                java.util.TimeZone zone = java.util.TimeZone.getTimeZone(json.getString("timezoneId"));
                return new TimeZone(zone.getOffset(System.currentTimeMillis()) / 3600000);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public TimeZoneGetter getNext() {
        return null;
    }
}
