package com.dorsator.mubbl.model;

import android.content.ContentValues;
import android.database.Cursor;

//This class models a member of an Event
public class EventMember {
	/**
	 * Both fields mirror keys in values, and only the setters keep them in step.
	 */
	private String eventid; //the Event that this link is associated with
	private String userid; //the Id of the user who is a member of the above event

	private Long id;
	private final ContentValues values = new ContentValues();

	//Constructor
	public EventMember() {
	}

	//Construct EventMember from Cursor
	public EventMember(Cursor cursor){
		//Assign properties
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		// Reads the cursor's current row. _id, eventid and userid must all be in the projection.
		setEventID(cursor.getString(cursor.getColumnIndex("eventid")));
		setUserID(cursor.getString(cursor.getColumnIndex("userid")));
	}

	//Local Identifier
	public void setId(Long id){
		this.id = id;
		this.values.put("_id", id);
	}
	public Long getId(){
		return this.id;
	}

	//Event ID
	public void setEventID(String eventid){
		this.eventid = eventid;
		this.values.put("eventid", eventid);
	}
	public String getEventID(){
		return this.eventid;
	}

	//User ID
	public void setUserID(String userid){
		this.userid = userid;
		this.values.put("userid", userid);
	}
	public String getUserID(){
		return this.userid;
	}

	//Content Values
	public ContentValues getContentValues(){
		return this.values;
	}
}
