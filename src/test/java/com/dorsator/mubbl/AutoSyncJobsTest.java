/*
 * Tests auto-sync, which queues photos taken during a running event for later upload.
 * MediaStoreProvider, registered under the "media" authority, plays the device's photo store:
 * takePhoto writes a JPEG and inserts its row, which notifies observers, while queue writes rows
 * straight into the queue table. Tests sign in and create events with createEvent, switch
 * auto-sync on through Settings, and call runServices. They then wait for background work with
 * joinObserverThreads or waitFor before reading the autosyncphoto and notification tables through
 * count and queued. Any test that takes photos registers the provider before it does.
 */
package com.dorsator.mubbl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsator.mubbl.autosync.AutoSyncManager;
import com.dorsator.mubbl.autosync.AutoSyncObserver;
import com.dorsator.mubbl.autosync.AutoSyncService;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.receivers.EventStartedReceiver;
import com.dorsator.mubbl.request.UpdateAutoSyncEventsRequest;
import com.dorsator.mubbl.server.MubblServer;
import com.dorsator.mubbl.service.UpdateAutoSyncEventsService;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

public class AutoSyncJobsTest extends MubblTestCase {

    /** The device's photo store: MediaStore's "media" provider, which Robolectric lacks, holding the images a test takes. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * An in-memory database, since create is given no path, so its rows live only as long as
         * this provider instance.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, datetaken INTEGER, _data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI other than the images collection is treated as one photo, and the caller's
            // selection is replaced by its id. For example, the collection URI followed by "/3"
            // queries with "_id=3".
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                selection = "_id=" + uri.getLastPathSegment();
            }
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the collection URI to form the photo's own URI. The
            // change is announced on the collection URI, so observers of all images are notified.
            Uri photo = uri.buildUpon().appendPath(Long.toString(db.insert("images", null, values))).build();
            getContext().getContentResolver().notifyChange(uri, null);
            return photo;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes only the row named by the URI's last segment, ignoring any selection. It
            // notifies on the collection URI, just as insert does.
            int deleted = db.delete("images", "_id=" + uri.getLastPathSegment(), null);
            getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            return deleted;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /**
     * The event the current test works on. queue stamps each row it writes with this id.
     */
    String eventId;

    /** Signs in and creates an event through PostEventService, starting hoursFromNow and lasting two hours. */
    String createEvent(String title, int hoursFromNow) throws Exception {
        // Only the first call in a test signs in. Later calls find the stored id, so all of a
        // test's events share one owner.
        if (PersistentStore.get("USER_MUBBL_ID", (String) null, app) == null) {
            signIn("tok-owner");
        }
        return postEvent(beachParty(title, hoursFromNow));
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A photo taken now by the device's camera: a JPEG file and its MediaStore row. */
    Uri takePhoto() throws Exception {
        // A real 640x480 JPEG is written so uploads have bytes to read. Its DATE_TAKEN is set one
        // millisecond after the current time.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() + 1);
        Uri photo = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Tells the shadow resolver how to open this URI: each open gets a new stream over the
        // temp file. The checked IOException is wrapped because the supplier lambda cannot throw
        // it.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        return photo;
    }

    int count(Uri table, String selection, String... args) {
        // The cursor is closed by try-with-resources. A null selection counts every row.
        try (Cursor c = app.getContentResolver().query(table, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void inProgressEventsListForAutoSync() throws Exception {
        // Creates three events, each lasting two hours: one that ended (started 26 h ago), one
        // running (started 1 h ago) and one tomorrow. The list starts with only the ended one, and
        // the update must replace it with just the running one.
        String past = createEvent("Yesterday", -26);
        String running = createEvent("Beach party", -1);
        createEvent("Tomorrow", 24);
        Settings.setAutoSyncEvents(new ArrayList<String>(Arrays.asList(past)), app);
        Settings.setAutoSyncEnabled(true, app);

        app.startService(new Intent(app, UpdateAutoSyncEventsService.class).putExtra("com.dorsator.mubbl.EXTRA_REQUEST",
                new UpdateAutoSyncEventsRequest(PersistentStore.get("USER_MUBBL_ID", "", app))));
        runServices();

        assertEquals(Arrays.asList(running), Settings.getAutoSyncEvents(app));
        assertTrue(Settings.getAutoSyncIsOn(app));
        assertNotNull(notifications().getNotification(AutoSyncManager.AUTO_SYNC_NOTIFICATION_ID));
        // The update's last server call must be GET /events with limit 1000.
        MubblServer.Hit hit = server.requests.get(server.requests.size() - 1);
        assertEquals("GET /events", hit.method + " " + hit.path);
        assertEquals("1000", hit.params.get("limit"));
    }

    @Test
    public void autoSyncOnFromSettingsAndOffFromTheNotification() throws Exception {
        eventId = createEvent("Beach party", -1);
        Settings.addAddEventToAutoSync(eventId, app);
        UserSettingsActivity screen = show(UserSettingsActivity.class, null);
        // Settles the looper and services so the screen has finished loading before the switch is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        runServices();

        ((CompoundButton) screen.findViewById(R.id.autosyncSwitch)).performClick();
        assertTrue(Settings.getAutoSyncEnabled(app));
        Notification n = notifications().getNotification(AutoSyncManager.AUTO_SYNC_NOTIFICATION_ID);
        assertEquals("Auto sync is on", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Turning auto-sync on posts an ongoing notification and starts AutoSyncService.
        assertEquals(AutoSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        assertEquals("Turn off auto sync", n.actions[0].title.toString());
        // Sending the action's PendingIntent and idling the looper runs the off path: both flags
        // cleared, notification cancelled, service stopped.
        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Settings.getAutoSyncEnabled(app));
        assertFalse(Settings.getAutoSyncIsOn(app));
        assertNull(notifications().getNotification(AutoSyncManager.AUTO_SYNC_NOTIFICATION_ID));
        assertEquals(AutoSyncService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void photoTakenDuringAnEventIsQueued() throws Exception {
        // The photo store is registered before any event or photo exists.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        eventId = createEvent("Beach party", -1);
        Settings.addAddEventToAutoSync(eventId, app);
        Settings.setAutoSyncEnabled(true, app);
        runServices();

        Uri photo = takePhoto();
        // The per-event notification is looked up under the hashCode of the event id followed by
        // "_auto_sync".
        int id = (eventId + "_auto_sync").hashCode();
        // The notification and message are written by threads the observer starts, so they are
        // joined before anything is checked.
        joinObserverThreads();

        try (Cursor c = app.getContentResolver().query(Provider.AUTOSYNCPHOTO_CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(photo.toString(), c.getString(c.getColumnIndex("uri")));
            assertEquals(eventId, c.getString(c.getColumnIndex("eventid")));
            assertEquals("Beach party", c.getString(c.getColumnIndex("eventtitle")));
            assertEquals(1, c.getCount());
        }
        Notification n = notifications().getNotification(id);
        assertEquals("A photo was taken.", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AutoSyncPhotoListActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Exactly one AutoSyncMediaReady row means one in-app message for the queued photo.
        assertEquals(1, count(Provider.NOTIFICATION_CONTENT_URI, "action=?", "AutoSyncMediaReady"));

        // a second event starts while auto-sync is on: the next photo is still queued once
        app.sendBroadcast(new Intent(app, EventStartedReceiver.class).putExtra("eventid", createEvent("Picnic", -1)));
        runServices();
        takePhoto();
        joinObserverThreads();
        assertEquals(2, count(Provider.AUTOSYNCPHOTO_CONTENT_URI, null));
        assertEquals("2 photos were taken.", notifications().getNotification(id).extras.getString(Notification.EXTRA_TITLE));
    }

    /** Waits (3 s at most each) for the threads AutoSyncObserver starts to update the notification and message 1 s after a change. */
    static void joinObserverThreads() throws Exception {
        // The class-name prefix matches AutoSyncObserver itself and any nested or anonymous class
        // inside it. join(3000) returns after 3 s even if a thread still runs, so a stuck thread
        // cannot hang the test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(AutoSyncObserver.class.getName())) {
                thread.join(3000);
            }
        }
    }

    /** Idles the main looper until the condition holds (the list's loader runs on a background thread), 5 s at most. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Each round sleeps 50 ms for the background thread, then advances the main looper 100 ms
        // so posted results are delivered. After 50 rounds it returns without failing, so callers
        // assert the condition again afterwards.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A photo queued by auto-sync, as AutoSyncObserver writes it. */
    void queue(Uri photo, String title) {
        ContentValues values = new ContentValues();
        values.put("uri", photo.toString());
        // The time is written in DateTime's string form.
        values.put("time", DateTime.dateToString(new Date()));
        values.put("eventid", eventId);
        values.put("eventtitle", title);
        app.getContentResolver().insert(Provider.AUTOSYNCPHOTO_CONTENT_URI, values);
    }

    @Test
    public void reviewUploadAndDeleteQueuedPhotos() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        eventId = createEvent("Beach party", -1);
        PersistentStore.set("FACEBOOK_WRITE_PERMISSION", true, app);
        queue(takePhoto(), "Beach party");
        queue(takePhoto(), "Beach party");
        ContentValues message = new ContentValues();
        message.put("action", "AutoSyncMediaReady");
        // The message's data1 holds the event id's hashCode as a string. The upload must remove
        // this row, and the wait below checks that.
        message.put("data1", Integer.toString(eventId.hashCode()));
        app.getContentResolver().insert(Provider.NOTIFICATION_CONTENT_URI, message);

        // Built with an ActivityController so the test can pause, stop and destroy the screen when
        // it ends.
        ActivityController<AutoSyncPhotoListActivity> controller = Robolectric.buildActivity(AutoSyncPhotoListActivity.class).setup();
        AutoSyncPhotoListActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The list loads on a background thread, so this polls until both queued photos show.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Beach party", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // Deleting a row removes it from the queue table, and the list reloads down to one item.
        row.findViewById(R.id.delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, count(Provider.AUTOSYNCPHOTO_CONTENT_URI, null));

        TextView upload = (TextView) screen.findViewById(R.id.upload_button);
        upload.performClick();
        // While the upload runs the button offers to cancel it, and it returns to "Upload now"
        // afterwards.
        assertEquals("Cancel upload", upload.getText().toString());
        runServices();
        waitFor(() -> count(Provider.NOTIFICATION_CONTENT_URI, "action=?", "AutoSyncMediaReady") == 0);

        assertEquals(0, count(Provider.AUTOSYNCPHOTO_CONTENT_URI, null));
        assertEquals("Upload now", upload.getText().toString());
        assertEquals(0, count(Provider.NOTIFICATION_CONTENT_URI, "action=?", "AutoSyncMediaReady"));
        // Only one photo was left after the delete, so exactly one media item reaches the server,
        // complete and tied to the event.
        assertEquals(1, server.media.size());
        MubblServer.Media media = server.media.values().iterator().next();
        assertTrue(media.complete);
        assertEquals(eventId, media.eventId);
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedUploadKeepsThePhotoQueued() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        eventId = createEvent("Beach party", -1);
        PersistentStore.set("FACEBOOK_WRITE_PERMISSION", true, app);
        queue(takePhoto(), "Beach party");
        AutoSyncPhotoListActivity screen = show(AutoSyncPhotoListActivity.class, null);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // the connection drops once the upload is made: it fails
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        // The listener registered on the EventBus runs the action that removes the active network.
        de.greenrobot.event.EventBus.getDefault().register(new MediaJobsTest.StatusListener(() -> shadowOf(connectivity).setActiveNetworkInfo(null)));
        TextView upload = (TextView) screen.findViewById(R.id.upload_button);
        upload.performClick();
        runServices();
        waitFor(() -> upload.getText().toString().equals("Upload now"));
        assertEquals("Upload now", upload.getText().toString());
        assertEquals(1, count(Provider.AUTOSYNCPHOTO_CONTENT_URI, null));
    }

    List<String> queued() {
        List<String> uris = new ArrayList<String>();
        // Reads only the uri column, in the provider's default order.
        try (Cursor c = app.getContentResolver().query(Provider.AUTOSYNCPHOTO_CONTENT_URI, new String[] {"uri"}, null, null, null)) {
            while (c.moveToNext()) uris.add(c.getString(0));
        }
        return uris;
    }

    @Test
    public void captureRules() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        eventId = createEvent("Beach party", -1);
        Settings.addAddEventToAutoSync(eventId, app);
        Settings.setAutoSyncEnabled(true, app);
        runServices();
        // No wait is needed: the photo is already queued when the insert returns.
        Uri first = takePhoto();
        assertEquals(Arrays.asList(first.toString()), queued());

        // nothing is captured while a photo uploads
        PersistentStore.set("UPLOADING_PHOTO", true, app);
        Uri second = takePhoto();
        assertEquals(Arrays.asList(first.toString()), queued());

        // the next change picks up what was missed, and drops photos no longer on the device
        PersistentStore.set("UPLOADING_PHOTO", false, app);
        // The delete notifies the collection URI, and that change triggers the rescan.
        app.getContentResolver().delete(first, null, null);
        assertEquals(Arrays.asList(second.toString()), queued());
        // Lets the observer's threads finish so they do not run on into the next test.
        joinObserverThreads();
    }

    @Test
    public void photoTakenInTheFirstHourOfAnEventOutOfSummerTimeIsQueued() throws Exception {
        // the device's zone is at UTC now and keeps summer time from the first of the month after next
        TimeZone device = TimeZone.getDefault();
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // A zone at offset 0 whose summer time starts on day 1 of the month two ahead and ends on
        // day 1 four months ahead, both at midnight, so the current moment is in standard time.
        // For example, in March (month 2) summer time runs from May 1 to July 1. The modulo wraps
        // the months: in November (10) it starts in January (0).
        TimeZone.setDefault(new SimpleTimeZone(0, "Device", (month + 2) % 12, 1, 0, 0, (month + 4) % 12, 1, 0, 0));
        try {
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            // The event starts now, so the photo falls within its first hour.
            eventId = createEvent("Beach party", 0);
            Settings.addAddEventToAutoSync(eventId, app);
            Settings.setAutoSyncEnabled(true, app);
            runServices();
            Uri photo = takePhoto();
            assertEquals(Arrays.asList(photo.toString()), queued());
            joinObserverThreads();
        } finally {
            // Restored in finally so a failing assertion cannot leave the test zone in place for
            // later tests.
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void autoSyncEventsRules() throws Exception {
        createEvent("Tomorrow", 24);
        Settings.setAutoSyncEnabled(true, app);
        // The list starts with one id that belongs to none of the user's running events.
        Settings.setAutoSyncEvents(new ArrayList<String>(Arrays.asList("7")), app);
        Intent update = new Intent(app, UpdateAutoSyncEventsService.class).putExtra("com.dorsator.mubbl.EXTRA_REQUEST",
                new UpdateAutoSyncEventsRequest(PersistentStore.get("USER_MUBBL_ID", "", app)));

        // no event of the user's is running: the list is emptied, auto-sync stays off
        app.startService(update);
        runServices();
        // The update replaces the stored list with the user's running events, and here there are
        // none.
        assertEquals(new ArrayList<String>(), Settings.getAutoSyncEvents(app));
        assertFalse(Settings.getAutoSyncIsOn(app));

        // the server refuses: the existing list decides
        Settings.setAutoSyncEvents(new ArrayList<String>(Arrays.asList("7")), app);
        // With an expired token the server answers 401. The update then keeps the stored list,
        // which is not empty, so auto-sync is on.
        PersistentStore.set("ACCESS_TOKEN", "expired", app);
        app.startService(update);
        runServices();
        assertEquals(401, server.requests.get(server.requests.size() - 1).status);
        assertTrue(Settings.getAutoSyncIsOn(app));
    }
}
