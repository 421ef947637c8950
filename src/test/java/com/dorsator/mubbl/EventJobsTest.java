/*
 * Tests the event screens under Robolectric: creating, editing and deleting an event, its details,
 * joining and leaving it, its member list, sharing it, a place's time zone and the user's own
 * event list. Each test signs a user in, creates events as that user with the helpers below, then
 * opens a screen with an intent extra "eventid" and settles it. Results are checked in two places:
 * the test server's maps (events, users, requests) and the content provider rows read through
 * column. Because events are made as whoever is signed in, signIn must come before event; tests
 * that stop the server start it again on the same port before they end.
 */
package com.dorsator.mubbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.request.PostJoinEventRequest;
import com.dorsator.mubbl.server.MubblServer;
import com.dorsator.mubbl.service.PostJoinEventService;
import com.dorsator.mubbl.timezone.TimeZone;
import com.dorsator.mubbl.timezone.TimeZoneInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = DeviceGeocoder.class)
public class EventJobsTest extends MubblTestCase {

    /**
     * Runs before each test because DeviceGeocoder.places is static and shared by every test class
     * using that shadow; without the clear, places left by other tests would answer name searches
     * and could be nearer to a point than the one added here.
     */
    @Before
    public void places() {
        DeviceGeocoder.places.clear();
        // The only place, put at the exact point the creation test later simulates, so the
        // nearest-place lookup resolves that fix to "1 Beach Road".
        DeviceGeocoder.place("1 Beach Road", 35.68, 139.76);
    }

    /**
     * Builds a GPS fix at the given point, stamped with the current time.
     */
    private Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Clicking the date field must open a DatePickerDialog, or the cast fails; after the positive
     * button the main looper is idled so the date listener's queued work has run before the caller
     * asserts.
     */
    private void pickDate(Activity screen, int id, Calendar day) {
        screen.findViewById(id).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the latest toast, which is the validation message when a check fails; if submitting
     * shows no toast, the text of an earlier toast comes back instead.
     */
    private String submit(Activity screen) {
        screen.findViewById(R.id.submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Creates an event as the signed-in user through the app's own service; hours from now. */
    private String event(String title, int startHours, int endHours) throws Exception {
        Event event = beachRoadEvent(title, startHours, endHours);
        event.setLatitude(51.5);   // London (in winter the zone of this machine, UTC)
        event.setLongitude(-0.12);
        return postEvent(event);
    }

    /**
     * Joins as the currently signed-in user; the request carries only the event id, and
     * runServices processes the started service before returning.
     */
    private void join(String eventId) throws Exception {
        Event event = new Event();
        event.setEventID(eventId);
        app.startService(new Intent(app, PostJoinEventService.class).putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new PostJoinEventRequest(event)));
        runServices();
    }

    /**
     * The screen loads the event named by the "eventid" extra; settling lets that load, and any
     * server failure, finish before the caller looks at the views.
     */
    private EventDetailsActivity details(String eventId) throws Exception {
        EventDetailsActivity screen = show(EventDetailsActivity.class,
                new Intent(app, EventDetailsActivity.class).putExtra("eventid", eventId));
        settle();
        return screen;
    }

    private void settle() throws Exception {
        MainScreenJobsTest.settle(this);
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of the given view in the list's rows (all of them, as scrolling shows them) that show it. */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    @Test
    public void createAnEventOpensItsScreen() throws Exception {
        // The checks run in order: title, hashtag, start date, then location, each submit
        // returning the first unmet one.
        String me = signIn("fb-ann");
        CreateEditEventActivity screen = show(CreateEditEventActivity.class, null);
        settle();
        assertEquals("Please enter a title for this event.", submit(screen));

        ((EditText) screen.findViewById(R.id.eventName)).setText("Beach party 2!");
        // The tag is derived from the title: "Beach party 2!" loses its spaces and the "!" and
        // gains a "#", giving "#Beachparty2".
        assertEquals("#Beachparty2", text(screen, R.id.eventTag));
        ((EditText) screen.findViewById(R.id.eventTag)).setText("#");
        // A bare "#" counts as no hashtag and is refused.
        assertEquals("Please enter a valid hashtag for this event.", submit(screen));
        ((EditText) screen.findViewById(R.id.eventTag)).setText("#beach");

        assertEquals("Please choose a start date for this event.", submit(screen));
        // Start is three days ahead and end two days ahead, so picking the end date puts it before
        // the start and the start_after_end toast appears at once, without a submit.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        pickDate(screen, R.id.startDateSpinner, day);
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(screen, R.id.endDateSpinner, day);
        assertEquals(app.getString(R.string.start_after_end), ShadowToast.getTextOfLatestToast());

        ((Spinner) screen.findViewById(R.id.permissions)).setSelection(2);
        settle();
        assertEquals("Please choose a location for this event.", submit(screen));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix matches the one registered place, so reverse geocoding fills the
        // location field with its address line.
        shadowOf(lm).simulateLocation(at(35.68, 139.76));
        settle();
        assertEquals("1 Beach Road", text(screen, R.id.locationText));

        // Submit queues the create request; runServices sends it and settle lets the screen react,
        // after which the details screen is started with the new event's id.
        submit(screen);
        runServices();
        settle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Event created!", ShadowToast.getTextOfLatestToast());
        MubblServer.Event made = server.events.get(next.getStringExtra("eventid"));
        assertEquals("Beach party 2!", made.title);
        assertEquals("#beach", made.hashtag);
        assertEquals(35.68, made.latitude, 0.001);
        assertEquals("private", made.access);
        // The local event row records the signed-in user as its owner.
        assertEquals(Arrays.asList(me), column(Provider.EVENT_CONTENT_URI, "eventownerid", "eventid=?", made.id));
    }

    @Test
    public void onlyTheOwnerEditsAndTheStartIsLockedOnceBegun() throws Exception {
        signIn("fb-ann");
        // Started three hours ago and ends in two, so it has already begun when edited.
        String id = event("Party", -3, 2);
        signIn("fb-bob");
        // The menu is fetched without choosing an item; for a user other than the owner the edit
        // item stays hidden.
        assertFalse(MainScreenJobsTest.clickMenu(details(id), 0).findItem(R.id.edit).isVisible());

        signIn("fb-ann");
        EventDetailsActivity detail = details(id);
        assertTrue(MainScreenJobsTest.clickMenu(detail, R.id.edit).findItem(R.id.edit).isVisible());
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(CreateEditEventActivity.class.getName(), edit.getComponent().getClassName());
        CreateEditEventActivity screen = show(CreateEditEventActivity.class, edit);
        settle();
        assertEquals("Party", text(screen, R.id.eventName));
        // Once an event has begun its start date is locked, and clicking the field only shows a
        // toast.
        screen.findViewById(R.id.startDateSpinner).performClick();
        assertEquals(app.getString(R.string.cannot_change_start_after_event_begin), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.eventName)).setText("Party on");
        // The renamed title must reach both the server and the local event row, and the editor
        // finishes after the update.
        submit(screen);
        runServices();
        settle();
        assertEquals("Event updated!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("Party on", server.events.get(id).title);
        assertEquals(Arrays.asList("Party on"), column(Provider.EVENT_CONTENT_URI, "title", "eventid=?", id));
    }

    @Test
    public void deletingTheEventAsksFirstThenRemovesItsRows() throws Exception {
        signIn("fb-ann");
        // Starts in an hour, so the editor opened below allows full edits.
        String id = event("Party", 1, 2);
        CreateEditEventActivity screen = show(CreateEditEventActivity.class,
                new Intent(app, CreateEditEventActivity.class).putExtra("eventid", id));
        settle();
        // Delete first asks for confirmation, with the event's title in the message.
        screen.findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_event_message, "Party"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first settle lets the confirmed click queue its work, runServices sends the delete,
        // and the second settle applies the result to the screen and provider.
        settle();
        runServices();
        settle();
        assertFalse(server.events.containsKey(id));
        // Both the event row and its member rows are removed locally.
        assertEquals(0, column(Provider.EVENT_CONTENT_URI, "eventid", "eventid=?", id).size());
        assertEquals(0, column(Provider.EVENTMEMBER_CONTENT_URI, "eventid", "eventid=?", id).size());
        assertTrue(screen.isFinishing());
        // The editor returns a result flagged "DELETED" so the screen that opened it can react.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("DELETED", false));
    }

    @Test
    public void theTimeZoneOfAPlaceComesFromTheServiceElseTheDevice() throws Exception {
        // Collects each time zone the callback receives, in order, so the two lookups below land
        // at indexes 0 and 1.
        final List<TimeZone> got = new ArrayList<TimeZone>();
        TimeZoneInterface callback = new TimeZoneInterface() {
            public void gotTimeZoneForLocation(TimeZone timeZone) { got.add(timeZone); }
        };
        TimeZone.getTimeZoneForLocation(at(34.69, 135.5), callback);   // Osaka
        settle();
        // With the server up, the zone comes from its time zone endpoint, as the recorded request
        // path confirms.
        assertEquals("TimeZone -> Offset: 9", got.get(0).toString());
        assertEquals("/timezone/maps/api/timezone/xml", server.requests.get(server.requests.size() - 1).path);

        // With the server down, the callback still fires, now with a default-constructed TimeZone.
        server.stop();
        TimeZone.getTimeZoneForLocation(at(-33.87, 151.21), callback);   // Sydney, with no server
        settle();
        assertEquals(new TimeZone().toString(), got.get(1).toString());
        // Starts the server again on the same port and stores it in the field, so the test ends
        // with a live server.
        server = MubblServer.start(MubblServer.PORT);
    }

    @Test
    public void eventDetailsShowTheEventAndItsRecentActivity() throws Exception {
        String bob = signIn("fb-bob");
        // Created by Bob a day ahead and viewed by Ann, who is not a member, so the button still
        // reads Join.
        String id = event("Picnic", 24, 26);
        signIn("fb-ann");
        EventDetailsActivity screen = details(id);
        assertEquals("Picnic", text(screen, R.id.eventTitle));
        assertEquals("#Picnic", text(screen, R.id.eventHash));
        // Only the creator is a member, giving the count 1.
        assertEquals("1 Members", text(screen, R.id.eventMembers));
        assertEquals(app.getString(R.string.Join), text(screen, R.id.join));
        // The activity feed holds a single entry, the creation, named after Bob.
        assertEquals(Arrays.asList(server.users.get(bob).name + " created the event"),
                rows((ListView) screen.findViewById(R.id.recentActivityList), R.id.activity_text));
    }

    @Test
    public void anEventGoneFromTheServerLeavesTheDeviceAndAnUnreachableOneClosesItsScreen() throws Exception {
        signIn("fb-ann");
        String id = event("Picnic", 24, 26);
        // Removes the event on the server only, so the device still holds its rows until the
        // details screen reloads it.
        server.events.remove(id);
        details(id);
        // Loading an event the server no longer has deletes the event row and its member rows from
        // the device.
        assertEquals(0, column(Provider.EVENT_CONTENT_URI, "eventid", "eventid=?", id).size());
        assertEquals(0, column(Provider.EVENTMEMBER_CONTENT_URI, "eventid", "eventid=?", id).size());

        String other = event("Lunch", 24, 26);
        // With the server unreachable, the screen shows an error toast and finishes instead of
        // showing stale data.
        server.stop();
        EventDetailsActivity screen = details(other);
        assertEquals(app.getString(R.string.could_not_retrieve_the_event_), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Starts the server again on the same port for what follows.
        server = MubblServer.start(MubblServer.PORT);
    }

    @Test
    public void sharingAnEventSendsItsLink() throws Exception {
        signIn("fb-ann");
        String id = event("Picnic", 24, 26);
        EventDetailsActivity screen = details(id);
        MainScreenJobsTest.clickMenu(screen, R.id.share);
        // Share starts a chooser wrapping the send intent, so the text is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text holds the server address, "/events/share/", the id, then "/  #Picnic"
        // with two spaces before the hashtag.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.mubbl_server_address) + "/events/share/" + id + "/  #Picnic"));
    }

    @Test
    public void joiningAsksForFacebookPublishingFirst() throws Exception {
        signIn("fb-bob");
        String id = event("Picnic", 24, 26);
        String ann = signIn("fb-ann");
        EventDetailsActivity screen = details(id);
        // The first click on Join asks for Facebook publishing rights instead of joining.
        screen.findViewById(R.id.join).performClick();
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.facebook_before_join_event), shadowOf(gate).getMessage().toString());
        // Accepting only updates the permissions; Ann is still not a participant afterwards.
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(app.getString(R.string.facebook_permissions_updated), ShadowToast.getTextOfLatestToast());
        assertFalse(server.events.get(id).participants.contains(ann));

        // The second click joins: the server adds Ann, the event row gets hasjoined "1", a member
        // row is added and the button reads Joined.
        screen.findViewById(R.id.join).performClick();
        settle();
        assertTrue(server.events.get(id).participants.contains(ann));
        assertEquals(Arrays.asList("1"), column(Provider.EVENT_CONTENT_URI, "hasjoined", "eventid=?", id));
        assertEquals(Arrays.asList(ann), column(Provider.EVENTMEMBER_CONTENT_URI, "userid", "eventid=? AND userid=?", id, ann));
        assertEquals(app.getString(R.string.Joined), text(screen, R.id.join));
    }

    @Test
    public void leavingAnEventRemovesMe() throws Exception {
        signIn("fb-bob");
        String id = event("Picnic", 24, 26);
        String ann = signIn("fb-ann");
        // Ann joins through the service before the screen opens, so the button starts as Joined
        // and a click on it leaves the event.
        join(id);
        EventDetailsActivity screen = details(id);
        assertEquals(app.getString(R.string.Joined), text(screen, R.id.join));
        screen.findViewById(R.id.join).performClick();
        settle();
        assertFalse(server.events.get(id).participants.contains(ann));
        // Leaving sets hasjoined back to "0" and removes Ann's member row.
        assertEquals(Arrays.asList("0"), column(Provider.EVENT_CONTENT_URI, "hasjoined", "eventid=?", id));
        assertEquals(0, column(Provider.EVENTMEMBER_CONTENT_URI, "userid", "eventid=? AND userid=?", id, ann).size());
        assertEquals(app.getString(R.string.Join), text(screen, R.id.join));
    }

    @Test
    public void eventMembersByNetworkAndSearch() throws Exception {
        // Both users are signed in once so each exists on the server before Ann creates the event
        // and Bob joins it.
        String bob = signIn("fb-bob");
        String ann = signIn("fb-ann");
        String id = event("Picnic", 24, 26);
        signIn("fb-bob");
        join(id);
        // Carol is added straight to the server as a Twitter-only user and as a participant,
        // giving members on two networks.
        MubblServer.User carol = new MubblServer.User();
        carol.id = "99";
        carol.name = "Carol Tweet";
        carol.primary = "twitter";
        Map<String, Object> account = new LinkedHashMap<String, Object>();
        account.put("account_id", "98");
        account.put("service_id", "4242");
        account.put("service", "twitter");
        account.put("username", "carol");
        carol.accounts.add(account);
        server.users.put(carol.id, carol);
        server.events.get(id).participants.add(carol.id);
        signIn("fb-ann");

        EventDetailsActivity screen = details(id);
        screen.findViewById(R.id.eventMembers).performClick();
        settle();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        String annName = server.users.get(ann).name, bobName = server.users.get(bob).name;
        // Facebook members are listed sorted by name; under the first tab, Carol precedes them.
        List<String> facebook = new ArrayList<String>(Arrays.asList(annName, bobName));
        java.util.Collections.sort(facebook);
        List<String> all = new ArrayList<String>(facebook);
        all.add(0, "Carol Tweet");
        assertEquals(all, rows(list, R.id.creator_name));
        // Tab 1 shows only the Facebook members and tab 2 only the Twitter one.
        screen.getSupportActionBar().getTabAt(1).select();
        settle();
        assertEquals(facebook, rows(list, R.id.creator_name));
        screen.getSupportActionBar().getTabAt(2).select();
        settle();
        assertEquals(Arrays.asList("Carol Tweet"), rows(list, R.id.creator_name));
        screen.getSupportActionBar().getTabAt(0).select();
        EditText search = (EditText) screen.findViewById(R.id.search_text);
        // The search is sent to the server as the "search" parameter, and its results replace the
        // list: Carol is in, Bob is out.
        search.setText("carol");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("carol", server.requests.get(server.requests.size() - 1).params.get("search"));
        assertTrue(rows(list, R.id.creator_name).contains("Carol Tweet"));
        assertFalse(rows(list, R.id.creator_name).contains(bobName));
    }

    @Test
    public void myEventsListShowsNowFutureAndPast() throws Exception {
        signIn("fb-ann");
        // One event ended a day ago, one starts tomorrow and one is under way.
        event("Lunch", -30, -28);
        event("Picnic", 24, 26);
        event("Party", -1, 2);
        MainActivity main = show(MainActivity.class, null);
        settle();
        main.findViewById(R.id.me_tab).performClick();
        settle();
        ListView list = (ListView) main.findViewById(R.id.fragment_frame).findViewById(android.R.id.list);
        // The ongoing event comes first, then the future one, then the past one.
        assertEquals(Arrays.asList("Party", "Picnic", "Lunch"), rows(list, R.id.eventTitle));
        // Only the future and past sections show a visible header; the ongoing section has none.
        assertEquals(Arrays.asList(app.getString(R.string.future), app.getString(R.string.past)), rows(list, R.id.header_text));
    }
}
