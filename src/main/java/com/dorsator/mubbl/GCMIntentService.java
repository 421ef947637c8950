/*
 * Receives GCM callbacks and turns each one into app work. Registration changes become requests
 * handed to GcmService, and pushed messages are routed by their "type" extra. For lifecycle and
 * invitation pushes, getEvent first writes the pushed JSON into local storage through
 * GetEventService's response handling and reads the stored Event back, so later steps act on the
 * stored copy. Lifecycle types end as broadcasts to a matching receiver, and invitations end as a
 * system notification plus an in-app notification. User deletion ends as a sticky UserDeletedEvent
 * that MubblActivity picks up when an activity resumes.
 */
package com.dorsator.mubbl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.notifications.InAppNotificationUtils;
import com.dorsator.mubbl.notifications.MubblNotificationManager;
import com.dorsator.mubbl.receivers.EventEndedReceiver;
import com.dorsator.mubbl.receivers.EventEndingReceiver;
import com.dorsator.mubbl.receivers.EventStartedReceiver;
import com.dorsator.mubbl.request.GcmRegisterRequest;
import com.dorsator.mubbl.request.GcmUnregisterRequest;
import com.dorsator.mubbl.request.GetEventRequest;
import com.dorsator.mubbl.response.EventResponse;
import com.dorsator.mubbl.response.wrappers.EventResponseWrapper;
import com.dorsator.mubbl.service.GcmService;
import com.dorsator.mubbl.service.GetEventService;
import com.dorsator.mubbl.util.Json;
import com.google.android.gcm.GCMBaseIntentService;

import de.greenrobot.event.EventBus;

import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.HttpStatus;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Handed to the base class by the constructor as the sender this service registers under.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d("MUBBL", "onRegistered: " + regId);
		// The new registration ID travels to GcmService as a GcmRegisterRequest under the
		// EXTRA_REQUEST key, so the request is carried out in that service rather than in this
		// callback.
		Intent request = new Intent(context, GcmService.class);
        request.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GcmRegisterRequest(regId));
        context.startService(request);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d("MUBBL", "onUnregistered: " + regId);
		// Same hand-off as onRegistered, but the ID is wrapped in a GcmUnregisterRequest instead.
		Intent request = new Intent(context, GcmService.class);
        request.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GcmUnregisterRequest(regId));
        context.startService(request);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String messageType = intent.getStringExtra("type");
		Log.d("MUBBL", "GCM message. Type: " + messageType + ", message: " + intent.getStringExtra("message"));
		// A missing "type" extra or an unknown value falls through every branch, so such a message
		// is only logged.
		if (messageType != null) {
			if (messageType.equals("started")) {
				// Each lifecycle branch stores the pushed event first. It broadcasts the event's
				// ID under "eventid" to that stage's receiver only if the event can be read back;
				// a null result sends nothing.
				Event event = getEvent(intent.getStringExtra("event"));
				if (event != null) {
					Intent eventStartedIntent = new Intent(context, EventStartedReceiver.class);
					eventStartedIntent.putExtra("eventid", event.getEventID());
					context.sendBroadcast(eventStartedIntent);
				}
			} else if (messageType.equals("ending")) {
				Event event = getEvent(intent.getStringExtra("event"));
				if (event != null) {
					Intent eventEndingIntent = new Intent(context, EventEndingReceiver.class);
					eventEndingIntent.putExtra("eventid", event.getEventID());
					context.sendBroadcast(eventEndingIntent);
				}
			} else if (messageType.equals("ended")) {
				Event event = getEvent(intent.getStringExtra("event"));
				if (event != null) {
					Intent eventEndedIntent = new Intent(context, EventEndedReceiver.class);
					eventEndedIntent.putExtra("eventid", event.getEventID());
					context.sendBroadcast(eventEndedIntent);
				}
			} else if (messageType.equals("invitation")) {
				Event event = getEvent(intent.getStringExtra("event"));
				if (event != null) {
					// Invitations are shown twice, as a system notification and as an entry in the
					// in-app notification list, and both carry the push's "message" text.
					MubblNotificationManager.getInstance(this).addInvitationNotification(event, intent.getStringExtra("message"), this);
					InAppNotificationUtils.getInstance().addNotification(event, intent.getStringExtra("message"), InAppNotificationUtils.NotificationType.Invite, context);
				}
			} else if (messageType.equals("user_deleted")) {
				// Posted sticky so the event waits on the bus until an activity takes it.
				// MubblActivity.onResume removes it and runs the sign-out handling.
				EventBus.getDefault().postSticky(new UserDeletedEvent());
			}
		}
	}

	// Stores the pushed event as if it came from a GetEventRequest, then reads it back from local storage
	private Event getEvent(String json) {
		EventResponse eventResponse = Json.parse(json, new TypeReference<EventResponse>() {});
		// Every event stored from a push is flagged as one the user takes part in, whatever the
		// JSON said.
		eventResponse.setIsParticipant(true);
		
		// Wrapped the way a server reply would be, so GetEventService's handler can take it
		// unchanged.
		EventResponseWrapper eventResponseWrapper = new EventResponseWrapper();
		eventResponseWrapper.setData(eventResponse);
		
		// The service is built with new, not started, so it has no context of its own. The context
		// and content resolver are injected before handleResponse, which then runs on the calling
		// thread with HttpStatus.OK passed in.
		GetEventService service = new GetEventService();
		service.setContext(this);
    	service.setContentResolver(getContentResolver()); 
    	service.handleResponse(this, new GetEventRequest(eventResponse.getEventId()), HttpStatus.OK, eventResponseWrapper);
    	// Looked up by the ID from the parsed response; callers treat a null result as nothing to
    	// act on.
    	return EventMethods.getEvent(eventResponse.getEventId(), this);
	}
	
	/**
	 * Empty marker: only its class matters, because MubblActivity finds and removes the sticky
	 * event by this type.
	 */
	public class UserDeletedEvent {}
	
	@Override
	protected void onError(Context context, String errorId) {
		// Errors are only logged; no retry or user message follows.
		Log.d("MUBBL", "onError: " + errorId);
	}
}
