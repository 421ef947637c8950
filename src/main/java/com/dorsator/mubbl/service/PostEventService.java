/*
 * Stores an event newly created on the server in the local provider and announces it. On a 201
 * Created reply, handleResponse builds one batch. It may delete a stale member row, inserts a
 * member row per participant through insertRecentParticipant, and appends the event insert last so
 * its result index is known. After the batch it takes the new row's URI from the results, posts a
 * Created hint carrying the local id, sets the created-or-joined flag and notifies member-event
 * observers.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dorsator.mubbl.MubblApp;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.JoinProvider;
import com.dorsator.mubbl.request.PostEventRequest;
import com.dorsator.mubbl.response.EventResponse;
import com.dorsator.mubbl.response.ParticipantResponse;
import com.dorsator.mubbl.response.wrappers.EventResponseWrapper;
import com.dorsator.mubbl.service.progress.EventProgress;
import com.dorsator.mubbl.service.progress.ProgressService;
import com.dorsator.mubbl.util.EventHint;

import java.util.ArrayList;

import org.springframework.http.HttpStatus;

/**
 * Provides an asynchronous service used to create an event.
 */

public class PostEventService extends ProgressService<PostEventRequest, EventResponseWrapper, EventProgress> {
    private static final String NAME = "PostEventService";
    /**
     * Holds the URI of the event row written for the current reply; it is cleared at the start of
     * each handling.
     */
    private Uri mInsertedEventId = null;
    public PostEventService() { super(NAME, EventProgress.class); }
    public static String getName() { return NAME; }

    @Override
    public void handleResponse(Context context, PostEventRequest request, HttpStatus statusCode, EventResponseWrapper response) {
        // Only 201 Created is handled; a 200 reply is ignored here.
        if (statusCode == HttpStatus.CREATED) {
            //0 delete if already been added
            EventResponse event = response.getData();

            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            boolean getId = false;
            int idLocation = 0;
            mInsertedEventId = null;

            Cursor c = getContentResolver().query(Provider.EVENTMEMBER_CONTENT_URI, new String[]{ BaseColumns._ID }, "eventid" + "=?", new String[] { event.getEventId() }, null);
            // Only the first member row for this eventid is deleted, addressed by its own _ID
            // appended to the member URI.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                operations.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(Provider.EVENTMEMBER_CONTENT_URI, c.getString(c.getColumnIndex(BaseColumns._ID)))).build());
            }

            ContentProviderOperation.Builder builder;

            if (mInsertedEventId != null) {
                builder = ContentProviderOperation.newUpdate(mInsertedEventId);
            }
            else {
                builder = ContentProviderOperation.newInsert(Provider.EVENT_CONTENT_URI);
                // getId marks the row as new, so its URI must be read from the batch results
                // rather than known beforehand.
                getId = true;
            }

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
            builder.withValue("privacy", event.getPrivacy());
            // The owner is the stored id of the signed-in user, empty if none is stored.
            builder.withValue("eventownerid", PersistentStore.get("USER_MUBBL_ID", "", context));
            builder.withValue("hasjoined", true);
            builder.withValue("hasuploaded", true);
            builder.withValue("isparticipant", event.getIsParticipant());
            builder.withValue("locationname", event.getLocationName());
            builder.withValue("viewname", "explore");

            int participantIndex = 0;

            // The first four participants also fill memberthumbnail1 to 4 in order, and a fifth or
            // later participant only gets a member row. With two participants, slots 3 and 4 are
            // not set.
            for (ParticipantResponse participant : event.getParticipants()) {
                switch (participantIndex++) {
                    case 0:
                        builder.withValue("memberthumbnail1", participant.getThumbnail());
                        break;
                    case 1:
                        builder.withValue("memberthumbnail2", participant.getThumbnail());
                        break;
                    case 2:
                        builder.withValue("memberthumbnail3", participant.getThumbnail());
                        break;
                    case 3:
                        builder.withValue("memberthumbnail4", participant.getThumbnail());
                        break;
                }

                // Member inserts go into the list before the event operation, which moves the
                // index where the event's result lands.
                insertRecentParticipant(participant, event.getEventId(), operations);
            }

            // the event operation is added last, so its result follows all earlier operations
            idLocation = operations.size();
            operations.add(builder.build());

            try {
                // applyBatch returns one result per operation in the same order, so
                // results[idLocation] belongs to the event insert; with one stale-member delete
                // and three participants, idLocation is 4.
                ContentProviderResult[] results = getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", operations);

                if(getId == true)
                    mInsertedEventId = results[idLocation].uri;

                //send event bus
                Event eventObj = new Event();
                // The local id is the last path segment of the inserted row's URI, so a URI ending
                // in /17 gives 17; a non-numeric segment throws and is caught below, and then no
                // hint is posted.
                eventObj.setId(Long.parseLong(mInsertedEventId.getLastPathSegment()));
                eventObj.setEventID(event.getEventId());
                // Here the owner id is read through the application context rather than the
                // context passed in.
                eventObj.setEventOwnerID(PersistentStore.get("USER_MUBBL_ID", "", MubblApp.getApp().getAppContext()));
                eventObj.setEnd(event.getEnd());
                eventObj.setTitle(event.getTitle());
                eventObj.setStart(event.getStart());
                eventObj.setHashtag(event.getHashtag());
                eventObj.setIsActive(event.getActive() == 1);
                eventObj.setLatitude(event.getLatitude());
                eventObj.setLongitude(event.getLongitude());
                eventObj.setThumbnailURL(event.getThumbnail());
                eventObj.setHasJoined(true);
                eventObj.setHasUploaded(true);

                // Any exception from the batch or from building the hint is caught and printed,
                // and in that case no Created hint is posted.
                mEventBus.post(new EventHint(eventObj, EventHint.Action.Created));
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

            // This flag and the notification below run whether or not the batch succeeded.
            PersistentStore.set("HAS_CREATED_OR_JOINED_AN_EVENT", true, context);
            getContentResolver().notifyChange(JoinProvider.MEMBER_EVENTS_CONTENT_URI, null);
        }
    }

    /**
     * Queues a plain insert of an eventid and userid pair; nothing is written until the caller
     * applies the batch.
     */
    private void insertRecentParticipant(ParticipantResponse participant, String eventId, ArrayList<ContentProviderOperation> operations) {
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
