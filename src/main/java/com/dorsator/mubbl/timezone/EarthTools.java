/*
 * Resolves a location's time zone with one HTTP GET to the host configured in app resources,
 * asking for XML at the current timestamp. A 200 response body is read fully into a string and
 * parsed by a SAX handler, whose offset becomes the TimeZone. Any other status or any exception
 * yields null. As a TimeZoneGetter link, that null makes the background loop fall through to
 * GeoNames, built from the same location and callback.
 */
package com.dorsator.mubbl.timezone;

import android.location.Location;

import com.dorsator.mubbl.MubblApp;
import com.dorsator.mubbl.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.Calendar;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

public class EarthTools extends TimeZoneGetter {

    public EarthTools(Location location, TimeZoneInterface tInterface) {
        super(location, tInterface);
    }

    @Override
    public TimeZone getTimeZoneAction(Location location) {
        TimeZone timeZone;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            URI url = getUrl(location);

            HttpGet httpget = new HttpGet(url);

            HttpResponse response = httpclient.execute(httpget);
            StatusLine statusLine = response.getStatusLine();
            // Non-200 responses take the else branch, which releases the content stream before
            // throwing; the catch below turns that into a null result.
            if (statusLine.getStatusCode() == 200) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                String responseString = out.toString();

                EarthToolsXmlHandler handler = new EarthToolsXmlHandler();
                SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(responseString)), handler);

                timeZone = new TimeZone(handler.getOffset());

                return timeZone;
            } else {
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Null signals failure to TimeZoneGetter.doInBackground, which then tries getNext().
        return null;
    }

    private URI getUrl(Location location) {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = new TimeZone();
        // The current calendar is shifted back by the device's whole-hour offset, and its millis
        // divided by 1000 give seconds; with an offset of 2, the timestamp drops by 7200.
        cal = timeZone.convertToUtc(cal);

        long timeStamp = cal.getTimeInMillis() / 1000;
        String url = MubblApp.getApp().getString(R.string.timezone_api_address) + "/maps/api/timezone/xml?location=" + location.getLatitude() + ","+ location.getLongitude() + "&timestamp=" + timeStamp + "&sensor=false";

        URI uri = URI.create(url);
        return uri;
    }

    @Override
    public TimeZoneGetter getNext() {
        return new GeoNames(mLocation,tInterface);
    }

}
