/*
 * Holds one comment on a media item and keeps a ContentValues map in step with its fields, so a
 * database row can be loaded into it and written back out. Each setter stores the field and puts
 * the matching column key.
 */
package com.dorsator.mubbl.model;

import android.content.ContentValues;
import android.database.Cursor;

public class MediaComment {

	private Long id;
	private String name;
	private String picture;
	private String comment;
	private String time;
	private String mediaid;
	private String userid;
	
	/**
	 * A key appears only once its setter has run, so an object built with the empty constructor
	 * starts with no columns.
	 */
	private final ContentValues values = new ContentValues();

	public MediaComment(){
		
	}
	/**
	 * The cursor must already sit on a row that has every column named below.
	 */
	public MediaComment(Cursor cur){
		setId(cur.getLong(cur.getColumnIndex("_id")));
		setName(cur.getString(cur.getColumnIndex("name")));
		setPicture(cur.getString(cur.getColumnIndex("picture")));
		setComment(cur.getString(cur.getColumnIndex("comment")));
		setTime(cur.getString(cur.getColumnIndex("time")));
		setMediaID(cur.getString(cur.getColumnIndex("mediaid")));
		setUserId(cur.getString(cur.getColumnIndex("userid")));
		
	}
	
	public void setId(Long id) {
		this.id = id;
		values.put( "_id", id);
	}

	public Long getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
		values.put( "name", name);
	}

	public String getName() {
		return name;
	}

	public void setPicture(String pic) {
		this.picture = pic;
		values.put("picture", pic);
	}

	public String getPicture() {
		return picture;
	}

	public void setComment(String com) {
		this.comment = com;
		values.put( "comment", com);
	}

	public String getComment() {
		return comment;
	}

	public void setTime(String time) {
		this.time = time;
		values.put( "time", time);
	}

	public String getTime() {
		return time;
	}

	public void setMediaID(String id) {
		this.mediaid = id;
		values.put("mediaid", id);
	}

	public String getMediaID() {
		return mediaid;
	}
	
	public void setUserId(String id){
		this.userid = id;
		values.put("userid", id);
	}
	
	public String getUserId(){
		return userid;
	}
	
	/**
	 * Returns the same map the setters write to, not a copy, so later setter calls show up in it.
	 */
	public ContentValues getContentValues(){
		return values;
	}
}
