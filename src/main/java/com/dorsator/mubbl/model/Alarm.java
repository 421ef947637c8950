/*
 * Holds one alarm row (event id, time, action and local _id) in typed fields mirrored into a
 * ContentValues map. The Cursor constructor fills both through the setters, and getContentValues
 * returns the map for writing.
 */
package com.dorsator.mubbl.model;

import android.content.ContentValues;
import android.database.Cursor;

//This class models an Alarm on an Event
public class Alarm {
	private String eventid;
	/**
	 * Kept as a string as read or set, and nothing here parses it.
	 */
	private String time;
	private String action;

	private Long id;
	private final ContentValues values = new ContentValues();

	//Constructor
	public Alarm() {
	}

	//Construct Alarm from Cursor
	public Alarm(Cursor cursor){
		//Assign properties
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setEventId(cursor.getString(cursor.getColumnIndex("eventid")));
		setTime(cursor.getString(cursor.getColumnIndex("time")));
		setAction(cursor.getString(cursor.getColumnIndex("action")));
	}

	//Local Identifier
	public void setId(Long id){
		this.id = id;
		this.values.put("_id", id);
	}
	public Long getId(){
		return this.id;
	}

	//Event Id
	public void setEventId(String eventid){
		this.eventid = eventid;
		this.values.put("eventid", eventid);
	}
	public String getEventId(){
		return this.eventid;
	}

	//Alarm Time
	public void setTime(String time){
		this.time = time;
		this.values.put("time", time);
	}
	public String getTime(){
		return this.time;
	}

	//Alarm Action
	public void setAction(String action){
		this.action = action;
		this.values.put("action", action);
	}
	public String getAction(){
		return this.action;
	}

	//Content Values
	public ContentValues getContentValues(){
		// Returns the live map, which holds only the keys whose setters have run.
		return this.values;
	}
}
