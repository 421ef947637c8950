package com.dorsator.mubbl.util;

import com.dorsator.mubbl.model.Event;

/**
 * Posted when an event was created or updated on the server.
 */
public class EventHint {
	public enum Action {
		Created, Updated
	}

	public Event event;
	public Action action;

	public EventHint(Event event, Action action) {
		this.event = event;
		this.action = action;
	}
}
