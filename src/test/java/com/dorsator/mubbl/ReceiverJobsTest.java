/*
 * Tests the broadcast receivers and the FreshDataUtils singleton behind them: power, battery,
 * connectivity, boot and passive location broadcasts, and the one refresh alarm that makes
 * FreshDataReceiver reload nearby events, friends' activity and the user's events from the test
 * server. Device state is faked through Robolectric shadows: a sticky battery broadcast,
 * connectivity and the last known location. The main looper is idled so the receivers run. Results
 * are read from recorded server requests, the content provider, toasts and FreshDataUtils fields
 * read by reflection.
 */
package com.dorsator.mubbl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.receivers.FreshDataReceiver;
import com.dorsator.mubbl.receivers.PassiveLocationReceiver;
import com.dorsator.mubbl.server.MubblServer;
import com.dorsator.mubbl.util.FreshDataUtils;
import com.dorsator.mubbl.util.Settings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class ReceiverJobsTest extends MubblTestCase {
    String eventId;

    /** The device's battery, as Android keeps it in a sticky broadcast. */
    @Before
    public void battery() {
        // A sticky broadcast stays and is handed to later readers, so every test starts at 80 of
        // 100, which is 0.8, discharging and unplugged.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
    }

    /** Signs in and creates an event running now (so the user is one of its members). */
    void createEvent() throws Exception {
        createEvent("tok-owner", "Beach party");
    }

    void createEvent(String token, String title) throws Exception {
        signIn(token);
        // eventId is overwritten by each call, so after two calls it holds the second event.
        eventId = postEvent(beachParty(title, -1));
    }

    LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Runs the started services, also those started later by the receivers' background tasks (bounded). */
    void runBackgroundServices() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
        }
    }

    List<String> requests() {
        List<String> out = new ArrayList<String>();
        synchronized (server.requests) {
            // Each hit becomes "METHOD /path", for example "GET /events", without its parameters.
            for (MubblServer.Hit hit : server.requests) out.add(hit.method + " " + hit.path);
        }
        return out;
    }

    MubblServer.Hit explore() {
        synchronized (server.requests) {
            // Only a GET /events that carries a latitude parameter counts, so a plain GET /events
            // is not matched; null when there is none.
            for (MubblServer.Hit hit : server.requests) if (hit.method.equals("GET") && hit.path.equals("/events") && hit.params.get("latitude") != null) return hit;
        }
        return null;
    }

    @Test
    public void freshDataRefresh() throws Exception {
        // The friend's Picnic is created first, so eventId ends as the owner's Beach party and
        // Ann's friends' activity holds the Picnic.
        createEvent("tok-friend", "Picnic");
        createEvent();
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 52.52, 13.41));
        // The title is changed only on the server, so the local row shows the new title only after
        // the refresh.
        server.events.get(eventId).title = "Beach party!";
        // Clearing the hits leaves only the requests the refresh itself makes.
        server.requests.clear();

        // plugging in re-arms the one refresh alarm; it goes off
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // refreshAlarm also checks that exactly one alarm is set, so plugging in replaced the
        // alarm rather than adding a second one.
        shadowOf(alarms()).fireAlarm(refreshAlarm());
        runBackgroundServices();

        // The refresh searches around the last known fix, so latitude is sent as "52.52".
        assertEquals("52.52", explore().params.get("latitude"));
        assertTrue(requests().contains("GET /users/friends/activity"));
        assertTrue(requests().contains("GET /events/" + eventId));
        try (Cursor c = app.getContentResolver().query(Provider.EVENT_CONTENT_URI, new String[] {"title"}, "eventid=?", new String[] {eventId}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Beach party!", c.getString(0));
        }
        try (Cursor c = app.getContentResolver().query(Provider.ACTIVITY_CONTENT_URI, new String[] {"eventtitle"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Picnic", c.getString(0));
            // Only one activity row is stored, the Picnic's.
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void passiveLocationUpdate() throws Exception {
        createEvent();
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 52.52, 13.41));

        // The receiver is addressed directly, with the fix in the KEY_LOCATION_CHANGED extra the
        // platform uses for location updates.
        app.sendBroadcast(new Intent(app, PassiveLocationReceiver.class).putExtra(LocationManager.KEY_LOCATION_CHANGED, fix("gps", 48.14, 11.58)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mubbl Location Updated", ShadowToast.getTextOfLatestToast());

        // the next refresh looks around the passive fix, not the last known one
        app.sendBroadcast(new Intent(app, FreshDataReceiver.class));
        runBackgroundServices();
        assertEquals("48.14", explore().params.get("latitude"));
    }

    @Test
    public void boot() throws Exception {
        createEvent();
        Settings.setAutoSyncEnabled(true, app);
        server.requests.clear();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runServices();

        assertEquals(Arrays.asList(eventId), Settings.getAutoSyncEvents(app));
        assertTrue(Settings.getAutoSyncIsOn(app));
        // Boot makes exactly one request, a GET /events, and puts the running event into
        // auto-sync.
        assertEquals(Arrays.asList("GET /events"), requests());
        // location updates were asked for: a fix any app gets reaches PassiveLocationReceiver
        shadowOf(locations()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.14, 11.58));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mubbl Location Updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootWhenSignedOutAsksTheServerNothing() throws Exception {
        // Nobody is signed in here, so boot must leave the server untouched and auto-sync empty.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runServices();
        assertTrue(server.requests.isEmpty());
        assertTrue(Settings.getAutoSyncEvents(app).isEmpty());
    }

    @Test
    public void batteryPowerAndWifiReceiversReadTheDeviceState() throws Exception {
        // the device is on wifi
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The default active network is kept so it can be made active again when wifi is lost.
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        // A connected wifi network info, made the active network below.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, field("mIsBatteryCharging"));
        assertEquals(true, field("mIsPluggedInWithAC"));
        // A 5000 ms tolerance covers the time between setting the alarm and this check; charging
        // on AC gives 3 minutes.
        assertEquals(3 * 60000, refreshAlarm().triggerAtTime - System.currentTimeMillis(), 5000);

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // The new sticky state, 10 of 100 and discharging, is read when the low-battery broadcast
        // arrives, so the level becomes 0.1.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, field("mIsBatteryCharging"));
        assertEquals(0.1f, (Float) field("mBatteryLevel"), 0.001f);

        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the connectivity broadcast an active network is recorded, so the field is no
        // longer -1.
        assertNotEquals(-1, field("mActiveNetwork"));
        assertEquals(true, field("mWifiIsConnected"));
        // on wifi with a low battery the next refresh is in 10 minutes
        assertEquals(10 * 60000, refreshAlarm().triggerAtTime - System.currentTimeMillis(), 5000);

        // wifi lost, on mobile data only: in 20 minutes
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, field("mWifiIsConnected"));
        assertEquals(20 * 60000, refreshAlarm().triggerAtTime - System.currentTimeMillis(), 5000);
    }

    AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** The one refresh alarm FreshDataUtils keeps set. */
    ShadowAlarmManager.ScheduledAlarm refreshAlarm() {
        // Fails unless exactly one alarm is scheduled and its PendingIntent targets
        // FreshDataReceiver.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms()).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(FreshDataReceiver.class.getName(), shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
        return scheduled.get(0);
    }

    /**
     * Reads a declared field of the FreshDataUtils singleton by name; setAccessible lets it read
     * fields that are not public.
     */
    static Object field(String name) throws Exception {
        Field field = FreshDataUtils.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(FreshDataUtils.getInstance());
    }
}
