/*
 * Drives the event services end to end against the in-test server. Each test signs in, runs a
 * service with its request, then checks both the server's state and the rows the service wrote
 * through the content provider. Signing in as another user between steps changes who sends the
 * next request, so the order of signIn calls decides who owns, joins or deletes an event. Tests
 * that read posted statuses register on the EventBus first, since ServicesTestCase only records
 * what is posted after registration.
 */
package com.dorsator.mubbl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.request.DeleteEventRequest;
import com.dorsator.mubbl.request.GetEventCollectionRequest;
import com.dorsator.mubbl.request.GetEventRequest;
import com.dorsator.mubbl.request.GetEventSearchRequest;
import com.dorsator.mubbl.request.GetFriendsActivityFeedRequest;
import com.dorsator.mubbl.request.PatchEventRequest;
import com.dorsator.mubbl.request.PostEventRequest;
import com.dorsator.mubbl.request.PostJoinEventRequest;
import com.dorsator.mubbl.request.PostUnJoinEventRequest;
import com.dorsator.mubbl.response.SearchRequestResponse;
import com.dorsator.mubbl.service.progress.EventProgress;
import com.dorsator.mubbl.service.progress.RequestServiceProgress.ProgressType;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.junit.Test;
import org.springframework.http.HttpStatus;

public class EventServicesTest extends ServicesTestCase {
    /** Creates an event as CreateEditEventActivity does; returns the server's event id. */
    private String createEvent(String title) throws Exception {
        Event event = new Event();
        event.setTitle(title);
        // The offsets are one hour (3600000 ms) and two hours (7200000 ms) on either side, so the
        // start always precedes the end.
        event.setStart(utc(-3600000));
        event.setEnd(utc(7200000));
        event.setLatitude(48.85);
        event.setLongitude(2.35);
        event.setHashtag("#party");
        event.setPrivacy("public");
        event.setLocationName("Paris");
        run(PostEventService.class, new PostEventRequest(event));
        // The id is read back from the local event row by title, so titles within one test must
        // differ; the get fails if the service stored no row.
        return column(Provider.EVENT_CONTENT_URI, "eventid", "title=?", title).get(0);
    }

    @Test
    public void createListGetJoinLeaveAndDeleteAnEvent() throws Exception {
        String ann = signIn("fb-ann");
        // Registered before the create so the status and progress the post-event service posts are
        // recorded.
        EventBus.getDefault().register(this);
        String id = createEvent("Beach party");
        assertEquals(HttpStatus.CREATED, last(RequestServiceStatus.class).getData());
        assertEquals(ProgressType.End, last(EventProgress.class).getProgressType());
        assertEquals("Beach party", server.events.get(id).title);
        assertEquals(ann, column(Provider.EVENT_CONTENT_URI, "eventownerid", "eventid=?", id).get(0));

        // Emptying the event table first proves that the collection fetch, not the earlier create,
        // wrote the row under the view name.
        app.getContentResolver().delete(Provider.EVENT_CONTENT_URI, null, null);
        // The last argument is the view name the rows are expected under, which the next assert
        // filters on.
        run(GetEventCollectionService.class, new GetEventCollectionRequest(new String[] { ann }, null, null, null, null, null,
                null, null, null, "me:" + ann));
        assertEquals("[Beach party]", column(Provider.EVENT_CONTENT_URI, "title", "viewname=?", "me:" + ann).toString());

        String bob = signIn("fb-bob");
        // Bob starts from an empty table, so the location can only have come from the server's
        // copy.
        app.getContentResolver().delete(Provider.EVENT_CONTENT_URI, null, null);
        run(GetEventService.class, new GetEventRequest(id));
        assertEquals("[Paris]", column(Provider.EVENT_CONTENT_URI, "locationname", "eventid=?", id).toString());

        // The join request is built from the local row that the fetch just wrote.
        run(PostJoinEventService.class, new PostJoinEventRequest(EventMethods.getEvent(id, app)));
        assertTrue(server.events.get(id).participants.contains(bob));
        assertEquals("[1]", column(Provider.EVENT_CONTENT_URI, "hasjoined", "eventid=?", id).toString());
        assertTrue(column(Provider.EVENTMEMBER_CONTENT_URI, "userid", "eventid=?", id).contains(bob));

        run(PostUnJoinEventService.class, new PostUnJoinEventRequest(EventMethods.getEvent(id, app)));
        assertFalse(server.events.get(id).participants.contains(bob));
        assertEquals("[0]", column(Provider.EVENT_CONTENT_URI, "hasjoined", "eventid=?", id).toString());
        assertFalse(column(Provider.EVENTMEMBER_CONTENT_URI, "userid", "eventid=?", id).contains(bob));

        // Ann signs back in because the event is hers; the delete must clear both the server's map
        // and the local row.
        signIn("fb-ann");
        run(DeleteEventService.class, new DeleteEventRequest(EventMethods.getEvent(id, app)));
        assertTrue(server.events.isEmpty());
        assertTrue(column(Provider.EVENT_CONTENT_URI, "eventid", "eventid=?", id).isEmpty());
    }

    @Test
    public void searchAndTheFriendsFeedShowWhatOthersDid() throws Exception {
        signIn("fb-ann");
        String id = createEvent("Beach party");
        createEvent("Office meeting");
        String bob = signIn("fb-bob");
        run(PostJoinEventService.class, new PostJoinEventRequest(EventMethods.getEvent(id, app)));

        EventBus.getDefault().register(this);
        // The lower-case query is expected to match only the event titled Beach party, not Office
        // meeting.
        run(GetEventsSearchService.class, new GetEventSearchRequest("beach"));
        SearchRequestResponse<?> found = last(SearchRequestResponse.class);
        assertEquals(1, found.items.size());
        // Search items arrive as raw maps keyed by the server's field names.
        assertEquals(id, ((Map<?, ?>) found.items.get(0)).get("event_id"));

        signIn("fb-ann");
        run(GetActivityFeedService.class, new GetFriendsActivityFeedRequest());
        // Ann's friends feed is expected to hold exactly one activity row, Bob's join, under the
        // feed's request tag, carrying the joined event's title.
        assertEquals("[" + bob + "]", column(Provider.ACTIVITY_CONTENT_URI, "userid", "requesttag=?", GetFriendsActivityFeedRequest.TAG).toString());
        assertEquals("[Beach party]", column(Provider.ACTIVITY_CONTENT_URI, "eventtitle", null).toString());
    }

    @Test
    public void searchTextWithAnAmpersandReachesTheServerWhole() throws Exception {
        signIn("fb-ann");
        createEvent("Rock & Roll night");
        createEvent("Office meeting");
        EventBus.getDefault().register(this);
        run(GetEventsSearchService.class, new GetEventSearchRequest("rock & roll"));
        // The last server hit must carry the whole query, so the ampersand has to be encoded
        // rather than split the parameter.
        assertEquals("rock & roll", server.requests.get(server.requests.size() - 1).params.get("search"));
        assertEquals(1, last(SearchRequestResponse.class).items.size());
    }

    @Test
    public void refreshingOrEditingAnEventKeepsOneRowPerMember() throws Exception {
        signIn("fb-ann");
        String id = createEvent("Beach party");
        signIn("fb-bob");
        run(PostJoinEventService.class, new PostJoinEventRequest(EventMethods.getEvent(id, app)));
        // After the join and a fresh fetch, the member table must hold exactly two rows, with no
        // duplicate left by refetching.
        run(GetEventService.class, new GetEventRequest(id));
        assertEquals(2, rows(Provider.EVENTMEMBER_CONTENT_URI, "eventid=?", id));

        signIn("fb-ann");
        // Patching only the title rewrites the event row but must leave the member rows at two.
        run(PatchEventService.class, new PatchEventRequest(EventMethods.getEvent(id, app), new String[] { "title" }));
        assertEquals(2, rows(Provider.EVENTMEMBER_CONTENT_URI, "eventid=?", id));
    }

    @Test
    public void anEventDeletedOnTheServerIsRemovedLocally() throws Exception {
        signIn("fb-ann");
        String id = createEvent("Beach party");
        // Removing the event on the server alone makes the fetch fail; the server is expected to
        // answer 400 and the service to drop the event and its member rows locally.
        server.events.remove(id);
        run(GetEventService.class, new GetEventRequest(id));
        assertEquals(400, server.requests.get(server.requests.size() - 1).status);
        assertTrue(column(Provider.EVENT_CONTENT_URI, "eventid", "eventid=?", id).isEmpty());
        assertTrue(column(Provider.EVENTMEMBER_CONTENT_URI, "eventid", "eventid=?", id).isEmpty());
    }
}
