/*
 * Represents one event row with twenty-four columns plus the local _id. These cover the id and
 * title, counts of media, locations and members, start and end strings, coordinates, display
 * strings, privacy and owner, four boolean flags and five member thumbnail strings. As in the
 * other models, each setter writes a typed field and the same-named ContentValues key together.
 * The Cursor constructor fills every column by routing it through its setter, and getContentValues
 * returns that map for database writes.
 */
package com.dorsator.mubbl.model;

import android.content.ContentValues;
import android.database.Cursor;

//This class models an Event
public class Event {
	private String eventid;
	private String title;
	/**
	 * The three counts are plain ints read with getInt and no NULL check, unlike the boolean
	 * flags.
	 */
	private int nummedia;
	private int numlocations;
	private int nummembers;
	private boolean isactive;
	/**
	 * Start and end stay as strings, and no ordering between them is checked here.
	 */
	private String start;
	private String end;
	/**
	 * Doubles default to 0.0 on a fresh object, which looks the same as a real coordinate of 0,
	 * while the map still lacks the key until the setter runs.
	 */
	private double latitude;
	private double longitude;
	private String locationname;
	private String thumbnailurl;
	private String hashtag;
	private String viewname;
	private String privacy;
	private String eventownerid;
	private boolean hasjoined; //indicates whether the user has joined this event
	private boolean hasuploaded; //indicates whether the user has uploaded media to this event
	private String memberthumbnail1;
	private String memberthumbnail2;
	private String memberthumbnail3;
	private String memberthumbnail4;
	private String memberthumbnailx;
	private boolean isparticipant;

	/**
	 * Boxed so it can be null before setId, and the Cursor constructor boxes the getLong result
	 * into it.
	 */
	private Long id;
	/**
	 * Starts empty, and each setter adds or replaces one key. After the Cursor constructor it
	 * holds all twenty-five columns including _id.
	 */
	private final ContentValues values = new ContentValues();

	//Constructor
	public Event() {
	}

	//Construct Event from Cursor
	public Event(Cursor cursor){
		//Assign properties
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		// Each column index is looked up by name, so the cursor must sit on a row and expose these
		// exact names.
		setEventID(cursor.getString(cursor.getColumnIndex("eventid")));
		setTitle(cursor.getString(cursor.getColumnIndex("title")));
		setNumMedia(cursor.getInt(cursor.getColumnIndex("nummedia")));
		setNumLocations(cursor.getInt(cursor.getColumnIndex("numlocations")));
		setNumMembers(cursor.getInt(cursor.getColumnIndex("nummembers")));
		// Integer flag: nonzero gives true, while 0 or a NULL cell gives false. The isNull test
		// runs first so that NULL maps to false explicitly, and the same pattern repeats for the
		// other three flags.
		setIsActive(cursor.isNull(cursor.getColumnIndex("isactive")) ? false : (cursor.getInt(cursor.getColumnIndex("isactive"))!=0));
		setStart(cursor.getString(cursor.getColumnIndex("start")));
		setEnd(cursor.getString(cursor.getColumnIndex("end")));
		// For example, a row with latitude 51.5 and longitude -0.12 sets both fields and puts the
		// same two doubles into the map.
		setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
		setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
		setLocationName(cursor.getString(cursor.getColumnIndex("locationname")));
		setThumbnailURL(cursor.getString(cursor.getColumnIndex("thumbnailurl")));
		setHashtag(cursor.getString(cursor.getColumnIndex("hashtag")));
		setViewName(cursor.getString(cursor.getColumnIndex("viewname")));
		setPrivacy(cursor.getString(cursor.getColumnIndex("privacy")));
		setEventOwnerID(cursor.getString(cursor.getColumnIndex("eventownerid")));
		setHasJoined(cursor.isNull(cursor.getColumnIndex("hasjoined")) ? false : (cursor.getInt(cursor.getColumnIndex("hasjoined"))!=0));
		setHasUploaded(cursor.isNull(cursor.getColumnIndex("hasuploaded")) ? false : (cursor.getInt(cursor.getColumnIndex("hasuploaded"))!=0));
		setMemberThumbnail1(cursor.getString(cursor.getColumnIndex("memberthumbnail1")));
		setMemberThumbnail2(cursor.getString(cursor.getColumnIndex("memberthumbnail2")));
		setMemberThumbnail3(cursor.getString(cursor.getColumnIndex("memberthumbnail3")));
		setMemberThumbnail4(cursor.getString(cursor.getColumnIndex("memberthumbnail4")));
		setMemberThumbnailX(cursor.getString(cursor.getColumnIndex("memberthumbnailx")));
		setIsParticipant(cursor.isNull(cursor.getColumnIndex("isparticipant")) ? false : (cursor.getInt(cursor.getColumnIndex("isparticipant"))!=0));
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

	//Event Title
	public void setTitle(String title){
		this.title = title;
		this.values.put("title", title);
	}
	public String getTitle(){
		return this.title;
	}

	//Total number of media uploaded to this event
	public void setNumMedia(int nummedia){
		this.nummedia = nummedia;
		this.values.put("nummedia", nummedia);
	}
	public int getNumMedia(){
		return this.nummedia;
	}

	//Number of unique locations at which media has been uploaded to this event
	public void setNumLocations(int numlocations){
		this.numlocations = numlocations;
		this.values.put("numlocations", numlocations);
	}
	public int getNumLocations(){
		return this.numlocations;
	}

	//Number of members (i.e. people who have joined this event)
	public void setNumMembers(int nummembers){
		this.nummembers = nummembers;
		this.values.put("nummembers", nummembers);
	}
	public int getNumMembers(){
		return this.nummembers;
	}

	//Active
	public void setIsActive(boolean isactive) {
		this.isactive = isactive;
		// Stored in the map as a Boolean, so setIsActive(true) leaves isactive=true in
		// getContentValues alongside the field.
		this.values.put("isactive", isactive);
	}
	public boolean getIsActive(){
		return this.isactive;
	}

	//Start time
	public void setStart(String start){
		this.start = start;
		this.values.put("start", start);
	}
	public String getStart(){
		return this.start;
	}

	//End time
	public void setEnd(String end){
		this.end = end;
		this.values.put("end", end);
	}
	public String getEnd(){
		return this.end;
	}

	//Latitude
	public void setLatitude(double latitude){
		this.latitude = latitude;
		this.values.put("latitude", latitude);
	}
	public double getLatitude(){
		return this.latitude;
	}

	//Longitude
	public void setLongitude(double longitude){
		this.longitude = longitude;
		this.values.put("longitude", longitude);
	}
	public double getLongitude(){
		return this.longitude;
	}

	//Location Name
	public void setLocationName(String locationname){
		this.locationname = locationname;
		this.values.put("locationname", locationname);
	}
	public String getLocationName(){
		return this.locationname;
	}

	//Thumbnail url
	public void setThumbnailURL(String thumbnailurl){
		this.thumbnailurl = thumbnailurl;
		this.values.put("thumbnailurl", thumbnailurl);
	}
	public String getThumbnailURL(){
		return this.thumbnailurl;
	}

	//Hashtag
	public void setHashtag(String hashtag){
		this.hashtag = hashtag;
		this.values.put("hashtag", hashtag);
	}
	public String getHashtag(){
		return this.hashtag;
	}

	//View name
	public void setViewName(String viewname){
		this.viewname = viewname;
		this.values.put("viewname", viewname);
	}
	public String getViewName(){
		return this.viewname;
	}

	//Privacy setting
	public void setPrivacy(String privacy){
		this.privacy = privacy;
		this.values.put("privacy", privacy);
	}
	public String getPrivacy(){
		return this.privacy;
	}

	//Event owner id
	public void setEventOwnerID(String eventownerid){
		this.eventownerid = eventownerid;
		this.values.put("eventownerid", eventownerid);
	}
	public String getEventOwnerID(){
		return this.eventownerid;
	}

	//Has Joined
	public void setHasJoined(boolean hasjoined) {
		this.hasjoined = hasjoined;
		this.values.put("hasjoined", hasjoined);
	}
	public boolean getHasJoined(){
		return this.hasjoined;
	}

	//Has Uploaded
	public void setHasUploaded(boolean hasuploaded) {
		this.hasuploaded = hasuploaded;
		this.values.put("hasuploaded", hasuploaded);
	}
	public boolean getHasUploaded(){
		return this.hasuploaded;
	}

	//Member thumbnail 1
	public void setMemberThumbnail1(String memberthumbnail1){
		this.memberthumbnail1 = memberthumbnail1;
		this.values.put("memberthumbnail1", memberthumbnail1);
	}
	public String getMemberThumbnail1(){
		return this.memberthumbnail1;
	}

	//Member thumbnail 2
	public void setMemberThumbnail2(String memberthumbnail2){
		this.memberthumbnail2 = memberthumbnail2;
		this.values.put("memberthumbnail2", memberthumbnail2);
	}
	public String getMemberThumbnail2(){
		return this.memberthumbnail2;
	}

	//Member thumbnail 3
	public void setMemberThumbnail3(String memberthumbnail3){
		this.memberthumbnail3 = memberthumbnail3;
		this.values.put("memberthumbnail3", memberthumbnail3);
	}
	public String getMemberThumbnail3(){
		return this.memberthumbnail3;
	}

	//Member thumbnail 4
	public void setMemberThumbnail4(String memberthumbnail4){
		this.memberthumbnail4 = memberthumbnail4;
		this.values.put("memberthumbnail4", memberthumbnail4);
	}
	public String getMemberThumbnail4(){
		return this.memberthumbnail4;
	}

	//Member thumbnail X
	public void setMemberThumbnailX(String memberthumbnailx){
		this.memberthumbnailx = memberthumbnailx;
		this.values.put("memberthumbnailx", memberthumbnailx);
	}
	public String getMemberThumbnailX(){
		return this.memberthumbnailx;
	}

	//Is participant
	public void setIsParticipant(boolean isparticipant) {
		this.isparticipant = isparticipant;
		this.values.put("isparticipant", isparticipant);
	}
	public boolean getIsParticipant(){
		return this.isparticipant;
	}

	//Content Values
	public ContentValues getContentValues(){
		// Returns the same live map each call, so setters called after this still change what the
		// caller holds.
		return this.values;
	}
}
