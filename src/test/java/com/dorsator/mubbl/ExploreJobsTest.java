/*
 * Tests the explore screen: the list of nearby events by section, picking a place by typing,
 * autocomplete or Enter, the map with its bounds queries, marker pop-ups and zoom limit, and
 * search with paging. Places are served by the DeviceGeocoder shadow, which each test fills
 * itself; events are made at given coordinates and the device's fix is set before the screen
 * opens. Some screen work waits on real-time timers, so the helpers sleep in short steps and
 * settle for a given number of milliseconds instead of idling once. Results are checked as row
 * texts, with a row's texts joined by "|", and through the server's recorded requests and the
 * provider's rows.
 */
package com.dorsator.mubbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.server.MubblServer;
import com.dorsator.mubbl.util.EventParcelable;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Exploring nearby events (list and map), location autocomplete, search. */
@Config(shadows = DeviceGeocoder.class)
public class ExploreJobsTest extends ScreensTestCase {

    @Before
    public void places() {
        // The shared static place list is emptied so each test registers only the places it needs.
        DeviceGeocoder.places.clear();
    }

    private MainActivity explore() throws Exception {
        // Waits a second after opening so the first query for nearby events has finished.
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        settle(1000);
        return main;
    }

    private ListView exploreList(MainActivity main) {
        return (ListView) main.findViewById(R.id.fragment_view).findViewById(android.R.id.list);
    }

    /**
     * Gives up after 30 rounds of 100 ms, about three seconds, returning even if no suggestion has
     * come.
     */
    private void type(AutoCompleteTextView box, String text) throws Exception {
        box.requestFocus();
        box.setText(text);
        for (int i = 0; i < 30 && box.getAdapter().getCount() == 0; i++) { // the typing pause before suggestions are asked for
            Thread.sleep(100);
            settle(100);
        }
    }

    private void enter(View view) throws Exception {
        // Sends only the key-down of Enter, then waits half a second for the place lookup and the
        // events request.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle(500);
    }


    @Test
    public void exploreListsNearbyEventsNowFuturePast() throws Exception {
        signIn("fb-bob");
        // Three events lie close to the fix below, in the now, upcoming and past ranges; the
        // fourth is far away.
        event("Jazz now", -1, 2, 48.85, 2.35);
        event("Fair later", 24, 30, 48.86, 2.34);
        event("Gig past", -30, -25, 48.85, 2.36);
        event("Far away", -1, 2, 40.0, -74.0);
        signIn("fb-ann");
        fix(48.85, 2.35);
        MainActivity main = explore();

        List<String> rows = rows(exploreList(main));
        assertEquals(4, rows.size()); // the top padding, then Now, Upcoming, Past
        // The Now row carries no section title, while the Upcoming and Past rows start with
        // theirs.
        assertTrue(rows.get(1), rows.get(1).startsWith("Jazz now|"));
        assertTrue(rows.get(2), rows.get(2).startsWith("Upcoming|Fair later|"));
        assertTrue(rows.get(3), rows.get(3).startsWith("Past|Gig past|"));
        assertTrue(texts(main.findViewById(R.id.root_container)).contains("Happening now")); // the pinned header

        int asked = server.requests.size();
        // Refresh sends a fresh /events request, the first new entry in the request log, with the
        // fix's latitude.
        shadowOf(main).clickMenuItem(R.id.update); // refresh
        settle(500);
        assertEquals("/events", server.requests.get(asked).path);
        assertEquals("48.85", param(last("/events"), "latitude"));
        Cursor c = app.getContentResolver().query(Provider.EVENT_CONTENT_URI, null, "viewname=?", new String[] { "explore" }, null);
        // Three events are stored for the explore view; the distant one is not among them.
        assertEquals(3, c.getCount());
        c.close();
    }

    @Test
    public void exploreWithoutAFixAsksForAPlaceAndAnEmptyAreaSaysSo() throws Exception {
        signIn("fb-ann");
        MainActivity main = explore();
        // With no fix, after three seconds the list holds only the empty padding row and the
        // prompt.
        settle(3000);
        assertEquals(Arrays.asList("", "Enter a location to see events."), rows(exploreList(main)));

        DeviceGeocoder.place("Reykjavik, Iceland", 64.14, -21.94);
        AutoCompleteTextView box = (AutoCompleteTextView) main.findViewById(R.id.locationText);
        // The place is added after the screen opened and the text set without typing, so no
        // suggestion exists yet.
        box.setText("Reykjavik");
        enter(box); // at once, with no suggestion yet: the geocoder is asked directly
        assertEquals("64.14", param(last("/events"), "latitude"));
        // The geocoded point is searched, and with no events there the list says so.
        assertEquals(Arrays.asList("", "No events in this area."), rows(exploreList(main)));
    }

    @Test
    public void exploreAndTheEventEditorSuggestPlaces() throws Exception {
        signIn("fb-bob");
        event("Bridge party", -1, 2, 51.5, -0.12);
        DeviceGeocoder.place("Tower Bridge, London", 51.5, -0.12);
        DeviceGeocoder.place("Tower of Pisa, Italy", 43.72, 10.4);
        signIn("fb-ann");
        fix(48.85, 2.35);
        MainActivity main = explore();
        AutoCompleteTextView box = (AutoCompleteTextView) main.findViewById(R.id.locationText);
        // Both places contain "Tower" case-insensitively, and the name search returns them in the
        // order they were added.
        type(box, "Tower");
        assertEquals(Arrays.asList("Tower Bridge, London", "Tower of Pisa, Italy"), rows(box.getAdapter(), (ViewGroup) box.getParent()));
        // A throwaway ListView holding the same adapter stands in for the drop-down, so choosing
        // position 0 picks "Tower Bridge, London".
        ListView dropDown = new ListView(main);
        dropDown.setAdapter(box.getAdapter());
        box.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        settle(500);
        assertEquals("51.5", param(last("/events"), "latitude"));
        // Choosing the suggestion requests events at its latitude, and the event placed there
        // fills the first row after the padding.
        assertTrue(rows(exploreList(main)).get(1).startsWith("Bridge party|"));

        CreateEditEventActivity editor = open(CreateEditEventActivity.class, new Intent(app, CreateEditEventActivity.class));
        AutoCompleteTextView where = (AutoCompleteTextView) editor.findViewById(R.id.locationText);
        type(where, "Pisa");
        // The event editor's location field uses the same lookup; "Pisa" matches only one place.
        assertEquals(Arrays.asList("Tower of Pisa, Italy"), rows(where.getAdapter(), (ViewGroup) where.getParent()));
    }

    /**
     * A drag of dx, dy in five equal steps 10 ms apart, with the up event at 60 ms; for example dx
     * 20 moves to x+4, x+8 and so on up to x+20, while dx and dy both 0 give a plain tap with no
     * moves.
     */
    private void touch(View view, int x, int y, int dx, int dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5 && (dx != 0 || dy != 0); i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y + dy * i / 5f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle(1500);
    }

    private void tapOn(View wrapper, GoogleMap map, double lat, double lng) throws Exception {
        // Converts the point to screen pixels through the map's current projection, so the tap
        // lands on that point's marker.
        Point p = map.getProjection().toScreenLocation(new LatLng(lat, lng));
        touch(wrapper, p.x, p.y, 0, 0);
    }

    @Test
    public void exploreMapShowsTheEventsInItsBounds() throws Exception {
        signIn("fb-bob");
        String jazz = event("Jazz now", -1, 2, 48.85, 2.35);
        // The two gigs sit almost on the same spot, close to each other on screen, and "Out of
        // sight" lies 0.1 degrees north of the fix.
        event("Gig one", -2, 2, 48.855, 2.345);
        event("Gig two", -3, 2, 48.8551, 2.3451);
        event("Out of sight", -1, 2, 48.95, 2.35);
        signIn("fb-ann");
        fix(48.85, 2.35);
        MainActivity main = explore();
        main.findViewById(R.id.btn_local_map).performClick();
        // Polls up to 30 times 100 ms for the map view to exist and be visible.
        for (int i = 0; i < 30 && (main.findViewById(R.id.map_view) == null || main.findViewById(R.id.map_view).getVisibility() != View.VISIBLE); i++) { // the map's set-up timer
            Thread.sleep(100);
            settle(100);
        }
        settle(1000);
        View wrapper = main.findViewById(R.id.touch_wrapper);
        GoogleMap map = ((MapView) main.findViewById(R.id.map_view)).getMap();

        touch(wrapper, 160, 160, 20, 0); // the camera settles: the events in its bounds are asked for
        MubblServer.Hit bounds = last("/events/bounds");
        assertEquals(200, bounds.status);
        // The north bound asked for stays below the latitude of "Out of sight".
        assertTrue(Double.parseDouble(param(bounds, "north")) < 48.95);

        tapOn(wrapper, map, 48.85, 2.35); // a marker: its pop-up
        View popUp = main.findViewById(R.id.event_wrapper);
        assertEquals(View.VISIBLE, popUp.getVisibility());
        assertTrue(texts(popUp).contains("Jazz now"));
        // Clicking the pop-up opens the details of that marker's event.
        popUp.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(jazz, details.getStringExtra("eventid"));

        tapOn(wrapper, map, 48.855, 2.345); // markers within 20 px: the list of their events
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), list.getComponent().getClassName());
        List<String> titles = new ArrayList<String>();
        for (EventParcelable e : list.<EventParcelable>getParcelableArrayListExtra(EventListActivity.ACTIVITY_LIST_EXTRA_EVENTS)) titles.add(e.getTitle());
        // The list activity receives both close events as parcelables, in this order.
        assertEquals(Arrays.asList("Gig one", "Gig two"), titles);

        for (int i = 0; i < 6; i++) { // zoomed out below 10, the next move clears the map
            main.findViewById(R.id.zoom_out).performClick();
            settle(700);
        }
        int before = server.requests.size();
        touch(wrapper, 160, 160, 20, 0);
        assertEquals("Zoom in to see events.", ShadowToast.getTextOfLatestToast());
        // Moving the map now sends no request and only shows the toast.
        assertEquals(before, server.requests.size());
        tapOn(wrapper, map, 48.85, 2.35);
        // The cleared map has no marker left, so tapping where the event was starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchFindsEventsAndFriends() throws Exception {
        String bob = signIn("fb-bob");
        // 21 matching events, one more than a page.
        for (int i = 1; i <= 21; i++) event("Party " + i, -1, 2, 48.85, 2.35);
        signIn("fb-ann");
        MainActivity main = explore();
        shadowOf(main).clickMenuItem(R.id.search);
        Activity search = follow(main);
        EditText text = (EditText) search.findViewById(R.id.search_text);
        ListView list = (ListView) search.findViewById(R.id.list_search);
        text.setText("zzz");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(1000);
        // A search with no match shows a single "No results." row.
        assertEquals(Arrays.asList("No results."), rows(list));

        text.setText("a");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(1000);
        List<String> rows = rows(list);
        assertEquals(1 + 20 + 1 + 1, rows.size()); // padding, a page of events, load more, the friend
        // The first result is the last event created.
        assertTrue(rows.get(1).startsWith("Party 21"));
        assertEquals("Load more events...", rows.get(21));
        assertEquals("Friends|Facebook user " + bob, rows.get(22));

        // Loading more appends the remaining event where the "Load more" row was, and the row goes
        // away.
        row(list, "Load more events...").performClick();
        settle(1000);
        rows = rows(list);
        assertTrue(rows.get(21).startsWith("Party 1|"));
        assertFalse(rows.contains("Load more events..."));

        row(list, "Party 1").performClick();
        Intent event = shadowOf(search).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        // A friend row opens the user screen, passing the user's database id as an extra.
        row(list, "Facebook user " + bob).performClick();
        Intent user = shadowOf(search).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(bob, user.getStringExtra("com.dorsator.mubbl.EXTRA_USER_DATABASE_ID"));
    }
}
