package com.dorsator.mubbl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.request.PostEventRequest;
import com.dorsator.mubbl.request.PostTokenRequest;
import com.dorsator.mubbl.server.MubblServer;
import com.dorsator.mubbl.service.PostEventService;
import com.dorsator.mubbl.service.PostTokenService;
import com.dorsator.mubbl.util.DateTime;
import com.facebook.Session;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Base of the app's tests: the replacement server runs on the address the app's settings name,
 * and the services the app starts are run as Android would run them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MubblTestCase {
    /** Every table of the app's provider. */
    protected static final Uri[] TABLES = { Provider.EVENT_CONTENT_URI, Provider.MEDIA_CONTENT_URI,
            Provider.USER_CONTENT_URI, Provider.ACCOUNT_CONTENT_URI, Provider.EVENTMEMBER_CONTENT_URI,
            Provider.MEDIACOMMENT_CONTENT_URI, Provider.ACTIVITY_CONTENT_URI, Provider.NOTIFICATION_CONTENT_URI,
            Provider.AUTOSYNCPHOTO_CONTENT_URI, Provider.LOCATION_CONTENT_URI, Provider.INVITEDFRIENDS_CONTENT_URI,
            Provider.ALARM_CONTENT_URI };

    protected MubblServer server;
    protected MubblApp app;
    private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<ActivityController<? extends Activity>>();
    private final Map<Class<?>, ServiceController<? extends Service>> mRunning = new HashMap<Class<?>, ServiceController<? extends Service>>();

    @Before
    public void startServer() throws Exception {
        // the port is the one the app's settings name: wait while another run holds it
        long end = System.currentTimeMillis() + 300000;
        while (server == null) {
            try {
                server = MubblServer.start(MubblServer.PORT);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        app = (MubblApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        // Screens close while the server still runs, so work run by the looper idle can still
        // reach it.
        closeScreens();
        server.stop();
        // The next test starts with no Facebook session.
        Session.setActiveSession(null);
        // EventBus.getDefault() builds a new bus when this static is null, so subscribers
        // registered in this test get no events from the next.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // the app's singletons hold this test's context: the next test's app makes its own
        for (String singleton : SINGLETONS) {
            // Each entry is "class#field" below com.dorsator.mubbl and must name a static field,
            // since the field is set on no instance.
            String[] parts = singleton.split("#");
            Field field = Class.forName("com.dorsator.mubbl." + parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static final String[] SINGLETONS = {
            "util.HasInternetUtils#instance", "managers.SignInManager#instance",
            "notifications.MubblNotificationManager#instance", "notifications.InAppNotificationUtils#instance",
            "tracking.MixPanel#instance", "autosync.AutoSyncManager#instance", "util.FreshDataUtils#instance",
            "util.Settings#instance", "MubblActivity#sLastErrorDialogTime"};

    /** Shows the screen as Android starts it (created, started, resumed); the screens that finished are destroyed first. */
    protected <T extends Activity> T show(Class<T> type, Intent intent) {
        closeFinished();
        // setup() runs create, start, postCreate, resume and visible.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        mScreens.add(screen);
        return screen.get();
    }

    /** As Android does, destroys the screens that finished. */
    protected void closeFinished() {
        for (Iterator<ActivityController<? extends Activity>> i = mScreens.iterator(); i.hasNext(); ) {
            ActivityController<? extends Activity> screen = i.next();
            if (screen.get().isFinishing()) {
                // Teardown in Android's order: pause, stop, destroy.
                screen.pause().stop().destroy();
                i.remove();
            }
        }
    }

    /** At the test's end the screens still open close as Android closes them, so no loader or event of theirs reaches the next test. */
    private void closeScreens() {
        for (ActivityController<? extends Activity> screen : mScreens) {
            // Every open screen is finished, so closeFinished destroys them all.
            screen.get().finish();
        }
        closeFinished();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys the screens that finished, idles the main looper and runs every service the app has started, until none is left; a running service is started again, not made anew. */
    protected void runServices() throws Exception {
        closeFinished();
        while (true) {
            // Idling first runs work that screens or the previous service posted, which may start
            // more services; the loop ends only when no started intent is left.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            // A service declaring onHandleIntent, itself or in a superclass, is handled
            // synchronously on this thread: a fresh instance per intent, without its worker
            // thread.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Method handle = handler(type);
            if (handle != null) {
                handle.invoke(Robolectric.buildService(type, intent).create().get(), intent);
            } else {
                // a service that keeps running gets its next start itself, as on Android
                ServiceController<? extends Service> controller = mRunning.get(type);
                if (controller == null) {
                    mRunning.put(type, controller = Robolectric.buildService(type, intent).create());
                }
                // Every start gets flags 0 and start id 1.
                controller.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    private static Method handler(Class<?> type) {
        // Walks up to, but not into, Service; null means the service handles starts itself through
        // onStartCommand.
        for (Class<?> c = type; c != Service.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onHandleIntent", Intent.class);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        return null;
    }

    /** Starts the service with the request as the app does, and runs it. */
    protected void run(Class<?> service, Parcelable request) throws Exception {
        // The extra key is the one signIn uses for its request too.
        app.startService(new Intent(app, service).putExtra("com.dorsator.mubbl.EXTRA_REQUEST", request));
        runServices();
    }

    /** A public event at Berlin, #beach, starting hours from now and lasting two hours. */
    protected static Event beachParty(String title, int startHours) {
        // Long arithmetic: for example, 3 hours gives 10,800,000 ms.
        long start = System.currentTimeMillis() + startHours * 3600000L;
        Event event = new Event();
        event.setTitle(title);
        event.setStart(DateTime.dateToString(new Date(start)));
        event.setEnd(DateTime.dateToString(new Date(start + 2 * 3600000L)));
        event.setHashtag("beach");
        event.setPrivacy("public");
        event.setLatitude(52.5);
        event.setLongitude(13.4);
        event.setLocationName("Berlin");
        return event;
    }

    /** A public event at 1 Beach Road, tagged with its title, from/to hours from now. */
    protected static Event beachRoadEvent(String title, int startHours, int endHours) {
        Event event = new Event();
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        // Calendar's local time; adding hours rolls over into the next day.
        start.add(Calendar.HOUR_OF_DAY, startHours);
        end.add(Calendar.HOUR_OF_DAY, endHours);
        event.setTitle(title);
        // "Beach Party" gives "#BeachParty"; unlike beachParty, the tag keeps its '#'.
        event.setHashtag("#" + title.replace(" ", ""));
        event.setStart(DateTime.calendarToString(start));
        event.setEnd(DateTime.calendarToString(end));
        event.setPrivacy("public");
        event.setLocationName("1 Beach Road");
        return event;
    }

    /** Creates the event as the signed-in user through the app's PostEventService; returns the server's id of the newest event. */
    protected String postEvent(Event event) throws Exception {
        run(PostEventService.class, new PostEventRequest(event));
        String id = null;
        // Keeps the last key in the map's iteration order; null when the server holds no event.
        for (String made : server.events.keySet()) id = made;
        return id;
    }

    /** How many rows of the table there are. */
    protected int rows(Uri table) {
        // A null selection matches every row.
        return rows(table, null);
    }

    /** How many rows of the table the selection matches. */
    protected int rows(Uri table, String selection, String... args) {
        try (Cursor c = app.getContentResolver().query(table, null, selection, args, null)) {
            return c.getCount();
        }
    }

    /** The values of a column in a table's rows. */
    protected List<String> column(Uri uri, String column, String selection, String... args) {
        Cursor c = app.getContentResolver().query(uri, new String[] { column }, selection, args, null);
        List<String> values = new ArrayList<String>();
        while (c.moveToNext()) values.add(c.getString(0));
        c.close();
        return values;
    }

    /** The app's date string of now plus offset milliseconds. */
    protected static String utc(long offset) {
        return DateTime.dateToString(new Date(System.currentTimeMillis() + offset));
    }

    /** Signs in with Facebook as SignInActivity does once the session opens; returns the server's user id. */
    protected String signIn(String token) throws Exception {
        // 60 days is 5,184,000,000 ms, past the int range, hence the long literal.
        Date expiry = new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
        // The stored sign-in state is written before PostTokenService runs, as SignInActivity
        // leaves it.
        PersistentStore.set("HAS_SIGNED_IN", true, app);
        PersistentStore.set("SIGN_IN_METHOD", "FACEBOOK", app);
        PersistentStore.set("ACCESS_TOKEN", token, app);
        PersistentStore.set("FACEBOOK_SESSION_EXPIRATION_DATE", expiry, app);
        app.startService(new Intent(app, PostTokenService.class).putExtra(
                "com.dorsator.mubbl.EXTRA_REQUEST", new PostTokenRequest(token, DateTime.dateToString(expiry), "facebook")));
        runServices();
        // Null when the service stored no user id.
        return PersistentStore.get("USER_MUBBL_ID", (String) null, app);
    }
}
