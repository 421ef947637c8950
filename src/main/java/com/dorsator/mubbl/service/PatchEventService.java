/*
 * Applies a successful event patch reply to the local content provider and tells the rest of the
 * app. On a 200 OK status, handleResponse builds one batch. The batch clears the event's member
 * and invited-friend rows, rewrites the event row from the reply, and re-inserts members through
 * insertEventMember along with the invitees. It then applies the batch under the provider
 * authority. Afterwards it reads back the row's local _ID, posts an Updated hint on the event bus,
 * and notifies observers of the member-events join URI.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.JoinProvider;
import com.dorsator.mubbl.request.PatchEventRequest;
import com.dorsator.mubbl.response.EventResponse;
import com.dorsator.mubbl.response.InvitedParticipantResponse;
import com.dorsator.mubbl.response.ParticipantResponse;
import com.dorsator.mubbl.response.wrappers.EventResponseWrapper;
import com.dorsator.mubbl.service.progress.EventProgress;
import com.dorsator.mubbl.service.progress.ProgressService;
import com.dorsator.mubbl.util.EventHint;

import java.util.ArrayList;

import org.springframework.http.HttpStatus;

/**
 * Provides an asynchronous service used to update an event.
 */
public class PatchEventService extends ProgressService<PatchEventRequest, EventResponseWrapper, EventProgress> {
    private static final String NAME = "PatchEventService";
    private Uri mInsertedEventId = null;
    /**
     * The name and the EventProgress class go to ProgressService, and getName returns the same
     * name to callers.
     */
    public PatchEventService() { super(NAME, EventProgress.class); }
    public static String getName() { return NAME; }

    @Override
    public void handleResponse(Context context, PatchEventRequest request, HttpStatus statusCode, EventResponseWrapper response) {
        // Any status other than 200 OK leaves local data untouched, including other 2xx codes.
        if (statusCode != HttpStatus.OK) {
            return;
        }

        //0 delete if already been added
        EventResponse event = response.getData();

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();


        // The query only tests whether member rows exist for this event; the delete below removes
        // every one of them by eventid, not just the first.
        Cursor member = getContentResolver().query(Provider.EVENTMEMBER_CONTENT_URI, new String[]{ BaseColumns._ID }, "eventid" + "=?", new String[] { event.getEventId() }, null);
        if (member != null && member.getCount() > 0) {
            member.moveToFirst();
            operations.add(ContentProviderOperation.newDelete(Provider.EVENTMEMBER_CONTENT_URI).withSelection("eventid" + "=?", new String[] { event.getEventId() }).build());
        }

        ContentProviderOperation.Builder builder;

        // Invited-friend rows are dropped without any check, since deleting nothing does no harm.
        // The reply's invitees are re-inserted later in the same batch, so these deletes must stay
        // ahead of those inserts.
        operations.add(ContentProviderOperation.newDelete(Provider.INVITEDFRIENDS_CONTENT_URI).withSelection("eventid" + "=?", new String[] { event.getEventId() }).build());

        // The event row is matched by server eventid, not by local _ID; if no row matches, the
        // update changes nothing and no event row is created.
        builder = ContentProviderOperation.newUpdate(Provider.EVENT_CONTENT_URI);
        builder.withSelection("eventid" + "=?",new String[]{event.getEventId()});
        builder.withValue("eventid", event.getEventId());
        builder.withValue("title", event.getTitle());
        builder.withValue("start", event.getStart());
        builder.withValue("end", event.getEnd());
        builder.withValue("nummedia", event.getNumMedia());
        builder.withValue("nummembers", event.getNumMembers());
        builder.withValue("numlocations", event.getNumLocations());
        builder.withValue("hashtag", event.getHashtag());
        builder.withValue("isactive", event.getActive());
        builder.withValue("latitude", event.getLatitude());
        builder.withValue("longitude", event.getLongitude());
        builder.withValue("thumbnailurl", event.getThumbnail());
        // The owner is taken from the stored id of the signed-in user, defaulting to an empty
        // string, rather than from the reply.
        builder.withValue("eventownerid", PersistentStore.get("USER_MUBBL_ID", "", context));
        builder.withValue("privacy", event.getPrivacy());
        builder.withValue("hasjoined", true);
        builder.withValue("hasuploaded", true);
        builder.withValue("isparticipant", event.getIsParticipant());
        builder.withValue("locationname", event.getLocationName());
        builder.withValue("viewname", "explore");
        operations.add(builder.build());


        // Each participant in the reply becomes a fresh event-member row, replacing those deleted
        // at the start of the batch.
        ArrayList<ParticipantResponse> participants = event.getParticipants();
        for (ParticipantResponse participant : participants)
            insertEventMember(participant, event.getEventId(), operations);

        ArrayList<InvitedParticipantResponse> invitedParticipants = event.getInvitedParticipants();
        if (invitedParticipants != null && invitedParticipants.size() > 0) {
            for (InvitedParticipantResponse invitedParticipant : invitedParticipants) {
                String userId = invitedParticipant.getUserId();
                // An invitee without an app user id is keyed as service:serviceId, so service S
                // with id 42 is stored as S:42.
                if (userId == null) {
                    userId = String.format("%s:%s", invitedParticipant.getService(), invitedParticipant.getServiceId());
                }

                operations.add(ContentProviderOperation.newInsert(Provider.INVITEDFRIENDS_CONTENT_URI)
                        .withValue("eventid", event.getEventId())
                        .withValue("userid", userId)
                        .build());
            }
        }

        try {

            // The batch runs in list order: member delete, invitee delete, event update, member
            // inserts, invitee inserts.
            getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", operations);

            //send event bus change

            Cursor eventCursor = getContentResolver().query(Provider.EVENT_CONTENT_URI, new String[] {BaseColumns._ID },  "eventid" + "=?", new String[] {event.getEventId()  }, null);
            // The local _ID is read back so the posted Event carries the same row id that
            // listeners use; if no row matches, no hint is posted.
            if (eventCursor.moveToFirst()) {
                Event eventObj = new Event();
                eventObj.setEventID(event.getEventId());
                eventObj.setId(eventCursor.getLong(eventCursor.getColumnIndex(BaseColumns._ID)));
                eventObj.setEnd(event.getEnd());
                eventObj.setTitle(event.getTitle());
                eventObj.setStart(event.getStart());
                eventObj.setHashtag(event.getHashtag());
                // isactive is stored as the reply's number, while the model takes a boolean that
                // is true only for the value 1.
                eventObj.setIsActive(event.getActive() == 1);
                eventObj.setLatitude(event.getLatitude());
                eventObj.setLongitude(event.getLongitude());
                eventObj.setThumbnailURL(event.getThumbnail());
                eventObj.setHasJoined(true);
                eventObj.setHasUploaded(true);

                mEventBus.post(new EventHint(eventObj, EventHint.Action.Updated));
            }
        }
        catch(Exception exp) {
            exp.printStackTrace();
        }


        // Runs after the try block, so member-event observers are notified even when the batch or
        // the read-back throws.
        getContentResolver().notifyChange(JoinProvider.MEMBER_EVENTS_CONTENT_URI, null);
    }

    /**
     * Queues a plain insert of an eventid and userid pair; nothing is written until the caller
     * applies the batch.
     */
    private void insertEventMember(ParticipantResponse participant, String eventId, ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Provider.EVENTMEMBER_CONTENT_URI);
        builder.withValue("eventid", eventId);
        builder.withValue("userid", participant.getUserId());

        operations.add(builder.build());
    }

    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }
}
