package com.dorsator.mubbl.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Stored locally to let the client know that you have invited someone to an event. I will house
 * raw information regarding the user who's been invited to the event.
 */
public class InvitedFriends 
{
	/**
	 * The ID that this record takes up in my database.
	 */
	private Long id;
	
	/**
	 * The foreign key to the event that this user has been invited to.
	 */
	private String eventid;
	
	/**
	 * The user that has been invited to the event. It's just the user's foreign key that we're really
	 * interested in here.
	 */
	private String userid;
	
	/**
	 * Constant reference to the values that I'm storing here.
	 */
	private final ContentValues values = new ContentValues();
	
	/**
	 * Only columns whose setters have been called appear in the content values.
	 */
	public InvitedFriends() { }
	
	public InvitedFriends(Cursor cursor) 
	{
		// The cursor must include the _id, eventid and userid columns.
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setEventID(cursor.getString(cursor.getColumnIndex("eventid")));
		setUserID(cursor.getString(cursor.getColumnIndex("userid")));
	}
	
	/**
	 * Each setter writes both the field and the content values, so the two stay in step.
	 */
	public void setId(Long id) { this.id = id; values.put("_id", id); }
	public Long getId() { return this.id; }
	
	public void setEventID(String eventid) { this.eventid = eventid; values.put("eventid", eventid); }
	public String getEventID() { return this.eventid; }
	
	public void setUserID(String userid) { this.userid = userid; values.put("userid", userid); }
	public String getUserID() { return this.userid; }

	/**
	 * Returns the live map held by this object, so later setter calls show up in it.
	 */
	public ContentValues getContentValues() { return this.values; }

}
