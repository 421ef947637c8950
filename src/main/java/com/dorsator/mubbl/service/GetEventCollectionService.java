/*
 * Handles an event list response for one view: on an OK status it replaces the stored events for
 * the request's view name with the returned list. It also links each event to the request's
 * tracked users and replaces the stored invitations for the returned events. Operations go into
 * three lists, which are applied as separate batches in a fixed order: events, then members, then
 * invited friends. If any batch throws, the exception is printed, the later batches are skipped,
 * and no completion event is posted, while batches already applied stay in place.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.request.GetEventCollectionRequest;
import com.dorsator.mubbl.response.EventCollectionCompleteResponse;
import com.dorsator.mubbl.response.EventResponse;
import com.dorsator.mubbl.response.InvitedParticipantResponse;
import com.dorsator.mubbl.response.ParticipantResponse;
import com.dorsator.mubbl.response.wrappers.EventCollectionResponseWrapper;

import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.http.HttpStatus;

public class GetEventCollectionService extends MubblRequestService<GetEventCollectionRequest, EventCollectionResponseWrapper> {
	/**
	 * Service name
	 */
	private final static String NAME = "GetEventCollectionService";

	/**
	 * Constructor
	 */
	public GetEventCollectionService() {
		super(GetEventCollectionService.class.getSimpleName());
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
	public void handleResponse(Context context, GetEventCollectionRequest request, HttpStatus status, EventCollectionResponseWrapper response) {
		// The base handling runs first on every call, whatever the status.
		super.handleResponse(context, request, status, response);
				
		// Any status other than OK leaves the stored data untouched.
		if (status == HttpStatus.OK) {
			ArrayList<EventResponse> items = response.getData().getItems();
	
			String[] eventIDs;
			ArrayList<ContentProviderOperation> eventOperations, invitedFriendOperations, memberOperations;
						
			eventOperations = new ArrayList<ContentProviderOperation>();
			invitedFriendOperations = new ArrayList<ContentProviderOperation>();
			memberOperations = new ArrayList<ContentProviderOperation>();
			
			// The view's delete is the first operation in the list, and applyBatch runs operations
			// in list order, so the inserts below replace the view's rows rather than adding to
			// them.
			eventOperations.add(ContentProviderOperation.newDelete(Provider.EVENT_CONTENT_URI)
				.withSelection("viewname=?", new String[]{ request.getViewName() })
				.build());
			
			// May be null or empty, in which case no member rows are written.
			String[] trackedUsers = request.getUserIds();
			
			// Holds one ID per item, in response order; these IDs later become the selection
			// arguments for the invitation delete.
			eventIDs = new String[items.size()];
			
			for (int x = 0; x < items.size(); x++) {
				EventResponse item = items.get(x);
									
				eventIDs[x] = item.getEventId();
			
				ContentValues values = new ContentValues();
			    
				values.put("eventid", item.getEventId());
				values.put("title", item.getTitle());
				values.put("hashtag", item.getHashtag());
				values.put("nummedia", item.getNumMedia());
				values.put("numlocations", item.getNumLocations());
				values.put("nummembers", item.getNumMembers());
				values.put("thumbnailurl", item.getThumbnail());
				values.put("start", item.getStart());
				values.put("viewname", request.getViewName());
				values.put("end", item.getEnd());
				values.put("latitude", item.getLatitude());
				values.put("longitude", item.getLongitude());
				values.put("eventownerid", item.getUserId());
				values.put("isparticipant", item.getIsParticipant());
				values.put("locationname", item.getLocationName());

				ArrayList<ParticipantResponse> participants = item.getParticipants();
				
				// All four thumbnail columns are always written; positions past the participant
				// count get null, so two participants fill thumbnails 1 and 2 and leave 3 and 4
				// null.
				for (int y = 0; y < 4; y++) {
					String thumbnail = (y < participants.size()) ? participants.get(y).getThumbnail() : null;
					
					switch (y) {
						case 0:
							values.put("memberthumbnail1", thumbnail); break;
						case 1:
							values.put("memberthumbnail2", thumbnail); break;
						case 2:
							values.put("memberthumbnail3", thumbnail); break;
						case 3:
							values.put("memberthumbnail4", thumbnail); break;
						default:
							break;
					}
				}
							
				// The String cast selects the put(String, String) overload, since a bare null
				// would match several ContentValues overloads.
				values.put("memberthumbnailx", (String)null);
				
				ArrayList<InvitedParticipantResponse> invitedParticipants = item.getInvitedParticipants();
				
				if (invitedParticipants != null && invitedParticipants.size() > 0) {
					for (InvitedParticipantResponse invited : invitedParticipants) {
						String userID = invited.getUserId();
						
						if (userID == null) {
							// An invite without a user ID is keyed by service and service ID, so
							// service "svc" with service ID "42" gives "svc:42".
							userID = String.format("%s:%s", invited.getService(), invited.getServiceId());
						}
						
						invitedFriendOperations.add(ContentProviderOperation.newInsert(Provider.INVITEDFRIENDS_CONTENT_URI)
							.withValue("eventid", item.getEventId())
							.withValue("userid", userID)
							.build());
					}
				}
				
				// Inserts follow the view delete in response order, so the stored rows match the
				// returned list.
				eventOperations.add(ContentProviderOperation.newInsert(Provider.EVENT_CONTENT_URI).withValues(values).build());
								
				// Each returned event gets one member row per tracked user, so three events and
				// two users queue six inserts.
				if (trackedUsers != null && trackedUsers.length > 0) {
					for (String userID : trackedUsers) {
						ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Provider.EVENTMEMBER_CONTENT_URI);
						
						builder.withValue("eventid", item.getEventId());
						builder.withValue("userid", userID);

						memberOperations.add(builder.build());
					}
				}
			}
			
			// Skipped when no events came back, since the selection would then be empty.
			if (eventIDs.length > 0) {
				StringBuilder builder = new StringBuilder();
				
				for (int x = 0; x < eventIDs.length; x++) {
					// Adds one placeholder clause per ID, joined by OR, so three IDs give "eventid
					// =?  OR eventid =?  OR eventid =? ", matching the eventIDs argument count.
					builder.append(String.format("%s =? %s", "eventid", (x < eventIDs.length - 1) ? " OR " : ""));
				}
				
				// Put at index 0 so that old invitations for these events are deleted before the
				// new ones queued above are inserted.
				invitedFriendOperations.add(0, ContentProviderOperation.newDelete(Provider.INVITEDFRIENDS_CONTENT_URI)
					.withSelection(builder.toString(), eventIDs)
					.build());
			}
						
			try {
				getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", eventOperations);

				getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", memberOperations);
				
				getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", invitedFriendOperations);

				// Reached only after all three batches succeed; the event carries the view name
				// and the full response data.
				mEventBus.post(new EventCollectionCompleteResponse(request.getViewName(), response.getData()));
			} catch (Exception exp) {
				System.out.println(exp.getMessage());
			}
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public Class<?> getServiceClass() {
		// Returns the runtime class of this service instance.
		return getClass();
	}

	/**
	 * Used for storing temporary locations to be inserted
	 */
	class TempLocation {
		/**
		 * The constructor sets all five fields as given, with no validation or range checks.
		 */
		private double mLatitude;
		private double mLongitude;
		private String mName;
		private Calendar mDate;
		private int mHours;
	
		/**
		 * Constructor
		 * 
		 * @param latitude
		 * @param longitude
		 */
		public TempLocation(double latitude, double longitude, String name, Calendar date, int hours) {
			mLatitude = latitude;
			mLongitude = longitude;
			mName = name;
			mDate = date;
			mHours = hours;
		}
		
		/**
		 * Get the latitude
		 * 
		 * @return double
		 */
		public double getLatitude() {
			return mLatitude;
		}
	
		/**
		 * Set the latitude
		 * 
		 * @param latitude
		 */
		public void setLatitude(double latitude) {
			mLatitude = latitude;
		}
		
		/**
		 * Get the longitude
		 * 
		 * @return double
		 */
		public double getLongitude() {
			return mLongitude;		
		}
	
		/**
		 * Set the longitude
		 * 
		 * @param longitude
		 */
		public void setLongitude(double longitude) {
			mLongitude = longitude;
		}
		
		public String getName() {
			return mName;
		}
		
		public void setName(String name) {
			mName = name;
		}
		
		public Calendar getDate() {
			return mDate;
		}
			
		public void setDate(Calendar date) {
			mDate = date;
		}
		
		public int getHours() {
			return mHours;
		}
		
		public void setHours(int hours) {
			mHours = hours;
		}
	}
}
