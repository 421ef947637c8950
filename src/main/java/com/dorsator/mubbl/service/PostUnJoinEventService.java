/*
 * Removes the current user from an event in the local store after the server confirms an unjoin.
 * The handler loads the event and passes it to unJoinEvent, which builds one batch. The batch
 * clears the event's join flags, decrements its member count, reorders its member thumbnails
 * without the user's image, and deletes the membership and auto-sync photo rows. A matching in-app
 * notification is deleted separately. After the batch, the auto-sync notification and auto-sync
 * settings are refreshed.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorsator.mubbl.MubblApp;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.notifications.InAppNotificationUtils;
import com.dorsator.mubbl.notifications.MubblNotificationManager;
import com.dorsator.mubbl.request.PostUnJoinEventRequest;
import com.dorsator.mubbl.response.EmptyResponse;
import com.dorsator.mubbl.tracking.MixPanel;
import com.dorsator.mubbl.util.Settings;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

public class PostUnJoinEventService extends MubblRequestService<PostUnJoinEventRequest, EmptyResponse> {

    private static final String NAME = "PostUnJoinEventService";

    public PostUnJoinEventService() {
        super(NAME);
    }

    public static String getName() {
        return NAME;
    }

    @Override
    public Class<?> getServiceClass() {
        return this.getClass();
    }

    @Override
    public void handleResponse(Context appContext, PostUnJoinEventRequest request, HttpStatus status, EmptyResponse
            response) {

        // On any non-OK status the local data is left unchanged.
        if(status == HttpStatus.OK) {
            Event curEvent = EventMethods.getEvent(request.getEventId(), appContext);

            unJoinEvent(curEvent, appContext);
        }
    }

    public void unJoinEvent(Event curEvent, Context appContext){

        //remove user from event
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        //update the events entity to reflect hasJoined update
        String selection = "eventid=?";
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Provider.EVENT_CONTENT_URI);
        builder.withSelection(selection, new String[]{curEvent.getEventID()});
        builder.withValue("hasjoined", false);
        builder.withValue("isparticipant", false);
        // Derived from the cached event, so 5 becomes 4. There is no lower bound, so 0 would
        // become -1.
        builder.withValue("nummembers", (curEvent.getNumMembers() - 1));

        // The user row is found by appending the stored local row id to the user URI, falling back
        // to "" when none is stored.
        Cursor cursor = getContentResolver().query(Uri.withAppendedPath(Provider.USER_CONTENT_URI,
                PersistentStore.get("USER_DATABASE_ID", "", appContext)),
                new String[]{"thumbnail", "picture"}, null, null, null);
        if(cursor.moveToFirst()){
            int thumbnailIndex = cursor.getColumnIndex("thumbnail");
            String curUserThumbnailVal = cursor.getString(thumbnailIndex);
            // The full picture is used as a fallback when the user row has no thumbnail.
            if(curUserThumbnailVal == null) {
                curUserThumbnailVal = cursor.getString(cursor.getColumnIndex("picture"));
            }
            if(curUserThumbnailVal != null) {
                // drop the user's thumbnail from the event's member thumbnails
                List<String> tempThumbnails = new ArrayList<>();
                // Keeps every slot whose value differs from the user's image, nulls included. For
                // example, slots A, U, B, C with user image U give [A, B, C].
                for (String tempSrc : new String[]{curEvent.getMemberThumbnail1(), curEvent.getMemberThumbnail2(),
                        curEvent.getMemberThumbnail3(), curEvent.getMemberThumbnail4()}) {
                    if (!curUserThumbnailVal.equals(tempSrc)) {
                        tempThumbnails.add(tempSrc);
                    }
                }
                // Exactly one slot was removed and an overflow thumbnail exists, so it moves into
                // the fourth slot and its own column is cleared. With X = D, the list [A, B, C]
                // becomes [A, B, C, D]. If the user matched two slots, size is 2 and nothing is
                // promoted.
                if (tempThumbnails.size() == 3 && curEvent.getMemberThumbnailX() != null) {
                    tempThumbnails.add(curEvent.getMemberThumbnailX());
                    builder.withValue("memberthumbnailx", null);
                }
                String tempSrc;
                // All four columns are written every time, and positions beyond the list are set
                // to null.
                for (int i = 0; i < 4; i++) {
                    if (i < tempThumbnails.size()) {
                        tempSrc = tempThumbnails.get(i);
                    } else {
                        tempSrc = null;
                    }
                    switch (i) {
                        case 0:
                            builder.withValue("memberthumbnail1", tempSrc);
                            break;
                        case 1:
                            builder.withValue("memberthumbnail2", tempSrc);
                            break;
                        case 2:
                            builder.withValue("memberthumbnail3", tempSrc);
                            break;
                        case 3:
                            builder.withValue("memberthumbnail4", tempSrc);
                            break;
                    }
                }
            }
        }
        // If no user row was found, the update still clears the flags and lowers the count but
        // leaves the thumbnails untouched.
        cursor.close();
        ops.add(builder.build());

        //delete the user's event membership
        String[] selectArgs = new String[]{curEvent.getEventID(),
                PersistentStore.get("USER_MUBBL_ID", "", MubblApp.getApp().getAppContext())};
        selection = "eventid=? AND userid=?";

        ops.add(ContentProviderOperation.newDelete(Provider.EVENTMEMBER_CONTENT_URI).withSelection(selection, selectArgs).build());


        selection = "eventid=?";
        selectArgs = new String[]{curEvent.getEventID()};
        ops.add(ContentProviderOperation.newDelete(Provider.AUTOSYNCPHOTO_CONTENT_URI).withSelection(selection, selectArgs).build());

        selection = "data1=? AND action=?";
        // This deletion runs immediately, outside the batch, so it happens even if the batch later
        // fails.
        InAppNotificationUtils.getInstance()
                .deleteNotification(selection,
                        new String[]{curEvent.getEventID(),
                                InAppNotificationUtils.NotificationType.AutoSyncMediaReady.name()},
                        this);

        // On failure only the message is printed and the tracking call is skipped. The
        // notification update and settings changes below still run.
        try {
            appContext.getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", ops);
            //track unjoin
            MixPanel.getInstance(appContext).trackAction(new MixPanel.Action(MixPanel.Action.ActionType.UnJoinEvent, null));

        } catch (Exception exp){
            System.out.println(exp.getMessage());
            //failed to operate against database
        }

        MubblNotificationManager.getInstance(this).updateAutoSyncPhotoNotification(this);

        //set our global params
        Settings.removeEventFromAutoSync(curEvent.getEventID(), appContext);
        // Auto sync stays on only if it is enabled and at least one event remains after this
        // removal.
        Settings.setAutoSyncIsOn(Settings.getAutoSyncEnabled(appContext) && Settings.getAutoSyncEvents(appContext).size() > 0, appContext);

    }
}
