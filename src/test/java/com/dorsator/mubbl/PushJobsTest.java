/*
 * Tests how the app handles push messages: each push is a receive intent sent to GCMIntentService
 * with a type, a message and the event JSON as the server serves it. The tests then check the
 * notifications posted, the message rows stored under NOTIFICATION_CONTENT_URI and the auto-sync
 * settings. The fields owner and eventId are set by createEvent and read by eventJson, push and
 * messages, so createEvent must run first. Tests reassign eventId to aim a push at a different
 * event.
 */
package com.dorsator.mubbl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.dorsator.mubbl.autosync.AutoSyncManager;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.notifications.MubblNotificationManager;
import com.dorsator.mubbl.server.MubblServer;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.Json;
import com.dorsator.mubbl.util.Settings;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Scanner;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class PushJobsTest extends MubblTestCase {
    /**
     * createEvent always signs in with tok-owner, so owner owns every event made here, and eventId
     * holds the most recently created one.
     */
    String owner, eventId;

    /** Signs in and creates an event running now through PostEventService. */
    void createEvent() throws Exception {
        createEvent("Beach party");
    }

    void createEvent(String title) throws Exception {
        owner = signIn("tok-owner");
        eventId = postEvent(beachParty(title, -1));
    }

    /** The event's JSON as the server serves it (the push carries the same EventResponse). */
    String eventJson() throws Exception {
        // The request uses owner's id and the tok-owner token, so the JSON can be fetched even
        // after the test has signed in as someone else.
        try (InputStream in = new URL("http://127.0.0.1:" + MubblServer.PORT + "/events/" + eventId + "?user_id=" + owner + "&access_token=tok-owner").openStream()) {
            // The "\\A" delimiter makes next() return the whole response body at once; only its
            // "data" member is turned back into JSON.
            Map<String, Object> body = Json.parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), new TypeReference<Map<String, Object>>() {});
            return Json.toString(body.get("data"));
        }
    }

    void push(String type, String message) throws Exception {
        // The event JSON is fetched when push is called, so it reflects any change made on the
        // server before that.
        app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClassName(app, "com.dorsator.mubbl.GCMIntentService")
                .putExtra("type", type).putExtra("message", message).putExtra("event", eventJson()));
        runServices();
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    int messages(String action) {
        // Counts stored message rows of one action whose data2 column holds the current eventId;
        // try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(Provider.NOTIFICATION_CONTENT_URI, null, "action=? AND data2=?", new String[] {action, eventId}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void startedPush() throws Exception {
        createEvent();
        // With the local events deleted, the one event row checked below can only come from the
        // push's JSON.
        app.getContentResolver().delete(Provider.EVENT_CONTENT_URI, null, null);
        // Auto-sync is enabled before the push, so the started event is added to it and
        // auto-sync's own notification appears.
        Settings.setAutoSyncEnabled(true, app);
        push("started", "Beach party has started");

        try (Cursor c = app.getContentResolver().query(Provider.EVENT_CONTENT_URI, null, "eventid=?", new String[] {eventId}, null)) {
            assertEquals(1, c.getCount());
        }
        // The started notification uses the fixed EVENT_START_ID and opens EventDetailsActivity
        // for this event.
        Notification n = notifications().getNotification(MubblNotificationManager.EVENT_START_ID);
        assertEquals("Beach party", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("has started recording.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(EventDetailsActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(eventId, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("eventid"));
        assertEquals(1, messages("StartEvent"));
        assertEquals(Arrays.asList(eventId), Settings.getAutoSyncEvents(app));
        assertTrue(Settings.getAutoSyncIsOn(app));
        assertNotNull(notifications().getNotification(AutoSyncManager.AUTO_SYNC_NOTIFICATION_ID));
    }

    @Test
    public void endingAndEndedPushes() throws Exception {
        createEvent();
        push("started", "Beach party has started");
        push("ending", "Beach party is ending soon");

        Notification n = notifications().getNotification(MubblNotificationManager.EVENT_ENDING_ID);
        assertEquals("is ending soon.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Extend 1 hr", n.actions[0].title.toString());
        // The ending push removes the started message row and stores an ending one, so each event
        // keeps one message row at a time.
        assertEquals(0, messages("StartEvent"));
        assertEquals(1, messages("EndingEvent"));

        push("ended", "Beach party has ended");
        n = notifications().getNotification(MubblNotificationManager.EVENT_ENDED_ID);
        assertEquals("has ended recording.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, messages("EndingEvent"));
        assertEquals(1, messages("EndEvent"));
        // After the ended push no event is left in auto-sync and auto-sync is off.
        assertTrue(Settings.getAutoSyncEvents(app).isEmpty());
        assertFalse(Settings.getAutoSyncIsOn(app));
    }

    @Test
    public void invitationPush() throws Exception {
        createEvent();
        // Signed in as a guest, the invited user receives the push.
        signIn("tok-guest");
        push("invitation", "Ann invited you to Beach party");

        // The invitation notification's id is the hash of eventId + "_invitation", so each event's
        // invitation gets its own notification.
        Notification n = notifications().getNotification((eventId + "_invitation").hashCode());
        assertEquals("mubbl event invitation!", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann invited you to Beach party", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(eventId, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("eventid"));
        assertEquals(1, messages("Invite"));
    }

    @Test
    public void extendFromTheEndingNotification() throws Exception {
        createEvent();
        // The expected end is the server's end plus one hour, computed before the extend action
        // changes it.
        Calendar end = DateTime.stringToCalendar(server.events.get(eventId).end);
        end.add(Calendar.HOUR_OF_DAY, 1);
        push("ending", "Beach party is ending soon");

        // Sends the first action of the ending notification, labelled "Extend 1 hr", then runs the
        // services it starts.
        notifications().getNotification(MubblNotificationManager.EVENT_ENDING_ID).actions[0].actionIntent.send();
        runServices();

        assertEquals("Beach party was extended by one hour.", ShadowToast.getTextOfLatestToast());
        assertEquals(DateTime.calendarToString(end), server.events.get(eventId).end);
        // After extending, the ending notification is cancelled and its message row deleted.
        assertNull(notifications().getNotification(MubblNotificationManager.EVENT_ENDING_ID));
        assertEquals(0, messages("EndingEvent"));
    }

    @Test
    public void dismissingANotificationDeletesItsMessage() throws Exception {
        createEvent();
        push("started", "Beach party has started");
        push("invitation", "Ann invited you to Beach party");

        // The delete intent is what dismissing sends; idling the main looper lets it be handled.
        notifications().getNotification(MubblNotificationManager.EVENT_START_ID).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, messages("StartEvent"));
        // Only the dismissed notification's row goes; the invitation row stays.
        assertEquals(1, messages("Invite"));
    }

    @Test
    public void pushRules() throws Exception {
        createEvent();
        // someone else's event ending: no notification
        signIn("tok-guest");
        // The guest does not own the event, so its ending push posts nothing and stores no row.
        push("ending", "Beach party is ending soon");
        assertNull(notifications().getNotification(MubblNotificationManager.EVENT_ENDING_ID));
        assertEquals(0, messages("EndingEvent"));
        // notifications off: the started event still goes to auto-sync and turns it on, but only auto-sync's notification is shown
        Settings.setSendNotifications(false, app);
        Settings.setAutoSyncEnabled(true, app);
        push("started", "Beach party has started");
        assertEquals(Arrays.asList(eventId), Settings.getAutoSyncEvents(app));
        assertTrue(Settings.getAutoSyncIsOn(app));
        // Exactly one notification is shown, and it is auto-sync's.
        assertEquals(1, notifications().size());
        assertNotNull(notifications().getNotification(AutoSyncManager.AUTO_SYNC_NOTIFICATION_ID));
        assertEquals(0, messages("StartEvent"));
    }

    @Test
    public void notificationsOfSeveralEvents() throws Exception {
        createEvent("Beach party");
        String beach = eventId;
        // Both events are made by owner; beach and picnic keep their ids before eventId is
        // switched between them.
        createEvent("Picnic");
        String picnic = eventId;
        push("invitation", "Ann invited you to Picnic");
        eventId = beach;
        push("started", "Beach party has started");

        // each notification opens its own event
        Notification invitation = notifications().getNotification((picnic + "_invitation").hashCode());
        assertEquals(picnic, shadowOf(invitation.contentIntent).getSavedIntent().getStringExtra("eventid"));
        Notification started = notifications().getNotification(MubblNotificationManager.EVENT_START_ID);
        assertEquals(beach, shadowOf(started.contentIntent).getSavedIntent().getStringExtra("eventid"));
        // a second event started: one notification for both, opening the messages
        eventId = picnic;
        // A second started push replaces the one started notification, which then opens
        // MainActivity on its messages instead of a single event.
        push("started", "Picnic has started");
        started = notifications().getNotification(MubblNotificationManager.EVENT_START_ID);
        assertEquals("Events started", started.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(started.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("SHOW_MESSAGES", false));
    }
}
