package com.dorsator.mubbl.util;

import com.dorsator.mubbl.MubblTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeTest extends MubblTestCase {
    private TimeZone deviceZone;

    @Before
    public void setUp() {
        // The default zone is JVM-wide, so it is put back after each test for the other tests.
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void aDateWrittenAndReadBackIsTheSameInstant() {
        Calendar local = Calendar.getInstance();
        local.set(2024, Calendar.JULY, 4, 15, 30, 0);
        local.set(Calendar.MILLISECOND, 0);

        String text = DateTime.calendarToString(local);
        // calendarToString writes the calendar's own fields with a Z and does not convert them:
        // 15:30 in New York comes out as 15:30:00Z. stringToCalendar reads them back the same way,
        // so the instant survives.
        assertEquals("2024-07-04T15:30:00Z", text);
        assertEquals(local.getTimeInMillis(), DateTime.stringToCalendar(text).getTimeInMillis());
        assertNull(DateTime.stringToCalendar(null));
        // Date(0) is midnight UTC but 19:00 on 31 December 1969 in New York, so dateToString
        // writes UTC.
        assertEquals("1970-01-01T00:00:00Z", DateTime.dateToString(new Date(0)));
    }

    @Test
    public void eventTimesAreKeptInUtcAndShownInTheDeviceZone() {
        // 15:30 picked in New York (UTC-4 in July), stored as the create-event screen stores it
        Calendar picked = Calendar.getInstance();
        picked.set(2024, Calendar.JULY, 4, 15, 30, 0);
        picked.set(Calendar.MILLISECOND, 0);
        // TimeZone(-4) adds 4 hours: 15:30 picked becomes 19:30 UTC.
        String start = DateTime.calendarToString(new com.dorsator.mubbl.timezone.TimeZone(-4).convertToUtc(picked));
        assertEquals("2024-07-04T19:30:00Z", start);

        // the event screens read it back as the local time picked
        assertEquals(picked.getTimeInMillis(), DateTime.convertDateByCurrentTimeZone(start).getTimeInMillis());
        // and "now" in UTC, as EventMethods.extendEvent compares it, is the same UTC time
        assertEquals(start, DateTime.calendarToString(DateTime.convertLocalDateToUTC(DateTime.calendarToString(picked))));
    }
}
