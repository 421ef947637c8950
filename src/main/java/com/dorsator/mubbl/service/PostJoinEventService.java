/*
 * Updates local data after the server confirms that the user joined an event. handleResponse acts
 * only on 200 OK with a success flag. It loads the local event by the request's id, passes it to
 * joinEvent, and then sets the created-or-joined flag. joinEvent marks the event joined, bumps its
 * member count, puts the user's picture first in the four member-thumbnail slots and inserts a
 * member row for the user, applying both in one batch. It also adds the event to auto-sync when
 * the event is under way now.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.request.PostJoinEventRequest;
import com.dorsator.mubbl.response.wrappers.JoinEventResponseWrapper;
import com.dorsator.mubbl.tracking.MixPanel;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * Provides an asynchronous service used to join an event.
 */
public class PostJoinEventService extends MubblRequestService<PostJoinEventRequest, JoinEventResponseWrapper> {
    private static final String NAME = "PostJoinEventService";
    public PostJoinEventService() {
        super(NAME);
    }
    public static String getName() { return NAME; }
    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }


    @Override
    public void handleResponse(Context context, PostJoinEventRequest request, HttpStatus statusCode, JoinEventResponseWrapper response) {
        if (statusCode != HttpStatus.OK) {
            return;
        }
        // The flag is set after joinEvent returns, even if its batch failed, since joinEvent
        // catches its own errors.
        if (response.getData().getSuccess()) {
            Event event = EventMethods.getEvent(request.getEventId(), context);
            joinEvent(event, context);

            PersistentStore.set("HAS_CREATED_OR_JOINED_AN_EVENT", true, context);
        }
    }

    /**
     * The stored member count and thumbnails of the passed event are the base for the new values
     * written here.
     */
    private void joinEvent(Event event, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Provider.EVENT_CONTENT_URI);
        builder.withSelection("eventid" + "=?",new String[]{event.getEventID()});
        builder.withValue("hasjoined", true);
        builder.withValue("isparticipant", true);
        // The count is the local value plus one, so 5 becomes 6; it is not a figure from the
        // server.
        builder.withValue("nummembers", event.getNumMembers() + 1);

        // Find the current user's thumbnail

        Cursor mubblUserCursor = getContentResolver().query(Uri.withAppendedPath(Provider.USER_CONTENT_URI, PersistentStore.get("USER_DATABASE_ID", "", context)), new String[] { "thumbnail", "picture" }, null, null, null);
        if (mubblUserCursor.moveToFirst()) {
            String mubblThumbnail = mubblUserCursor.getString(mubblUserCursor.getColumnIndex("thumbnail"));
            if (mubblThumbnail == null)
                mubblThumbnail = mubblUserCursor.getString(mubblUserCursor.getColumnIndex("picture"));

            // If the user has neither image, the thumbnail columns are left as they were.
            if (mubblThumbnail != null) {
                String thumbnailx = null;
                List<String> memberThumbnailUrls = new ArrayList<String>();

                String[] memberThumbnails = new String[] {
                        event.getMemberThumbnail1(), event.getMemberThumbnail2(), event.getMemberThumbnail3(), event.getMemberThumbnail4()
                };

                for (String url : memberThumbnails)
                    if (url != null)
                        memberThumbnailUrls.add(url);

                // The user's image goes first and the others shift right, while non-null stored
                // thumbnails keep their order with gaps closed.
                memberThumbnailUrls.add(0, mubblThumbnail);


                // With four stored thumbnails A to D the list is U,A,B,C,D, so D moves to
                // memberthumbnailx and the slots become U,A,B,C. With only A stored, the slots
                // become U,A,null,null and memberthumbnailx is null.
                if (memberThumbnailUrls.size() > 4)
                    thumbnailx = memberThumbnailUrls.remove(4);

                for (int i=0; i<4; i++) {
                    String url = null;
                    if (i < memberThumbnailUrls.size())
                        url = memberThumbnailUrls.get(i);

                    switch (i) {
                        case 0:
                            builder.withValue("memberthumbnail1", url);
                            break;

                        case 1:
                            builder.withValue("memberthumbnail2", url);
                            break;

                        case 2:
                            builder.withValue("memberthumbnail3", url);
                            break;

                        case 3:
                            builder.withValue("memberthumbnail4", url);
                            break;
                    }
                }

                builder.withValue("memberthumbnailx", thumbnailx);
            }
        }

        mubblUserCursor.close();

        operations.add(builder.build());

        // The member row uses the server user id, distinct from the local database id used for the
        // thumbnail lookup.
        String eventMemberId = PersistentStore.get("USER_MUBBL_ID","", context);
        //add user
        operations.add(ContentProviderOperation.newInsert(Provider.EVENTMEMBER_CONTENT_URI)
                .withValue("eventid", event.getEventID())
                .withValue("userid", eventMemberId)
                .build());

        try {

            context.getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", operations);

            // The join is tracked only when applyBatch returns without throwing.
            MixPanel.getInstance(context).trackAction(new MixPanel.Action(MixPanel.Action.ActionType.JoinEvent, null));
        }
        catch(Exception exp) {
            System.out.println(exp.getMessage());
        }



        //perform sync logic
        Calendar currentDate = Calendar.getInstance();

        // Both times are shifted into the current time zone, and both comparisons are strict, so a
        // join exactly at start or end does not count. This check runs even if the batch failed.
        if (currentDate.compareTo(DateTime.convertDateByCurrentTimeZone(event.getStart()))>0 && currentDate.compareTo(DateTime.convertDateByCurrentTimeZone(event.getEnd()))<0) {
            Settings.addAddEventToAutoSync(event.getEventID(), context);

            // Auto-sync is switched on only when the user has it enabled; otherwise the event is
            // still added to the auto-sync list.
            if (Settings.getAutoSyncEnabled(context)) {
                Settings.setAutoSyncIsOn(true, context);
            }
        }
    }
}
