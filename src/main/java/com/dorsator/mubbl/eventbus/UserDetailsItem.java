/*
 * Holds one mutable count of events, set through the constructor or the setter.
 */
package com.dorsator.mubbl.eventbus;

public class UserDetailsItem {
	
	private int numEvents;

	public UserDetailsItem(int numEvents)
	{
		setNumEvents(numEvents);
	}

	public int getNumEvents() {
		return numEvents;
	}

	public void setNumEvents(int numEvents) {
		this.numEvents = numEvents;
	}
}
