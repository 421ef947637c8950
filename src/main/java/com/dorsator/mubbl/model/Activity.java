/*
 * Carries one activity row: fifteen text or numeric columns plus the local _id, each kept both in
 * a typed field and under the same column name in a ContentValues map. Reading goes through the
 * Cursor constructor, which routes every column through its setter so the map is filled in one
 * pass. Writing goes through getContentValues, which returns that map. Because the map only gains
 * keys when a setter runs, an object built with the no-arg constructor yields only the columns
 * explicitly set.
 */
package com.dorsator.mubbl.model;

import android.content.ContentValues;
import android.database.Cursor;

//This class models an activity on an Event
public class Activity {
	private String activityid; //id
	private String eventid;
	private String eventtitle;
	private String userid;
	private String username;
	private String activitytype;
	private String modeltype;
	private String modelid;
	private String userphoto;
	private String activityphoto;
	/**
	 * Date and time are kept as a string exactly as read or set, and no parsing or format check
	 * happens here.
	 */
	private String activitydatetime;
	/**
	 * A plain int, so a fresh object reports 0 comments even though the map has no numcomments key
	 * until setNumComments runs.
	 */
	private int numcomments;
	private String modelsns;
	private String activitynote;
	private String requesttag;

	/**
	 * Boxed Long so it can stay null on an object built with the no-arg constructor. setId(null)
	 * puts an explicit null under _id rather than leaving the key out.
	 */
	private Long id;
	/**
	 * The reference is final, but the map itself is mutable and is shared with callers through
	 * getContentValues.
	 */
	private final ContentValues values = new ContentValues();

	//Constructor
	public Activity() {
	}

	//Construct Activity from Cursor
	public Activity(Cursor cursor){
		//Assign properties
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setActivityId(cursor.getString(cursor.getColumnIndex("activityid")));
		setEventId(cursor.getString(cursor.getColumnIndex("eventid")));
		setEventTitle(cursor.getString(cursor.getColumnIndex("eventtitle")));
		setUserId(cursor.getString(cursor.getColumnIndex("userid")));
		setUserName(cursor.getString(cursor.getColumnIndex("username")));
		setActivityType(cursor.getString(cursor.getColumnIndex("activitytype")));
		setModelType(cursor.getString(cursor.getColumnIndex("modeltype")));
		setModelId(cursor.getString(cursor.getColumnIndex("modelid")));
		setUserPhoto(cursor.getString(cursor.getColumnIndex("userphoto")));
		setActivityPhoto(cursor.getString(cursor.getColumnIndex("activityphoto")));
		setActivityDateTime(cursor.getString(cursor.getColumnIndex("activitydatetime")));
		// The count is read with getInt directly, with no isNull check like the one the boolean
		// columns in the other models get.
		setNumComments(cursor.getInt(cursor.getColumnIndex("numcomments")));
		setModelSNS(cursor.getString(cursor.getColumnIndex("modelsns")));
		setActivityNote(cursor.getString(cursor.getColumnIndex("activitynote")));
		setRequestTag(cursor.getString(cursor.getColumnIndex("requesttag")));
	}

	//Local Identifier
	public void setId(Long id){
		this.id = id;
		this.values.put("_id", id);
	}
	public Long getId(){
		return this.id;
	}

	//Activity Id
	public void setActivityId(String activityid){
		this.activityid = activityid;
		this.values.put("activityid", activityid);
	}
	public String getActivityId(){
		return this.activityid;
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

	//User Id
	public void setUserId(String userid){
		this.userid = userid;
		this.values.put("userid", userid);
	}
	public String getUserId(){
		return this.userid;
	}

	//User Name
	public void setUserName(String username){
		this.username = username;
		this.values.put("username", username);
	}
	public String getUserName(){
		return this.username;
	}

	//Activity Type
	public void setActivityType(String activitytype){
		this.activitytype = activitytype;
		this.values.put("activitytype", activitytype);
	}
	public String getActivityType(){
		return this.activitytype;
	}

	//Model Type
	public void setModelType(String modeltype){
		this.modeltype = modeltype;
		this.values.put("modeltype", modeltype);
	}
	public String getModelType(){
		return this.modeltype;
	}

	//Model Id
	public void setModelId(String modelid){
		this.modelid = modelid;
		this.values.put("modelid", modelid);
	}
	public String getModelId(){
		return this.modelid;
	}

	//User Photo
	public void setUserPhoto(String userphoto){
		this.userphoto = userphoto;
		this.values.put("userphoto", userphoto);
	}
	public String getUserPhoto(){
		return this.userphoto;
	}

	//Activity Photo
	public void setActivityPhoto(String activityphoto){
		this.activityphoto = activityphoto;
		this.values.put("activityphoto", activityphoto);
	}
	public String getActivityPhoto(){
		return this.activityphoto;
	}

	//Activity Date and Time
	public void setActivityDateTime(String activitydatetime){
		this.activitydatetime = activitydatetime;
		this.values.put("activitydatetime", activitydatetime);
	}
	public String getActivityDateTime(){
		return this.activitydatetime;
	}

	//Number of comments
	public void setNumComments(int numcomments){
		this.numcomments = numcomments;
		this.values.put("numcomments", numcomments);
	}
	public int getNumComments(){
		return this.numcomments;
	}

	//Social Network Id
	public void setModelSNS(String modelsns){
		this.modelsns = modelsns;
		this.values.put("modelsns", modelsns);
	}
	public String getModelSNS(){
		return this.modelsns;
	}

	//Note contents
	public void setActivityNote(String activitynote){
		this.activitynote = activitynote;
		this.values.put("activitynote", activitynote);
	}
	public String getActivityNote(){
		return this.activitynote;
	}

	//Request Tag
	public void setRequestTag(String requesttag){
		this.requesttag = requesttag;
		this.values.put("requesttag", requesttag);
	}
	public String getRequestTag(){
		return this.requesttag;
	}
	
	//Content Values
	public ContentValues getContentValues(){
		// Returns the same map instance on every call, not a copy, so a caller's edits and any
		// later setter calls are visible on both sides.
		return this.values;
	}
}
