package com.dorsator.mubbl.service;

import android.content.Context;

import com.dorsator.mubbl.request.UpdateAutoSyncEventsRequest;
import com.dorsator.mubbl.response.EventResponse;
import com.dorsator.mubbl.response.wrappers.EventCollectionResponseWrapper;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.Settings;

import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.http.HttpStatus;

public class UpdateAutoSyncEventsService extends MubblRequestService<UpdateAutoSyncEventsRequest,
		EventCollectionResponseWrapper> {

	private static final String NAME = "UpdateAutoSyncEventsService";

	public UpdateAutoSyncEventsService() {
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
	public void handleResponse(Context appContext, UpdateAutoSyncEventsRequest request, HttpStatus status,
			EventCollectionResponseWrapper response) {
		//update based on the default handler first
		super.handleResponse(appContext, request, status, response);

		// Only events whose window contains the current time are kept, and they replace the stored
		// list.
		if (status == HttpStatus.OK) {
			ArrayList<EventResponse> items = response.getData().getItems();
			ArrayList<String> activeEvents = new ArrayList<String>();
			// The current local time is converted to UTC before it is compared with event times.
			Calendar compareDate = DateTime.convertLocalDateToUTC(DateTime.calendarToString(Calendar.getInstance()));
			for (EventResponse tempEvent : items) {
				//check to see if user is in date range of an event's start and end
				Calendar startDate = DateTime.stringToCalendar(tempEvent.getStart());
				Calendar endDate = DateTime.stringToCalendar(tempEvent.getEnd());
				// The bounds are strict, so an event exactly at its start or end is not active.
				if (compareDate.after(startDate) && compareDate.before(endDate)) {
					activeEvents.add(tempEvent.getEventId());
				}
			}
			if(activeEvents.size() > 0) {
				Settings.setAutoSyncEvents(activeEvents, appContext);
				// When disabled, auto-sync is left as it was rather than switched off.
				if(Settings.getAutoSyncEnabled(appContext)) {

					Settings.setAutoSyncIsOn(true, appContext);
				}
			} else {
				Settings.setAutoSyncEvents(activeEvents, appContext);
				Settings.setAutoSyncIsOn(false, appContext);
			}
		} else {
			//if we fail to get events, we fall back to existing auto sync preference
			//check to see if they have an active auto sync session (if they are in the range)
			if(Settings.getAutoSyncEvents(appContext).size() > 0 && Settings.getAutoSyncEnabled(appContext)) {
				Settings.setAutoSyncIsOn(true, appContext);
			}
		}
	}
}
