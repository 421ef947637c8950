/*
 * Maps each alarm stage to the NotificationType for the same stage: Start to StartEvent, Ending to
 * EndingEvent and Ended to EndEvent.
 */
package com.dorsator.mubbl.notifications;

public enum AlarmAction {
	Start, Ending, Ended;
	
	public Enum<InAppNotificationUtils.NotificationType> getNotificationAction() {
		if (this == Start) {
			return InAppNotificationUtils.NotificationType.StartEvent;
		} else if (this == Ending) {
			return InAppNotificationUtils.NotificationType.EndingEvent;
		} else  if (this == Ended) {
			return InAppNotificationUtils.NotificationType.EndEvent;
		} else {
			return null; 
		}
	}
}
