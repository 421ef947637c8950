/*
 * Holds one photo row: its uri, a time, the event it belongs to, an uploading flag and two
 * progress counters, plus the local _id. Each setter updates a field and the same-named key in a
 * ContentValues map. Reading a row through the Cursor constructor and handing it back through
 * getContentValues therefore use one set of column names.
 */
package com.dorsator.mubbl.model;

import android.content.ContentValues;
import android.database.Cursor;

//This class models a Auto Sync Photo
public class AutoSyncPhoto {
	private String uri;
	private String time;
	private String eventid;
	private String eventtitle;
	/**
	 * Defaults to false on a fresh object, and when read from a cursor a NULL cell also gives
	 * false.
	 */
	private boolean uploading;
	/**
	 * Nothing ties progress to progressmax. For example, progress 30 with progressmax 120 would
	 * read as a quarter done, but the setters enforce no range.
	 */
	private int progress;
	private int progressmax;

	private Long id;
	/**
	 * Starts empty and gains one key per setter call, so after the Cursor constructor it holds all
	 * eight columns including _id.
	 */
	private final ContentValues values = new ContentValues();

	//Constructor
	public AutoSyncPhoto() {
	}

	//Construct Auto Sync Photo from Cursor
	public AutoSyncPhoto(Cursor cursor){
		//Assign properties
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setUri(cursor.getString(cursor.getColumnIndex("uri")));
		setTime(cursor.getString(cursor.getColumnIndex("time")));
		setEventId(cursor.getString(cursor.getColumnIndex("eventid")));
		setEventTitle(cursor.getString(cursor.getColumnIndex("eventtitle")));
		// Read as an integer since SQLite has no boolean type: nonzero is true, while 0 or NULL is
		// false.
		setUploading(cursor.isNull(cursor.getColumnIndex("uploading")) ? false : (cursor.getInt(cursor.getColumnIndex("uploading"))!=0));
		setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
		setProgressMax(cursor.getInt(cursor.getColumnIndex("progressmax")));
	}

	//Local Identifier
	public void setId(Long id){
		this.id = id;
		this.values.put("_id", id);
	}
	public Long getId(){
		return this.id;
	}

	//Uri of the photo
	public void setUri(String uri){
		this.uri = uri;
		this.values.put("uri", uri);
	}
	public String getUri(){
		return this.uri;
	}

	//Time
	public void setTime(String time){
		this.time = time;
		this.values.put("time", time);
	}
	public String getTime(){
		return this.time;
	}

	//Event Id
	public void setEventId(String eventid){
		this.eventid = eventid;
		this.values.put("eventid", eventid);
	}
	public String getEventId(){
		return this.eventid;
	}

	//Event Title
	public void setEventTitle(String eventtitle){
		this.eventtitle = eventtitle;
		this.values.put("eventtitle", eventtitle);
	}
	public String getEventTitle(){
		return this.eventtitle;
	}

	//Uploading
	public void setUploading(boolean uploading) {
		this.uploading = uploading;
		this.values.put("uploading", uploading);
	}
	public boolean getUploading(){
		return this.uploading;
	}

	//Progress
	public void setProgress(int progress){
		this.progress = progress;
		this.values.put("progress", progress);
	}
	public int getProgress(){
		return this.progress;
	}

	//Progress Max
	public void setProgressMax(int progressmax){
		this.progressmax = progressmax;
		this.values.put("progressmax", progressmax);
	}
	public int getProgressMax(){
		return this.progressmax;
	}
	
	//Content Values
	public ContentValues getContentValues(){
		return this.values;
	}
}
