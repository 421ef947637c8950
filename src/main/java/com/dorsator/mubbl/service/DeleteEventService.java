/*
 * Runs a DeleteEventRequest as a progress service reporting EventProgress, and once the server
 * answers OK, purges the locally cached traces of that event. handleResponse gathers deletions for
 * the event's rows across several provider tables into one batch. It then broadcasts the event's
 * end, clears pending in-app notifications, applies the batch, cancels the system notification and
 * finally signals a change on the member-events join URI. Any other status leaves local data
 * untouched.
 */
package com.dorsator.mubbl.service;

import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.JoinProvider;
import com.dorsator.mubbl.notifications.InAppNotificationUtils;
import com.dorsator.mubbl.receivers.EventEndedReceiver;
import com.dorsator.mubbl.request.DeleteEventRequest;
import com.dorsator.mubbl.response.EmptyResponse;
import com.dorsator.mubbl.service.progress.EventProgress;
import com.dorsator.mubbl.service.progress.ProgressService;

import java.util.ArrayList;

import org.springframework.http.HttpStatus;

public class DeleteEventService extends ProgressService<DeleteEventRequest, EmptyResponse, EventProgress> {

    /**
     * Service name passed to the superclass and returned by getName, so both always agree.
     */
    private static final String NAME = "DeleteEventService";
    public DeleteEventService() {
        super(NAME, EventProgress.class);
    }

    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }


    public static String getName() {
        return NAME;
    }

    @Override
    public void handleResponse(Context context, DeleteEventRequest request, HttpStatus status, EmptyResponse response) {
        // Only a 200 OK triggers cleanup, and on any other status the cached event stays as it
        // was.
        if (status == HttpStatus.OK) {
            // delete everything from the event tables for that eventid
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            
            // remove the event
            Builder eventBuilder = ContentProviderOperation.newDelete(Provider.EVENT_CONTENT_URI);
            // Every selection below binds the same request.getEventId() value, so each table is
            // trimmed to the one event being deleted.
            eventBuilder.withSelection("eventid=?", new String[] { request.getEventId() });
            batch.add(eventBuilder.build());
            
            // remove all the notifications for that event
            Builder notificationBuilder = ContentProviderOperation.newDelete(Provider.NOTIFICATION_CONTENT_URI);
            // Notification rows hold the event id in the generic data1 column rather than an
            // eventid column, so they are matched on data1.
            notificationBuilder.withSelection("data1=?", new String[] { request.getEventId() });
            batch.add(notificationBuilder.build());

            // remove all the locations
            Builder locationBuilder = ContentProviderOperation.newDelete(Provider.LOCATION_CONTENT_URI);
            locationBuilder.withSelection("eventid=?", new String[] { request.getEventId() });
            batch.add(locationBuilder.build());

            // remove all the invited friends
            Builder iFBuilder = ContentProviderOperation.newDelete(Provider.INVITEDFRIENDS_CONTENT_URI);
            iFBuilder.withSelection("eventid=?", new String[] { request.getEventId() });
            batch.add(iFBuilder.build());
            
            // remove all the media items
            Builder mediaBuilder = ContentProviderOperation.newDelete(Provider.MEDIA_CONTENT_URI);
            mediaBuilder.withSelection("eventid=?", new String[] { request.getEventId() });
            batch.add(mediaBuilder.build());
            
            // remove all the activities
            Builder activityBuilder = ContentProviderOperation.newDelete(Provider.ACTIVITY_CONTENT_URI);
            activityBuilder.withSelection("eventid=?", new String[] { request.getEventId() });
            batch.add(activityBuilder.build());
            
            // remove all the event members
            Builder eventMemberBuilder = ContentProviderOperation.newDelete(Provider.EVENTMEMBER_CONTENT_URI);
            eventMemberBuilder.withSelection("eventid=?", new String[] { request.getEventId() });
            batch.add(eventMemberBuilder.build());
            
            // broadcast event ended message
            Intent notifyIntent = new Intent(context, EventEndedReceiver.class);
            notifyIntent.putExtra("eventid", request.getEventId());
            // The broadcast is sent before applyBatch below, so sending it does not wait on or
            // depend on the deletions succeeding.
            context.sendBroadcast(notifyIntent);
            
            // delete remaining autosync photo entries
            Builder autoSyncPhotoBuilder = ContentProviderOperation.newDelete(Provider.AUTOSYNCPHOTO_CONTENT_URI);
            autoSyncPhotoBuilder.withSelection("eventid=?", new String[] { request.getEventId() });
            batch.add(autoSyncPhotoBuilder.build());
            // also delete any in-app notifications waiting for processing
            InAppNotificationUtils.getInstance().deleteNotification("data1=? AND action=?", new String[]{request.getEventId(), InAppNotificationUtils.NotificationType.AutoSyncMediaReady.name()}, this);
            
            // now apply all these actions
            try {
                // The authority must match the provider's, and all queued deletes run together
                // here, while the in-app notification delete above already ran on its own outside
                // this batch. A RemoteException or OperationApplicationException is only printed,
                // and the steps after it still run.
                getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", batch);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }

            // cancel any Notifications that are based on this eventid
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The system notification is cancelled by the event id's hashCode, so only a
            // notification posted with that same int id is removed. For example, every request for
            // event id "42" maps to the same id.
            notificationManager.cancel(request.getEventId().hashCode());

            // notify about data change
            getContentResolver().notifyChange(JoinProvider.MEMBER_EVENTS_CONTENT_URI, null);
        }
    }
}
