/*
 * Turns the events returned for a bounds query into an EventParcelable array in response order and
 * posts it on mEventBus; nothing is written to the database. Each event's fields are copied one by
 * one, and participant thumbnails override the member thumbnails sent by the server for every
 * position that has a participant.
 */
package com.dorsator.mubbl.service;

import android.content.Context;

import com.dorsator.mubbl.request.GetEventsByBoundsRequest;
import com.dorsator.mubbl.response.EventResponse;
import com.dorsator.mubbl.response.EventsByBoundsCollectionResponse;
import com.dorsator.mubbl.response.ParticipantResponse;
import com.dorsator.mubbl.util.EventParcelable;

import java.util.ArrayList;

import org.springframework.http.HttpStatus;

public class GetEventsByBoundsService extends MubblRequestService<GetEventsByBoundsRequest, EventsByBoundsCollectionResponse> {
	/**
	 * Service name
	 */
	private final static String NAME = "GetEventsByBoundsService";
	
	/**
	 * Constructor
	 */
	public GetEventsByBoundsService() {
		super(GetEventsByBoundsService.class.getSimpleName());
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
	public void handleResponse(Context context, GetEventsByBoundsRequest request, HttpStatus status, EventsByBoundsCollectionResponse response) {
		// Base handling runs first; only an OK status builds and posts the array.
		super.handleResponse(context, request, status, response);
		
		if (status == HttpStatus.OK) {
			ArrayList<EventResponse> eventResponses;
			EventParcelable[] events;
			
			eventResponses = response.getData();
						
			// Same size and order as the response list.
			events = new EventParcelable[eventResponses.size()];
			
			for (int x = 0; x < eventResponses.size(); x++) {
				EventResponse parent = eventResponses.get(x);
				
				EventParcelable event = new EventParcelable();
				
				// The ID is 0 because these events are not stored locally and so have no row ID.
				event.setId(0L);
				
				event.setEnd(parent.getEnd());
				event.setEventID(parent.getEventId());
				event.setEventOwnerID(parent.getUserId());
				event.setHashtag(parent.getHashtag());
				// The integer active flag maps to true only when it equals 1.
				event.setIsActive(parent.getActive() == 1);
				event.setIsParticipant(parent.getIsParticipant());
				event.setLatitude(parent.getLatitude());
				event.setLongitude(parent.getLongitude());
				// These server values remain only where the participant loop below does not
				// overwrite them.
				event.setMemberThumbnail1(parent.getMemberThumbnail1());
				event.setMemberThumbnail2(parent.getMemberThumbnail2());
				event.setMemberThumbnail3(parent.getMemberThumbnail3());
				event.setMemberThumbnail4(parent.getMemberThumbnail4());
				event.setNumLocations(parent.getNumLocations());
				event.setNumMedia(parent.getNumMedia());
				event.setNumMembers(parent.getNumMembers());
				event.setStart(parent.getStart());
				event.setThumbnailURL(parent.getThumbnail());
				event.setTitle(parent.getTitle());
				event.setPrivacy(parent.getPrivacy());
				event.setLocationName(parent.getLocationName());

				ArrayList<ParticipantResponse> participants = parent.getParticipants();
				
				// Positions past four are ignored; with two participants, thumbnails 1 and 2 are
				// replaced and 3 and 4 keep the server values.
				for (int y = 0; y < participants.size(); y++) {
					switch (y) {
						case 0:
							event.setMemberThumbnail1(participants.get(y).getThumbnail()); break;
						case 1:
							event.setMemberThumbnail2(participants.get(y).getThumbnail()); break;
						case 2:
							event.setMemberThumbnail3(participants.get(y).getThumbnail()); break;
						case 3:
							event.setMemberThumbnail4(participants.get(y).getThumbnail()); break;
						default:
							break;
					}
				}
					
				events[x] = event;
			}
			
			// The whole array is posted as one event, and an empty response posts an empty array.
			mEventBus.post(events);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Class<?> getServiceClass() {
		// Returns the runtime class of this service instance.
		return getClass();
	}

}
