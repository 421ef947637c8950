/*
 * Stores a single event fetched by ID and keeps its local row in step with the server. On OK it
 * builds one batch that clears the event's stored memberships and invitations, adds a membership
 * for every participant, adds the invitations and, as its last operation, updates or inserts the
 * event row. mInsertedEventId holds that row's URI, taken from the lookup when the row exists or
 * from the batch result when it is inserted. On BAD_REQUEST the event's memberships and the event
 * row are deleted locally. The base handleResponse is never called here.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.request.GetEventRequest;
import com.dorsator.mubbl.response.EventResponse;
import com.dorsator.mubbl.response.InvitedParticipantResponse;
import com.dorsator.mubbl.response.ParticipantResponse;
import com.dorsator.mubbl.response.wrappers.EventResponseWrapper;
import com.dorsator.mubbl.service.progress.GetEventProgress;
import com.dorsator.mubbl.service.progress.ProgressService;

import java.util.ArrayList;

import org.springframework.http.HttpStatus;

/**
 * Web service for retrieving an event by its unique ID
 */
public class GetEventService extends ProgressService<GetEventRequest, EventResponseWrapper, GetEventProgress> {
	/**
	 * Service name
	 */
	private final static String NAME = "GetEventService";

	/**
	 * Keeps track of the id when inserting a new event
	 */
	private Uri mInsertedEventId = null;
	/**
	 * Constructor
	 */
	public GetEventService() {
		super(GetEventService.class.getSimpleName(), GetEventProgress.class);
	}
	
	/**
	 * Get the service name
	 * 
	 * @return
	 */
	public static String getName() {
		return NAME;
	}

	/**
	 * Handle the response
	 */
	public void handleResponse(Context context, GetEventRequest request, HttpStatus status, EventResponseWrapper response) {
		if (status == HttpStatus.OK) {
			EventResponse event = response.getData();
			ArrayList<ParticipantResponse> participants;
			ArrayList<ContentProviderOperation> operations;
			ContentProviderResult results[];
			String[] projection;
			ContentProviderOperation.Builder builder;
			Cursor cursor;
			int index = 0;
			boolean getId;
	
			operations = new ArrayList<ContentProviderOperation>();
						
			projection = new String[]{ "_id" };
			
			// This query only checks whether membership rows exist; the delete below is queued
			// only if one does.
			cursor = getContentResolver().query(Provider.EVENTMEMBER_CONTENT_URI, projection, "eventid=?", new String[]{ event.getEventId() }, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				operations.add(ContentProviderOperation.newDelete(Provider.EVENTMEMBER_CONTENT_URI).withSelection("eventid=?", new String[]{ event.getEventId() }).build());
			}

			// Invitations are always cleared so that the inserts queued later replace them.
			operations.add(ContentProviderOperation.newDelete(Provider.INVITEDFRIENDS_CONTENT_URI).withSelection("eventid=?", new String[]{ event.getEventId() }).build());
			
			projection = new String[]{ "_id" };
					
			// The lookup uses the request's event ID, while the values written use the ID in the
			// response.
			cursor = getContentResolver().query(Provider.EVENT_CONTENT_URI, projection, "eventid=?", new String[]{ request.getEventId() }, null);
						
			getId = false;
			// An existing row is updated through its _id URI; otherwise an insert is queued, and
			// getId marks that its URI must be read from the batch results.
			if (cursor.moveToFirst()) {
				this.mInsertedEventId = Uri.withAppendedPath(Provider.EVENT_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
				
				builder = ContentProviderOperation.newUpdate(this.mInsertedEventId);
			} else {
				builder = ContentProviderOperation.newInsert(Provider.EVENT_CONTENT_URI);
				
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
			builder.withValue("eventownerid", event.getUserId());
			builder.withValue("isparticipant", event.getIsParticipant());
			builder.withValue("locationname", event.getLocationName());
			
			participants = event.getParticipants();
		
			// Only the first four participants fill thumbnail columns 1 to 4, but every
			// participant gets a membership row. On an update, columns for positions with no
			// participant keep their stored values.
			int participantIndex = 0;
			for (ParticipantResponse participant : participants) {
				switch (participantIndex) {
					case 0:
						builder.withValue("memberthumbnail1", participant.getThumbnail()); break;
					case 1:
						builder.withValue("memberthumbnail2", participant.getThumbnail()); break;
					case 2:
						builder.withValue("memberthumbnail3", participant.getThumbnail()); break;
					case 3:
						builder.withValue("memberthumbnail4", participant.getThumbnail()); break;
					default:
						break;
				}
				
				insertRecentParticipant(participant, event.getEventId(), operations);
								
				participantIndex = (participantIndex + 1);
			}

			ArrayList<InvitedParticipantResponse> invitedParticipants = event.getInvitedParticipants();
			
			if (invitedParticipants != null && invitedParticipants.size() > 0) {
				for (InvitedParticipantResponse invited : invitedParticipants) {
					String userID = invited.getUserId();
					
					if (userID == null) {
						// Same fallback key as elsewhere: service and service ID joined by a
						// colon.
						userID = String.format("%s:%s", invited.getService(), invited.getServiceId());
					}
					
					operations.add(ContentProviderOperation.newInsert(Provider.INVITEDFRIENDS_CONTENT_URI)
						.withValue("eventid", event.getEventId())
						.withValue("userid", userID)
						.build());
				}
			}
				
			// Records the event operation's position before adding it, so results[index] is its
			// result; two deletes, three participants and one invite give index 6.
			index = operations.size();
			operations.add(builder.build());			
			
			try {
				results = getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", operations);
				
				if (getId) {
					// For an insert, the result's uri is the new row's URI; for an update,
					// mInsertedEventId was already set from the lookup.
					this.mInsertedEventId = results[index].uri;
				}

				Event e = new Event();
				
				// The row ID is parsed from the URI's last path segment.
				e.setId(Long.parseLong(this.mInsertedEventId.getLastPathSegment()));
				
				e.setEnd(event.getEnd());
				
				e.setTitle(event.getTitle());
				
				e.setStart(event.getStart());
				e.setHashtag(event.getHashtag());
				e.setIsActive(event.getActive() == 1);
				e.setLatitude(event.getLatitude());
				e.setLongitude(event.getLongitude());
				e.setThumbnailURL(event.getThumbnail());
				e.setHasJoined(true);
				e.setHasUploaded(true);
									
			} catch (Exception exp) {
				// Failures are printed and the event is still posted below.
				exp.printStackTrace();
			}
			
			// Posts the raw response event whatever the batch outcome.
			mEventBus.post(event);
		} else if (status == HttpStatus.BAD_REQUEST) {
			// Memberships are deleted before the event row itself.
			getContentResolver().delete(Provider.EVENTMEMBER_CONTENT_URI, "eventid=?", new String[]{ request.getEventId() });
			
			getContentResolver().delete(Provider.EVENT_CONTENT_URI, "eventid=?", new String[]{ request.getEventId() });
		}
	}
	
	/**
	 * Insert a participant
	 * 
	 * @param participant
	 * @param eventId
	 */
	private void insertRecentParticipant(ParticipantResponse participant, String eventId, ArrayList<ContentProviderOperation> operations) {
		ContentProviderOperation.Builder builder;
		
		// Queued on the shared list rather than applied, so it runs inside the caller's batch
		// after the deletes.
		builder = ContentProviderOperation.newInsert(Provider.EVENTMEMBER_CONTENT_URI);
		
		builder.withValue("eventid", eventId);
		builder.withValue("userid", participant.getUserId());
		
		operations.add(builder.build());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Class<?> getServiceClass() {
		// Returns the runtime class of this service instance.
		return getClass();
	}
}
