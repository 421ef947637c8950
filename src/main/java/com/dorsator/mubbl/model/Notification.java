/*
 * Holds one notification (a start and end time, a title, text, a photo, two free data strings and
 * an action) as strings plus an id. Every setter writes both the field and a ContentValues entry
 * under the same column name the Cursor constructor reads. The map can therefore be passed
 * straight to a database insert or update.
 */
package com.dorsator.mubbl.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Notification {

	private Long id;
	private String start;
	private String end;
	private String title;
	private String text;
	private String photo;
	private String data1;
	private String data2;
	private String action;
	
	/**
	 * Filled only by the setters, so it holds just the columns set so far; with the empty
	 * constructor it starts with no columns.
	 */
	private final ContentValues values = new ContentValues();

	public Notification(){
		
	}
	/**
	 * Reads the row the cursor is positioned on, and that row must have every column named below.
	 * Start and end come back as raw strings with no parsing.
	 */
	public Notification(Cursor cur){
		setId(cur.getLong(cur.getColumnIndex("_id")));
		setStart(cur.getString(cur.getColumnIndex("start")));
		setEnd(cur.getString(cur.getColumnIndex("end")));
		setTitle(cur.getString(cur.getColumnIndex("title")));
		setText(cur.getString(cur.getColumnIndex("text")));
		setPhoto(cur.getString(cur.getColumnIndex("photo")));
		setData1(cur.getString(cur.getColumnIndex("data1")));
		setData2(cur.getString(cur.getColumnIndex("data2")));
		setAction(cur.getString(cur.getColumnIndex("action")));
	}
	
	public void setId(Long id) {
		this.id = id;
		values.put( "_id", id);
	}

	public Long getId() {
		return id;
	}
	
	public void setStart(String time) {
		this.start = time;
		values.put("start", time);
	}

	public String getStart() {
		return start;
	}
	
	public void setEnd(String time) {
		this.end = time;
		values.put("end", time);
	}

	public String getEnd() {
		return end;
	}
	
	public void setTitle(String title) {
		this.title = title;
		values.put("title", title);
	}

	public String getTitle() {
		return title;
	}

	public void setText(String text) {
		this.text = text;
		values.put( "text", text);
	}

	public String getText() {
		return text;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
		values.put( "photo", photo);
	}

	public String getPhoto() {
		return photo;
	}

	public void setData1(String data) {
		this.data1 = data;
		values.put("data1", data);
	}

	public String getData1() {
		return data1;
	}
	
	public void setData2(String data) {
		this.data2 = data;
		values.put("data2", data);
	}

	public String getData2() {
		return data2;
	}
	
	public void setAction(String type) {
		this.action = type;
		values.put("action", type);
	}

	public String getAction() {
		return action;
	}	
	
	/**
	 * This is the live map behind the setters rather than a copy, so later changes to the object
	 * also change what this returns.
	 */
	public ContentValues getContentValues(){
		return values;
	}
}
