/*
 * Fetches a page of activity feed and mirrors it into the local activity table. On an OK reply,
 * handleResponse builds one batch that may start by clearing the rows previously cached for the
 * request's tag. It then inserts one flattened row per activity, applies the batch, and only then
 * posts an ActivityTagCollectionResponse on the event bus. The field remembering the last tag is
 * state shared across calls on this service object, so clearing happens only when a first page
 * arrives under a tag that differs from the previous reply's.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentValues;
import android.content.Context;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.enums.ActivityFeedEnums;
import com.dorsator.mubbl.request.GetActivityFeedRequest;
import com.dorsator.mubbl.request.GetEventActivityFeedRequest;
import com.dorsator.mubbl.request.GetFriendsActivityFeedRequest;
import com.dorsator.mubbl.request.GetUsersActivityFeedRequest;
import com.dorsator.mubbl.response.ActivityResponse;
import com.dorsator.mubbl.response.ActivityTagCollectionResponse;
import com.dorsator.mubbl.response.EventResponse;
import com.dorsator.mubbl.response.wrappers.ActivityCollectionResponseWrapper;
import com.dorsator.mubbl.util.DateTime;

import java.util.ArrayList;

import org.springframework.http.HttpStatus;

public class GetActivityFeedService extends MubblRequestService<GetActivityFeedRequest, ActivityCollectionResponseWrapper> {
    private static final String NAME = "GetActivityFeedService";
    /**
     * Tag of the last OK reply handled; it starts empty and is overwritten on every OK reply,
     * whatever the page.
     */
    private String mPreviousRequestTag = "";

    public GetActivityFeedService() {
        super(NAME);
    }

    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }


    public static String getName() {
        return NAME;
    }

    @Override
    public void handleResponse(Context context, GetActivityFeedRequest request, HttpStatus status, ActivityCollectionResponseWrapper response) {
        if (status == HttpStatus.OK) {
            ArrayList<ActivityResponse> activity = response.getData().getItems();
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            // For example, a page-1 reply tagged "friends" that follows a reply tagged "event"
            // clears first, while a second page-1 reply tagged "friends" right after it clears
            // nothing; later pages never clear.
            if ((response.getData().getCurrentPage() == 1) && (!request.getTag().equals(mPreviousRequestTag))) { // first page
                // The delete's scope depends on the request subtype: friends feeds by tag alone,
                // user feeds also by userid, and event feeds also by eventid, while any other
                // subtype deletes nothing.
                if (request instanceof GetFriendsActivityFeedRequest) {
                    Builder activityBuilder = ContentProviderOperation.newDelete(Provider.ACTIVITY_CONTENT_URI);
                    activityBuilder.withSelection("requesttag=?", new String[]{request.getTag()});
                    batch.add(activityBuilder.build());
                } else if (request instanceof GetUsersActivityFeedRequest) {
                    Builder activityBuilder = ContentProviderOperation.newDelete(Provider.ACTIVITY_CONTENT_URI);
                    activityBuilder.withSelection("userid=? AND requesttag=?", new String[]{((GetUsersActivityFeedRequest) request).getUserId(), request.getTag()});
                    batch.add(activityBuilder.build());
                } else if (request instanceof GetEventActivityFeedRequest) {
                    Builder activityBuilder = ContentProviderOperation.newDelete(Provider.ACTIVITY_CONTENT_URI);
                    activityBuilder.withSelection("eventid=? AND requesttag=?", new String[]{((GetEventActivityFeedRequest) request).getEventId(), request.getTag()});
                    batch.add(activityBuilder.build());
                }
            }
            mPreviousRequestTag = request.getTag();

            for (ActivityResponse activityItem : activity) {
                ContentValues values = new ContentValues();

                EventResponse event = activityItem.getEvent();
                // Photo defaults to the event's thumbnail and model type to Event, and only media
                // activities override these below.
                String photoUrl = "";
                if (event != null) {
                    photoUrl = event.getThumbnail();
                }
                String noteContent = "";
                String modelType = ActivityFeedEnums.ModelType.Event.toString();
                String activityType = activityItem.getActivityType().toString();

                String creatorSnsType = "";
                int numComments = 0;
                // The model name is compared case-insensitively against Media, and a null model
                // keeps the event defaults.
                if (activityItem.getModel() != null && activityItem.getModel().toString().toLowerCase().equals(ActivityFeedEnums.ResponseModel.Media.toString().toLowerCase())) {
                    // For media, a Created activity is relabelled Added.
                    if (activityType.equals(ActivityFeedEnums.ActivityType.Created.toString()))
                        activityType = ActivityFeedEnums.ActivityType.Added.toString();

                    // An image takes the media's photo URL, or an empty string if media is absent,
                    // replacing the event thumbnail; a note keeps the thumbnail and adds its text.
                    if (activityItem.getModelType().equals(ActivityFeedEnums.ResponseModelType.Image)) {
                        //Photo
                        if (activityItem.getMedia() != null) {
                            photoUrl = activityItem.getMedia().getPhotoUrl();
                        } else {
                            photoUrl = "";
                        }
                        modelType = ActivityFeedEnums.ModelType.Photo.toString();
                    } else if (activityItem.getModelType().equals(ActivityFeedEnums.ResponseModelType.Note)) {
                        //note
                        if (activityItem.getMedia() != null) {
                            noteContent = activityItem.getMedia().getNoteContent();
                        }
                        modelType = ActivityFeedEnums.ModelType.Note.toString();
                    }

                    if (activityItem.getMedia() != null) {
                        creatorSnsType = activityItem.getMedia().getCreatorSns();
                        numComments = activityItem.getMedia().getCommentCount();
                    }
                }

                values.put("eventid", activityItem.getEventId());
                // eventtitle is put only when the event is present; otherwise the column is left
                // out of the row.
                if (event != null) {
                    values.put("eventtitle", activityItem.getEvent().getTitle());
                }
                values.put("activityid", activityItem.getActivityId());
                values.put("userid", activityItem.getUserId());
                values.put("username", activityItem.getUser().getName());
                values.put("userphoto", activityItem.getUser().getPicture());
                values.put("activitytype", activityType);
                values.put("modeltype", modelType);
                values.put("modelid", activityItem.getModelId());
                values.put("activitydatetime", DateTime.calendarToString(activityItem.getActivityDate()));
                values.put("activityphoto", photoUrl);
                values.put("numcomments", numComments);
                values.put("modelsns", creatorSnsType);
                values.put("activitynote", noteContent);
                // Each row keeps the request tag so that a later first-page reply with that tag
                // can delete it.
                values.put("requesttag", request.getTag());

                ContentProviderOperation.Builder  builder = ContentProviderOperation.newInsert(Provider.ACTIVITY_CONTENT_URI).withValues(values);
                batch.add(builder.build());
            }

            try {
                // Deletes were queued before the inserts, so the batch clears old rows and then
                // writes the new page, in that order.
                getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", batch);

                //post the finished
                mEventBus.post(new ActivityTagCollectionResponse(response.getData(), request.getTag()));

            } catch (Exception e) {
                // If the batch fails, the exception is only printed and the completion message is
                // not posted, since the post follows applyBatch inside the try.
                e.printStackTrace();
            }

        }

    }
}
