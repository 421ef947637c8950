package com.dorsator.mubbl.model;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.LocationMethods;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.notifications.InAppNotificationUtils;
import com.dorsator.mubbl.notifications.MubblNotificationManager;
import com.dorsator.mubbl.request.DeleteEventRequest;
import com.dorsator.mubbl.request.PatchEventRequest;
import com.dorsator.mubbl.request.PostJoinEventRequest;
import com.dorsator.mubbl.request.PostUnJoinEventRequest;
import com.dorsator.mubbl.service.DeleteEventService;
import com.dorsator.mubbl.service.PatchEventService;
import com.dorsator.mubbl.service.PostJoinEventService;
import com.dorsator.mubbl.service.PostUnJoinEventService;
import com.dorsator.mubbl.timezone.TimeZone;
import com.dorsator.mubbl.tracking.MixPanel;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class EventMethods 
{	
	/**
	 * Determine whether the current user was the one who created this event.
	 * 
	 * @param event
	 * @param ctx
	 * @return
	 */
	public static boolean wasCreatedByMe(Event event, Context ctx)
	{
		// A null event or a null owner ID returns false instead of throwing. Otherwise the owner
		// ID is compared with the stored USER_MUBBL_ID.
		if (event != null && event.getEventOwnerID() != null)
			return event.getEventOwnerID().equals(PersistentStore.get("USER_MUBBL_ID", "", ctx));
		else
			return false;	// Let's protect ourselves from a null query
	}
	
	/**
	 * Request to join an event by using the API.
	 * 
	 * @param event
	 * @param ctx
	 */
	public static void joinEvent(Event event, Context ctx)
	{
		/*
		 * Post request to join the event. 
		 */
		Intent i = new Intent(ctx, PostJoinEventService.class);
		// The request object travels as an intent extra, so PostJoinEventRequest must be
		// Parcelable or Serializable for this putExtra call to compile.
		i.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new PostJoinEventRequest(event));	
		// startService returns at once. The join runs in the service, and nothing local changes
		// here.
		ctx.startService(i);	
	}
	
	/**
	 * Request to unjoin an event by using the API.
	 * 
	 * @param event
	 * @param ctx
	 */
	public static void unJoinEvent(Event event, Context ctx)
	{
		/*
		 * Post request to unjoin the event.
		 */
		Intent i = new Intent(ctx, PostUnJoinEventService.class);
		i.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new PostUnJoinEventRequest(event));	
		ctx.startService(i);
	}
	
	/**
	 * Return the event ID that I have in my auto sync list. (only the first one though)
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getCurrentAutoSyncEventId(Context ctx)
	{
		ArrayList<String> eventIDs = Settings.getAutoSyncEvents(ctx);
		
		// A null or empty auto-sync list gives null. Only index 0 is ever used.
		if (eventIDs == null || eventIDs.size() == 0)
			return null;
		else
			return eventIDs.get(0);	// only the first one though
	}
	
	/**
	 * Return the event that I have in my auto-sync list. (first one)
	 * 
	 * @param ctx
	 * @return
	 */
	public static Event getCurrentAutoSyncEvent(Context ctx)
	{
		ArrayList<String> eventIds = Settings.getAutoSyncEvents(ctx);
		
		Event event = null;
		
		if (eventIds != null && eventIds.size() != 0)
		{
			String eventID = eventIds.get(0);
			// Returns null when the list is empty and also when the first ID has no row in the
			// local database.
			event = EventMethods.getEvent(eventID, ctx);
		}
		
		return event;
	}
	
	/**
	 * Build an event from a parsed server response map.
	 * 
	 * @param json
	 * @return
	 */
	public static Event getEvent(LinkedHashMap<?, ?> json) 
	{
		Event event = new Event();
			
		event.setEventID((String)json.get("event_id"));
		event.setTitle((String)json.get("title"));
		event.setEventOwnerID((String)json.get("user_id"));
		// These casts throw ClassCastException if the map holds any other type for the counts.
		event.setNumMembers((Integer)json.get("num_participants"));
		event.setNumMedia((Integer)json.get("num_media"));
		event.setHashtag((String)json.get("hashtag"));
		event.setThumbnailURL((String)json.get("thumbnail"));
		// Going through toString() accepts either a number or a numeric string. A missing latitude
		// or longitude key throws a NullPointerException.
		event.setLatitude(Double.parseDouble(json.get("latitude").toString()));
		event.setLongitude(Double.parseDouble(json.get("longitude").toString()));
		event.setStart((String)json.get("start"));
		event.setEnd((String)json.get("end"));
		
		return event;
	}
	
	/**
	 * Retrieve a single event from the database.
	 * 
	 * @param eventid
	 * @param ctx
	 * @return
	 */
	public static Event getEvent(String eventid, Context ctx)
	{
		// Null arguments throw instead of returning null. Null is returned only when no row
		// matches.
		if (eventid == null || ctx == null) throw new IllegalArgumentException("Can't get event with event id null");
		
		Cursor cursor = null;
		
		/*
		 * Try to retrieve the specific event. 
		 */
		cursor = ctx.getContentResolver().query(
				Provider.EVENT_CONTENT_URI, null, "eventid=?", new String[] {eventid}, null);
			
		Event event = null;
		
		/*
		 * If we found the row, then build the event from it.
		 */
		if(cursor.moveToFirst()) 
		{
			// If several rows share this event ID, only the first one is used.
			event = new Event(cursor);
		}
		cursor.close();
		
		return event;
	}
	
	/**
	 * Attempt to extend the end date of the event by 1 hour.
	 */
	public static boolean extendEvent(Event event, Context context) 
	{
		boolean result = false;
		
		/*
		 * Create a reference to the current time.
		 */
		Calendar dt = DateTime.convertLocalDateToUTC(DateTime.calendarToString(Calendar.getInstance()));
		
		/*
		 * Create a reference to the end time of the event.
		 */
		Calendar dt_end = DateTime.stringToCalendar(event.getEnd());
		
		/*
		 * If the end date of the event has not passed yet.
		 */
		if(dt.before(dt_end)) 
		{
			/*
			 * Increase the end date of the event by 1 hour.
			 */
			dt_end.add(Calendar.HOUR_OF_DAY, 1);
			
			/*
			 * Set the end time of the event so that it reflects the new date.
			 */
			event.setEnd(DateTime.calendarToString(dt_end));
			
			// The end-date update and both deletes are sent as one applyBatch.
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			
			/*
			 * Update the event so that it reflects the new end date.
			 */
			ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Provider.EVENT_CONTENT_URI);
			builder.withSelection("eventid=?", new String[] { event.getEventID() } );
			builder.withValue("end", event.getEnd());
			ops.add(builder.build());
			
			/*
			 * Send the patch request to the server.
			 */
			Intent intent = new Intent(context, PatchEventService.class);
			// Only the "end" field is named in the patch. The service starts before the local
			// batch is applied.
			intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", 
					new PatchEventRequest(event, new String[] {"end"}));
			context.startService(intent);
			
			/*
			 * Delete the notifications to extend the event.
			 */
			ContentProviderOperation.Builder notification_builder = ContentProviderOperation.newDelete(Provider.NOTIFICATION_CONTENT_URI);
			notification_builder.withSelection("data2=? AND action=?", 
					new String[] { event.getEventID(), InAppNotificationUtils.NotificationType.EndingEvent.name() });
			ops.add(notification_builder.build());
			// The system notification is cancelled by the hash code of the event ID, so it must
			// have been posted under that same ID.
			MubblNotificationManager.getInstance(context).cancelNotification(event.getEventID().hashCode(), context);
			
			/*
			 * Cancel any alarms set to extend this event.
			 */
			ContentProviderOperation.Builder alarm_builder = ContentProviderOperation.newDelete(Provider.ALARM_CONTENT_URI);
			alarm_builder.withSelection("eventid=?", new String[] { event.getEventID() + "" });
			ops.add(alarm_builder.build());
			
			try 
			{
				// The authority string must match the one serving Provider's URIs, because
				// applyBatch routes every operation by this authority.
				context.getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", ops);
				MixPanel.getInstance(context).trackAction(new MixPanel.Action(MixPanel.Action.ActionType.ExtendEvent, null));
			}
			catch(Exception e)
			{
				System.out.println(e.getMessage());
			}
			
			result = true;
		}
		
		return result;
	
	}
	
	/**
	 * Extend end date of event by one hour.
	 */
	public static void extendEvent(String eventid, Context ctx) 
	{
		Event event = getEvent(eventid, ctx);
		
		// A missing event short-circuits to false, so it gets the same "event is over" toast as an
		// ended event.
		boolean result = event != null && extendEvent(event, ctx);
		
		if(result) 
		{
			Toast.makeText(ctx, event.getTitle() + " " + ctx.getResources().getString(R.string.was_extended_by_one_hour), Toast.LENGTH_LONG).show();
		} 
		else 
		{
			Toast.makeText(ctx, ctx.getResources().getString(R.string.YouEditThisEventItIsOver), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Return the location of this event, built from its latitude and longitude.
	 * 
	 * @return
	 */
	public static android.location.Location getLocationFromEvent(Event event)
	{
		if (event == null)
		{
			// A null event gives a null location instead of throwing.
			return null;
		}
		
		return LocationMethods.getLocation(event.getLatitude(), event.getLongitude());
	}
	
	/**
	 * Convert an event from one time zone to another. Currently does nothing.
	 * 
	 * @param event
	 * @param oldTimeZone
	 * @param newTimeZone
	 */
	public static void convertToNewTimeZone(Event event, TimeZone oldTimeZone, TimeZone newTimeZone)
	{
		
	}
	
	/**
	 * Determine whether this event is over or not.
	 * 
	 * @param event
	 * @param timeZone
	 */
	public static boolean isOver(Event event, TimeZone timeZone) 
	{ 
		Calendar end = new TimeZone().convertToCurrentTime(DateTime.stringToCalendar(event.getEnd()));
		Calendar now = Calendar.getInstance();
		
		// before() is strict, so an end equal to now does not count as over.
		return end.before(now);
	}
	
	/**
	 * Send the request to delete this event on the server and track the action.
	 * 
	 * @param event
	 * @param ctx
	 */
	public static void deleteEvent(Event event, Context ctx) 
	{	
		/*
		 * Create the delete request intent. 
		 */
		Intent intent = new Intent(ctx, DeleteEventService.class);
		intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new DeleteEventRequest(event));
		ctx.startService(intent);
		
		// The delete is tracked as soon as the service starts, before any server response.
		MixPanel.getInstance(ctx).trackAction(new MixPanel.Action(MixPanel.Action.ActionType.DeleteEvent, null));
	}
}
