/*
 * Robolectric tests of the event screen's media work against the fake MubblServer: uploading from
 * camera and gallery, paged media and location lists, the media pager, comments, deleting and
 * sharing. DeviceMedia stands in for the system media store, so camera and gallery results point
 * at real files that takePhoto fills. serverPhoto seeds server-side media with rising creation
 * times, and eventWithPhotos builds a 52-photo event split between the owner and a Twitter user.
 * until polls started services against a condition with a 10 s limit, and hits and pagesAsked read
 * the server's request log so tests can check which calls were made.
 */
package com.dorsator.mubbl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.request.GetMediaCollectionRequest;
import com.dorsator.mubbl.request.GetMediaRequest;
import com.dorsator.mubbl.response.MediaUploadStatus;
import com.dorsator.mubbl.server.MubblServer;
import com.dorsator.mubbl.service.GetMediaCollectionService;
import com.dorsator.mubbl.service.GetMediaService;
import com.dorsator.mubbl.service.MediaUploadService;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.ImageFetcher;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The event screen's media jobs: add a photo, its media list, locations, the media pager,
 * comments, deleting and sharing a photo.
 */
public class MediaJobsTest extends MubblTestCase {

    /** The device's media store as the camera and gallery apps keep it: image rows, each backed by a file. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Row id n maps to files.get(n - 1); files are only named here and are written later by
         * takePhoto.
         */
        final List<File> files = new ArrayList<File>();

        public boolean onCreate() { return true; }

        public Uri insert(Uri uri, ContentValues values) {
            // The name comes from the current size, so the first insert is named IMG_0.jpg and
            // gets row id 1.
            files.add(new File(getContext().getCacheDir(), "IMG_" + files.size() + ".jpg"));
            // The id is the new size, so the second insert returns .../media/2, which file
            // resolves to IMG_1.jpg.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
        }

        /**
         * Always answers with exactly one row for the file behind the uri's id, whatever the
         * selection.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = file(uri);
            // A non-null projection is needed, because both the cursor's columns and the row
            // length come from it.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            // DATA gives the path and DISPLAY_NAME the file name; every other column gets the
            // file's last-modified time.
            for (int i = 0; i < row.length; i++)
                row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? file.getPath()
                        : projection[i].equals(MediaStore.Images.Media.DISPLAY_NAME) ? file.getName() : file.lastModified();
            cursor.addRow(row);
            return cursor;
        }

        /**
         * An id with no inserted row throws IndexOutOfBoundsException.
         */
        File file(Uri uri) { return files.get((int) ContentUris.parseId(uri) - 1); }

        /**
         * Every row reports a JPEG type; delete and update change nothing and report 0 rows.
         */
        public String getType(Uri uri) { return "image/jpeg"; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Set by createEvent; takePhoto and the gallery tests need it in place first.
     */
    DeviceMedia deviceMedia;

    /** Runs an action on the upload's thread when it reports its status. */
    public static class StatusListener {
        final Runnable mAction;

        StatusListener(Runnable action) { mAction = action; }

        /**
         * greenrobot EventBus finds public onEvent methods by reflection, so the subscriber's
         * action runs on whatever thread posts the status.
         */
        public void onEvent(MediaUploadStatus status) { mAction.run(); }
    }

    /** A JPEG of random pixels, size x size. */
    static byte[] jpeg(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Seeding with the size makes equal sizes give identical bytes across runs.
        Random random = new Random(size);
        // Random opaque colors compress poorly, which is why 600x600 at quality 95 ends up larger
        // than one 262144-byte chunk.
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** A photo as a camera takes it (600x600, two 256 KiB chunks), written to the file behind uri. */
    byte[] takePhoto(Uri uri) throws Exception {
        byte[] photo = jpeg(600);
        // Overwrites the file behind the uri's row id, so a later query of that row sees this
        // photo; the bytes are returned for comparison with the upload.
        try (OutputStream out = new FileOutputStream(deviceMedia.file(uri))) {
            out.write(photo);
        }
        return photo;
    }

    /** Signs in and creates an event through PostEventService; returns the server's event id. */
    String createEvent() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the app's media store calls to
        // DeviceMedia, and this must happen before any screen touches the store.
        deviceMedia = Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        signIn("tok-owner");
        PersistentStore.set("FACEBOOK_WRITE_PERMISSION", true, app); // granted before: posting goes to Facebook too
        return postEvent(beachParty("Beach party", -1));
    }

    EventDetailsActivity openEvent(String eventId) throws Exception {
        EventDetailsActivity screen = show(EventDetailsActivity.class,
                new Intent(app, EventDetailsActivity.class).putExtra("eventid", eventId));
        until(() -> text(screen.getWindow().getDecorView(), R.id.eventTitle).length() > 0); // the event is shown
        return screen;
    }

    /** A user of the given network, made on the server as another phone would have. */
    MubblServer.User otherUser(String id, String service) {
        MubblServer.User user = new MubblServer.User();
        user.id = id;
        // Both name fields read Other <id>, which the tests match as the creator name, for example
        // Other t1.
        user.name = user.firstName = "Other " + id;
        user.lastName = "";
        // primary names the user's network, for example twitter, which the tabs split on.
        user.primary = service;
        server.users.put(id, user);
        return user;
    }

    /** A photo the server holds, uploaded by userId (at place, when given); each newer than the last. */
    MubblServer.Media serverPhoto(String id, String eventId, String userId, String place) throws Exception {
        MubblServer.Media item = new MubblServer.Media();
        item.id = id;
        item.eventId = eventId;
        item.userId = userId;
        item.type = "image";
        item.fileType = "jpeg";
        // Chunks of 256 KiB, the same size the upload test sees.
        item.chunkSize = 262144;
        // The age in minutes is 1000 minus the number of media already on the server, so with an
        // empty server p0 is 1000 min old and p1 999 min old, making each later photo newer.
        item.created = DateTime.dateToString(new Date(System.currentTimeMillis() - 60000L * (1000 - server.media.size())));
        // The data is an 8x8 JPEG, and fileSize is taken from the bytes actually written.
        item.data.write(jpeg(8));
        item.fileSize = item.data.size();
        item.complete = true;
        if (place != null) {
            // Photos at the same place in the same event share a locationId, for example
            // eventId-Pier, and all of them sit at 52.5, 13.4.
            item.place = item.content = place;
            item.latitude = 52.5;
            item.longitude = 13.4;
            item.locationId = eventId + "-" + place;
        }
        server.media.put(id, item);
        return item;
    }

    /** Idles the main looper and runs the started services until the condition holds (10 s at most). */
    void until(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Services run before every check, so a condition that already holds returns without
            // sleeping.
            runServices();
            if (condition.getAsBoolean()) return;
            // Unlike settle, this fails the test once the 10 s limit has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    String value(Uri uri, String column, String selection, String... args) {
        try (Cursor c = app.getContentResolver().query(uri, new String[] {column}, selection, args, null)) {
            // Gives the first row's single column as a string, or null when nothing matches; the
            // cursor is closed by try-with-resources.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The address the app's image loader was last asked to load into view (one it can't reach stays pending). */
    static String imageAsked(ImageView view) throws Exception {
        // The image loader keeps requests in a static map keyed by view; it is read by reflection.
        Field pending = ImageFetcher.class.getDeclaredField("sPending");
        pending.setAccessible(true);
        String key = (String) ((Map<?, ?>) pending.get(null)).get(view);
        // Keeps the text before the last '#'. A view missing from the map, or a key without '#',
        // throws.
        return key.substring(0, key.lastIndexOf('#'));
    }

    List<String> hits(String method, String pathPrefix) {
        List<String> found = new ArrayList<String>();
        synchronized (server.requests) {
            // The log is read while holding its lock, and each match is written as path plus
            // status, for example /media/upload/p/0 202.
            for (MubblServer.Hit hit : server.requests)
                if (hit.method.equals(method) && hit.path.startsWith(pathPrefix)) found.add(hit.path + " " + hit.status);
        }
        return found;
    }

    List<String> pagesAsked(String eventId) {
        List<String> found = new ArrayList<String>();
        synchronized (server.requests) {
            // Collects the page parameter of each event-media request in the order sent; a request
            // without one gives the string null.
            for (MubblServer.Hit hit : server.requests)
                if (hit.path.equals("/media/event/" + eventId)) found.add(String.valueOf(hit.params.get("page")));
        }
        return found;
    }

    Location here() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // A fix close to the photos' 52.5, 13.4; the camera upload is expected to carry its
        // latitude.
        here.setLatitude(52.51);
        here.setLongitude(13.41);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    @Test
    public void addPhotoFromCameraAndGallery() throws Exception {
        String eventId = createEvent();
        EventDetailsActivity screen = openEvent(eventId);
        // The last known GPS fix is set after the screen opens but before the photo is taken.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here());

        // the camera: it writes the photo to the media store row the app made
        screen.findViewById(R.id.add_media).performClick();
        // Robolectric does not launch started activities, so AddPhotoActivity is shown by hand
        // with the intent the event screen sent.
        screen.findViewById(R.id.add_photo_camera).performClick();
        Intent addPhoto = shadowOf(screen).getNextStartedActivity();
        AddPhotoActivity add = show(AddPhotoActivity.class, addPhoto);
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The flag is set while the camera is open and must be cleared once its result arrives.
        assertTrue(PersistentStore.get("UPLOADING_PHOTO", false, app));
        // EXTRA_OUTPUT points at a DeviceMedia row that the app itself inserted, so the photo is
        // written where the app will read it.
        byte[] photo = takePhoto((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertTrue(photo.length > 262144 && photo[0] == (byte) 0xff && photo[1] == (byte) 0xd8); // a JPEG of two chunks
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        // Idling lets the posted result handling run and show the preview.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, add.findViewById(R.id.media).getVisibility());
        assertFalse(PersistentStore.get("UPLOADING_PHOTO", true, app));

        add.findViewById(R.id.submit_button).performClick();
        // Runs the upload service the submit started, so its toast and the server state are in
        // place.
        runServices();
        assertEquals("Photo posted.", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // This is the only media item on the server at this point.
        MubblServer.Media item = server.media.values().iterator().next();
        assertTrue(item.complete);
        assertTrue(item.postFacebook);
        assertEquals(52.51, item.latitude, 1e-4);
        assertArrayEquals(photo, item.data.toByteArray());
        // The photo goes as two chunks: chunk 0 is answered 202 and the last chunk 201.
        assertEquals(Arrays.asList("/media/upload/" + item.id + "/0 202", "/media/upload/" + item.id + "/1 201"), hits("POST", "/media/upload"));
        String fileUrl = "http://127.0.0.1:" + MubblServer.PORT + "/media/" + item.id + "/file";
        // After the upload, both the local media row and the event's thumbnail point at the
        // server's file address.
        assertEquals(fileUrl, value(Provider.MEDIA_CONTENT_URI, "photourl", "eventid=?", eventId));
        assertEquals(fileUrl, value(Provider.EVENT_CONTENT_URI, "thumbnailurl", "eventid=?", eventId));
        // Handing the result back to the event screen makes it reload and show the new media
        // count.
        shadowOf(screen).receiveResult(addPhoto, Activity.RESULT_OK, null);
        until(() -> text(screen.getWindow().getDecorView(), R.id.eventMedia).equals("1 Media"));

        // the gallery: the user picks a photo already in the media store
        Uri picked = deviceMedia.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        // The gallery photo is written into a row that was inserted directly, as if it were
        // already on the device.
        photo = takePhoto(picked);
        screen.findViewById(R.id.add_media).performClick();
        screen.findViewById(R.id.add_photo_gallery).performClick();
        addPhoto = shadowOf(screen).getNextStartedActivity();
        add = show(AddPhotoActivity.class, addPhoto);
        Intent gallery = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        add.findViewById(R.id.submit_button).performClick();
        runServices();
        assertEquals("Photo posted.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.media.size());
        assertArrayEquals(photo, new ArrayList<MubblServer.Media>(server.media.values()).get(1).data.toByteArray());
        assertEquals(2, rows(Provider.MEDIA_CONTENT_URI, "eventid=?", eventId));
        shadowOf(screen).receiveResult(addPhoto, Activity.RESULT_OK, null);
        until(() -> text(screen.getWindow().getDecorView(), R.id.eventMedia).equals("2 Media"));
    }

    @Test
    public void addPhotoScreenRecreatedKeepsThePickedPhoto() throws Exception {
        String eventId = createEvent();
        Uri picked = deviceMedia.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        byte[] photo = takePhoto(picked);
        // A controller is used instead of show so that the activity can be recreated halfway
        // through.
        ActivityController<AddPhotoActivity> add = Robolectric.buildActivity(AddPhotoActivity.class,
                new Intent(app, AddPhotoActivity.class).putExtra("eventid", eventId)).setup();
        // The first started intent is the picker; returning the picked uri fills the screen before
        // it is recreated.
        shadowOf(add.get()).receiveResult(shadowOf(add.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        add.recreate(); // e.g. the system recreates the screen
        assertEquals(View.VISIBLE, add.get().findViewById(R.id.media).getVisibility());
        add.get().findViewById(R.id.submit_button).performClick();
        runServices();
        assertEquals("Photo posted.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(photo, server.media.values().iterator().next().data.toByteArray());
        // Takes the controller's last instance through the rest of its lifecycle.
        add.pause().stop().destroy();
    }

    @Test
    public void uploadLostConnectionOrCancelled() throws Exception {
        String eventId = createEvent();
        Uri picked = deviceMedia.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        takePhoto(picked);
        AddPhotoActivity add = show(AddPhotoActivity.class,
                new Intent(app, AddPhotoActivity.class).putExtra("eventid", eventId));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));

        // the connection drops once the upload is made (at its first status): no chunk is sent, the user is told
        final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the connection can be restored for the second half of the test.
        android.net.NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // Clearing the active network at the first status means the upload's later checks find no
        // connection.
        Object dropper = new StatusListener(() -> shadowOf(connectivity).setActiveNetworkInfo(null));
        EventBus.getDefault().register(dropper);
        add.findViewById(R.id.submit_button).performClick();
        runServices();
        // Unregistering stops later uploads in this test from dropping the connection again.
        EventBus.getDefault().unregister(dropper);
        // Only the media record was created; no chunk was sent and no local media row was written.
        assertEquals(1, hits("POST", "/media").size());
        assertTrue(hits("POST", "/media/upload").isEmpty());
        assertTrue(ShadowToast.showedToast("Lost internet connection.  Please try again when your connection is restored."));
        assertTrue(add.findViewById(R.id.submit_button).isEnabled());
        assertEquals(0, rows(Provider.MEDIA_CONTENT_URI, null));

        // connected again; the upload runs on the service's own thread and its progress dialog is dismissed
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // After this submit the upload service is only started, not run, so the test can run it by
        // hand below.
        add.findViewById(R.id.submit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started service intent is taken from the queue so runServices will not also run it.
        final Intent upload = shadowOf(app).getNextStartedService();
        final CountDownLatch dismissed = new CountDownLatch(1);
        // Blocks the upload thread at each status until the dialog has been dismissed, or for 5 s
        // at most; after countDown it no longer waits.
        Object user = new StatusListener(() -> {
            try {
                dismissed.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        EventBus.getDefault().register(user);
        // A service instance is made without starting it, and onHandleIntent is called on a
        // separate thread.
        final MediaUploadService service = Robolectric.buildService(MediaUploadService.class, upload).create().get();
        // onHandleIntent is declared in ProgressService, so reflection has to look it up there and
        // make it accessible.
        final Method handle = com.dorsator.mubbl.service.progress.ProgressService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Thread thread = new Thread(() -> {
            try {
                handle.invoke(service, upload);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        // Waits until the upload's progress dialog is showing on the main looper.
        until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // Dismissing the dialog while the upload is paused is expected to cancel it: no chunk, an
        // incomplete server item, and no local row.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Released only after the dismissal has been handled, so the upload resumes and sees the
        // cancellation.
        dismissed.countDown();
        // Waits up to 5 s for the upload thread, then idles to run whatever it posted to the main
        // looper.
        thread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hits("POST", "/media/upload").isEmpty());
        assertFalse(server.media.values().iterator().next().complete);
        assertEquals(0, rows(Provider.MEDIA_CONTENT_URI, null));
        assertTrue(add.findViewById(R.id.submit_button).isEnabled());
        assertFalse(add.isFinishing());
    }

    /** The list on screen (the media or locations list), once its adapter holds count rows. */
    ListView listOf(Activity screen, int count) throws Exception {
        until(() -> {
            ListView list = (ListView) screen.findViewById(android.R.id.list);
            if (list != null && list.getCount() > 0) list.setSelection(list.getCount() - 1); // scrolls down: more pages load
            // The count must match exactly; a list that grows past it keeps the loop polling until
            // it times out.
            return list != null && list.getCount() == count;
        });
        return (ListView) screen.findViewById(android.R.id.list);
    }

    static String rowText(ListView list, int position, int id) {
        // A fresh row view is built from the adapter, so rows off screen can be read too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The event with 52 photos, every other one by a Twitter user, the first three at the pier. */
    String eventWithPhotos() throws Exception {
        String eventId = createEvent();
        String me = server.events.get(eventId).owner;
        otherUser("t1", "twitter");
        // Even indexes belong to the owner and odd ones to t1, 26 each. p0 to p2 are at Pier and
        // p3 and p4 at Gate, so the newest photo, p51, is t1's and the oldest, p0, is the owner's.
        for (int i = 0; i < 52; i++) serverPhoto("p" + i, eventId, i % 2 == 0 ? me : "t1", i < 3 ? "Pier" : i < 5 ? "Gate" : null);
        return eventId;
    }

    @Test
    public void browseMediaListTabsAndPaging() throws Exception {
        String eventId = eventWithPhotos();
        EventDetailsActivity screen = openEvent(eventId);
        assertEquals("52 Media", text(screen.getWindow().getDecorView(), R.id.eventMedia));
        screen.findViewById(R.id.eventMedia).performClick();
        // Loading all 52 rows takes more than one request; the first two requests ask for pages 1
        // and 2.
        ListView list = listOf(screen, 52);
        // The list is newest first, so p51 (t1) is row 0 and p0, shown under the owner's name, is
        // row 51.
        assertEquals(Arrays.asList("1", "2"), pagesAsked(eventId).subList(0, 2));
        assertEquals("Other t1", rowText(list, 0, R.id.creator_name)); // newest first
        assertEquals("Facebook user 1", rowText(list, 51, R.id.creator_name));
        assertEquals(52, rows(Provider.MEDIA_CONTENT_URI, "eventid=?", eventId));

        com.actionbarsherlock.app.ActionBar bar = screen.getSupportActionBar();
        // Three tabs: index 0 shows all media, index 1 the owner's 26 photos, index 2 t1's 26.
        assertEquals(3, bar.getTabCount());
        bar.selectTab(bar.getTabAt(2));
        list = listOf(screen, 26);
        for (int i = 0; i < 26; i++) assertEquals("Other t1", rowText(list, i, R.id.creator_name));
        bar.selectTab(bar.getTabAt(1));
        // the Twitter tab's list also has 26 rows: wait until this tab's list stands in its place
        until(() -> {
            // Waits until the first row shows the owner's name, so the old tab's list is no longer
            // the one being read.
            ListView shown = (ListView) screen.findViewById(android.R.id.list);
            return shown.getCount() > 0 && rowText(shown, 0, R.id.creator_name).equals("Facebook user 1");
        });
        list = listOf(screen, 26);
        for (int i = 0; i < 26; i++) assertEquals("Facebook user 1", rowText(list, i, R.id.creator_name));
        bar.selectTab(bar.getTabAt(0));
        // The all-media tab holds all 52 rows again.
        listOf(screen, 52);
    }

    @Test
    public void browseLocationsAndTheirMedia() throws Exception {
        String eventId = eventWithPhotos();
        EventDetailsActivity screen = openEvent(eventId);
        // Only Pier and Gate have a place, so the event counts two locations.
        assertEquals("2 Locations", text(screen.getWindow().getDecorView(), R.id.eventLocations));
        screen.findViewById(R.id.eventLocations).performClick();
        ListView list = listOf(screen, 2);
        // The order of locations is not fixed, so the Pier row is found by its name.
        int pier = rowText(list, 0, R.id.name).equals("Pier") ? 0 : 1;
        assertEquals("Pier", rowText(list, pier, R.id.name));
        assertEquals("+2", rowText(list, pier, R.id.media_count)); // the map shows one, and two more
        assertEquals("Gate", rowText(list, 1 - pier, R.id.name));
        // Gate has two photos, so one is on the map and +1 is shown.
        assertEquals("+1", rowText(list, 1 - pier, R.id.media_count));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a locale that writes decimals with a comma
        String map = imageAsked((ImageView) list.getAdapter().getView(pier, null, list).findViewById(R.id.map));
        Locale.setDefault(locale);
        // The center is written with dots and six decimals even under a comma locale, for example
        // 52.500000,13.400000.
        assertEquals("52.500000,13.400000", Uri.parse(map).getQueryParameter("center"));
        assertEquals(2, rows(Provider.LOCATION_CONTENT_URI, "eventid=?", eventId));
        // Selecting the row lays it out, so its child view can be found by its offset from the
        // first visible position.
        list.setSelection(pier);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(pier - list.getFirstVisiblePosition()), pier, list.getItemIdAtPosition(pier));
        // Pier has p0, p1 and p2, so three rows are listed.
        list = listOf(screen, 3);
        // Each row is read through the Media model from the cursor, and its location id must be
        // the Pier one.
        for (int i = 0; i < 3; i++) assertEquals(eventId + "-Pier", new com.dorsator.mubbl.model.Media((Cursor) list.getItemAtPosition(i)).getLocationID());

        // a location found in the search opens its media on a screen of its own
        MediaLocationListActivity location = show(MediaLocationListActivity.class,
                new Intent(app, MediaLocationListActivity.class).putExtra("event_id", eventId).putExtra("event_title", "Beach party")
                        .putExtra("event_hashtag", "beach").putExtra("location_id", eventId + "-Gate").putExtra("location_address", "Gate"));
        // Gate has p3 (t1) and p4 (owner); p4 is newer, so the owner's name comes first.
        list = listOf(location, 2);
        assertEquals("Facebook user 1", rowText(list, 0, R.id.creator_name));
        assertEquals("Other t1", rowText(list, 1, R.id.creator_name));
    }

    @Test
    public void viewMediaInPager() throws Exception {
        String eventId = eventWithPhotos();
        EventDetailsActivity screen = openEvent(eventId);
        screen.findViewById(R.id.eventMedia).performClick();
        ListView list = listOf(screen, 52);
        // Tapping row 0, the newest photo p51, opens the pager on it.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        until(() -> screen.findViewById(R.id.pager) != null && ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount() >= 52);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        View root = screen.getWindow().getDecorView();
        assertEquals("Beach party media", text(root, R.id.event_name));
        // Pages are tagged with their media id, so they can be found without knowing their
        // position.
        View page = pager.findViewWithTag("p51");
        assertEquals("Other t1", text(page, R.id.creator_name));
        // Only the current page shows its details; after swiping to p50, p51's details are
        // invisible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.details_layout).getVisibility());

        pager.setCurrentItem(1); // swipe
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pager.findViewWithTag("p50").findViewById(R.id.details_layout).getVisibility());
        assertEquals(View.INVISIBLE, pager.findViewWithTag("p51").findViewById(R.id.details_layout).getVisibility());
        int asked = pagesAsked(eventId).size();
        // Reaching the last page makes one more page request, and the count stays at 52 because
        // the server has no more.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1); // to the end: the pager asks for more
        until(() -> pager.getAdapter().getCount() == 52);
        assertEquals(asked + 1, pagesAsked(eventId).size());

        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the photo on p51 opens PhotoActivity, which has to set a drawable on its image
        // view.
        pager.findViewWithTag("p51").findViewById(R.id.media_photo).performClick();
        Intent full = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), full.getComponent().getClassName());
        PhotoActivity photo = show(PhotoActivity.class, full);
        until(() -> ((ImageView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0)).getDrawable() != null);

        // from the activity feed: one media item on a screen of its own; its event name leads to the event
        MediaPagerActivity single = show(MediaPagerActivity.class, new Intent(app, MediaPagerActivity.class)
                .putExtra("eventid", eventId).putExtra("title", "Beach party").putExtra("hashtag", "beach")
                .putExtra("eventownerid", server.events.get(eventId).owner).putExtra("modelsns", "twitter").putExtra("mediaid", "p7"));
        // Opened with a single media id, the pager holds just that item, fetched with GET
        // /media/p7.
        until(() -> single.findViewById(R.id.pager) != null && ((ViewPager) single.findViewById(R.id.pager)).getAdapter().getCount() == 1);
        assertTrue(hits("GET", "/media/p7").contains("/media/p7 200"));
        // The event name leads back to EventDetailsActivity for the same event id.
        single.findViewById(R.id.event_name).performClick();
        Intent event = shadowOf(single).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(eventId, event.getStringExtra("eventid"));
    }

    @Test
    public void oneMediaItemFetchedLeavesTheMediaOfOtherEvents() throws Exception {
        String eventId = createEvent();
        String me = server.events.get(eventId).owner;
        serverPhoto("p0", eventId, me, null);
        // Creates a second event with its own photo q0 next to p0 of the first.
        String other = postEvent(beachParty("Picnic", 24));
        serverPhoto("q0", other, me, null);
        // Both services run in turn: the first event's page 1, then the single item q0.
        run(GetMediaCollectionService.class, new GetMediaCollectionRequest(eventId, 1));
        run(GetMediaService.class, new GetMediaRequest("q0"));
        // Fetching q0 must leave p0's row alone, so each event keeps one row.
        assertEquals(1, rows(Provider.MEDIA_CONTENT_URI, "eventid=?", eventId));
        assertEquals(1, rows(Provider.MEDIA_CONTENT_URI, "eventid=?", other));
    }

    /** Opens the event's media list, then the pager at its first (newest) row. */
    ViewPager openPager(EventDetailsActivity screen, int count) throws Exception {
        screen.findViewById(R.id.eventMedia).performClick();
        ListView list = listOf(screen, count);
        // Selecting and idling lays out row 0 as child 0 before it is clicked.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping row 0 opens the pager at the newest photo.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        until(() -> screen.findViewById(R.id.pager) != null && ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount() >= count);
        return (ViewPager) screen.findViewById(R.id.pager);
    }

    @Test
    public void readAndPostComments() throws Exception {
        String eventId = createEvent();
        otherUser("t1", "twitter");
        serverPhoto("p0", eventId, server.events.get(eventId).owner, null);
        MubblServer.Media item = serverPhoto("p1", eventId, "t1", null);
        // Comment ci is 10 - i minutes old, so c6 is the newest and c0 the oldest. Map.of is
        // copied into a mutable map because the comment list is changed later.
        for (int i = 0; i < 7; i++)
            item.comments.add(new java.util.LinkedHashMap<String, Object>(java.util.Map.of("media_id", "p1", "comment_id", "c" + i,
                    "content", "comment " + i, "creator_name", "Other t1", "created", DateTime.dateToString(new Date(System.currentTimeMillis() - 60000L * (10 - i))), "user_id", "t1")));
        // p0 and p1 give two list rows; p1, being newer, opens first in the pager.
        EventDetailsActivity screen = openEvent(eventId);
        ViewPager pager = openPager(screen, 2);
        View page = pager.findViewWithTag("p1");
        // The comment count on the page comes from the seven seeded comments.
        assertEquals("7", text(page, R.id.comment_count));

        page.findViewById(R.id.comments).performClick();
        ListView comments = listOf(screen, 7); // the first page holds 5: scrolling down loads the rest
        // More than one comments request shows that the list was paged.
        assertTrue(hits("GET", "/media/p1/comments").size() >= 2);
        // Newest first: comment 6 is at the top and comment 0 at the bottom.
        assertEquals("comment 6", rowText(comments, 0, R.id.comment)); // newest first
        assertEquals("comment 0", rowText(comments, 6, R.id.comment));
        assertEquals(7, rows(Provider.MEDIACOMMENT_CONTENT_URI, "mediaid=?", "p1"));

        ((TextView) page.findViewById(R.id.comment_text)).setText("Nice shot");
        // The service is run so the post reaches the server before the checks.
        page.findViewById(R.id.post_comment).performClick();
        runServices();
        // The server now has eight comments, the page count reads 8 and the input field is
        // cleared.
        assertEquals(8, item.comments.size());
        assertEquals("Nice shot", item.comments.get(7).get("content"));
        assertEquals("8", text(page, R.id.comment_count));
        assertEquals("", text(page, R.id.comment_text));
        // The open comments list must reload and show the new comment at the top.
        until(() -> rowText(comments, 0, R.id.comment).equals("Nice shot"));
        assertEquals(8, rows(Provider.MEDIACOMMENT_CONTENT_URI, "mediaid=?", "p1"));
        // The local media row's comment count is updated to 8 as well.
        assertEquals("8", value(Provider.MEDIA_CONTENT_URI, "numcomments", "mediaid=?", "p1"));
    }

    @Test
    public void deletePhotoAsOwnerOrCreator() throws Exception {
        String eventId = createEvent();
        String me = server.events.get(eventId).owner;
        otherUser("t1", "twitter");
        serverPhoto("p0", eventId, me, null);
        serverPhoto("p1", eventId, "t1", "Pier");
        EventDetailsActivity screen = openEvent(eventId);
        // Opening the locations list first stores Pier's row locally, so its removal can be
        // checked afterwards.
        screen.findViewById(R.id.eventLocations).performClick(); // the locations are known
        listOf(screen, 1);
        // Pops the locations list to return to the event screen before the pager is opened.
        screen.getSupportFragmentManager().popBackStackImmediate();
        ViewPager pager = openPager(screen, 2);

        // the event's owner may delete another's photo
        View page = pager.findViewWithTag("p1");
        // As the event's owner, the user sees Delete on t1's photo.
        assertEquals(View.VISIBLE, page.findViewById(R.id.delete).getVisibility());
        page.findViewById(R.id.delete).performClick();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_image_message), shadowOf(confirm).getMessage().toString());
        // Confirms the dialog that asks before the photo is deleted.
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        assertEquals("Media deleted.", ShadowToast.getTextOfLatestToast());
        assertFalse(server.media.containsKey("p1"));
        assertEquals(0, rows(Provider.MEDIA_CONTENT_URI, "mediaid=?", "p1"));
        // p1 was Pier's only photo, so Pier's row goes too, leaving one media item and zero
        // locations.
        assertEquals(0, rows(Provider.LOCATION_CONTENT_URI, "eventid=?", eventId));
        assertEquals("1", value(Provider.EVENT_CONTENT_URI, "nummedia", "eventid=?", eventId));
        assertEquals("0", value(Provider.EVENT_CONTENT_URI, "numlocations", "eventid=?", eventId));
        // The open pager drops the deleted page.
        until(() -> pager.getAdapter().getCount() == 1);

        // in another's event, only my own photo can be deleted
        MubblServer.Event other = new MubblServer.Event();
        // A public event owned by t1 that starts now and ends in an hour.
        other.id = "e2";
        other.title = "Gig";
        other.owner = "t1";
        other.access = "public";
        other.hashtag = "gig";
        other.start = DateTime.dateToString(new Date());
        other.end = DateTime.dateToString(new Date(System.currentTimeMillis() + 3600000));
        other.participants.add("t1");
        server.events.put("e2", other);
        // q0 (the user's) is older than q1 (t1's), so q1 is row 0.
        serverPhoto("q0", "e2", me, null);
        serverPhoto("q1", "e2", "t1", null);
        EventDetailsActivity gig = openEvent("e2");
        gig.findViewById(R.id.eventMedia).performClick();
        ListView list = listOf(gig, 2);
        // Outside their own event, the user sees Delete only on their own photo.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.delete).getVisibility()); // q1
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.delete).getVisibility()); // q0
    }

    @Test
    public void thePagerEmptiedByADeleteStillRefreshes() throws Exception {
        String eventId = createEvent();
        serverPhoto("p0", eventId, server.events.get(eventId).owner, null);
        EventDetailsActivity screen = openEvent(eventId);
        ViewPager pager = openPager(screen, 1);
        // Deleting the only photo empties the pager.
        pager.findViewWithTag("p0").findViewById(R.id.delete).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> pager.getAdapter().getCount() == 0);
        int asked = pagesAsked(eventId).size();
        // Update must still ask the server for media even though the pager is empty.
        shadowOf(screen).clickMenuItem(R.id.update);
        until(() -> pagesAsked(eventId).size() > asked);
    }

    @Test
    public void shareMediaItem() throws Exception {
        String eventId = createEvent();
        serverPhoto("p0", eventId, server.events.get(eventId).owner, null);
        // Registers three share targets for text/plain send intents; the loop variable hides the
        // app field, hence this.app.
        for (String app : new String[] {"com.example.mail", "com.android.bluetooth", "com.example.chat"}) {
            android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(this.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        EventDetailsActivity screen = openEvent(eventId);
        openPager(screen, 1);
        // Sharing from the pager opens a chooser with its own title.
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share mubbl Media", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        android.os.Parcelable[] more = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // The chooser's main intent targets mail and its one extra intent targets chat; the
        // Bluetooth target is not offered.
        assertEquals("com.example.mail", first.getPackage());
        assertEquals(1, more.length);
        assertEquals("com.example.chat", ((Intent) more[0]).getPackage());
        // The share text holds p0's share address on the fake server.
        assertTrue(first.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:" + MubblServer.PORT + "/media/share/p0"));
    }
}
