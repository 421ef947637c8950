package com.dorsator.mubbl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.request.PostEventRequest;
import com.dorsator.mubbl.server.MubblServer;
import com.dorsator.mubbl.service.PostEventService;
import com.dorsator.mubbl.util.DateTime;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** What the explore and people tests share: events made through the app, location fixes, screens and their rows. */
public abstract class ScreensTestCase extends MubblTestCase {

    /** Creates an event through the app's service (as the signed-in user): from/to hours from now, at lat/lng. */
    protected String event(String title, int fromHours, int toHours, double lat, double lng) throws Exception {
        Event e = new Event();
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        start.add(Calendar.HOUR, fromHours);
        end.add(Calendar.HOUR, toHours);
        e.setTitle(title);
        e.setStart(DateTime.calendarToString(start));
        e.setEnd(DateTime.calendarToString(end));
        e.setLatitude(lat);
        e.setLongitude(lng);
        // The hashtag is the title without spaces, e.g. "Beach party" gives "Beachparty".
        e.setHashtag(title.replace(" ", ""));
        e.setPrivacy("public");
        run(PostEventService.class, new PostEventRequest(e));
        // The event is looked up by title, so titles must be unique within a test. Returns null
        // when the server holds no event with that title.
        for (MubblServer.Event made : server.events.values()) if (made.title.equals(title)) return made.id;
        return null;
    }

    /** The last request the server got on path. */
    protected MubblServer.Hit last(String path) {
        MubblServer.Hit found = null;
        // Scans under the list's own lock, so a hit recorded meanwhile cannot disturb the loop.
        synchronized (server.requests) {
            // No break, so the last matching hit wins. The result stays null if the path was never
            // requested.
            for (MubblServer.Hit hit : server.requests) if (hit.path.equals(path)) found = hit;
        }
        return found;
    }

    /** A field of a request (the first value of a repeated one). */
    protected static String param(MubblServer.Hit hit, String name) {
        Object value = hit.params.get(name);
        // Repeated fields arrive as a List. A field that is absent comes back as the string
        // "null".
        return String.valueOf(value instanceof List ? ((List<?>) value).get(0) : value);
    }

    /** The device gets a location fix. */
    protected void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Lets ms pass on the main looper, runs the services started meanwhile, and waits a little for background work. */
    protected void settle(int ms) throws Exception {
        for (int i = 0; i < 3; i++) {
            // Each of three rounds idles ms/3 + 1, e.g. settle(1000) idles 334 ms three times. The
            // +1 keeps an ms below 3 from idling nothing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 3 + 1));
            runServices();
            // A real pause, so background threads can post their results before the next round.
            Thread.sleep(50);
        }
        // Drains whatever background work posted after the last round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = show(type, intent);
        settle(1000);
        return activity;
    }

    /** Opens the screen the given one started last. */
    protected Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Needs a started activity. If none was started, the intent is null and this throws.
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The texts a view shows. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        texts(view, out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out. Texts come depth first, in layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    /** The rows of a list as its adapter draws them: the texts of each. */
    protected static List<String> rows(AdapterView<?> list) {
        return rows(list.getAdapter(), list);
    }

    protected static List<String> rows(Adapter a, ViewGroup parent) {
        List<String> out = new ArrayList<String>();
        // Passing no convertView inflates each row afresh. Its texts are joined with "|", e.g.
        // "Picnic|3 km".
        for (int i = 0; i < a.getCount(); i++) out.add(String.join("|", texts(a.getView(i, null, parent))));
        return out;
    }

    /** The view of the first row showing text (a fresh one, bound as the list binds it). */
    protected static View row(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (texts(v).contains(text)) return v;
        }
        return null;
    }

    /** Taps the row at position as the list does. */
    protected void tap(AdapterView<?> list, int position) throws Exception {
        // Clicks with a freshly bound row view, not the one on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        settle(500);
    }
}
