package com.dorsator.mubbl.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Row model for a media item. Each setter stores the value in its field and also under a key of
 * the same name in values, so getContentValues always matches the getters.
 */
public class Media {

	private Long id;
	private String mediaid;
	private String mediatype;
	private String eventid;
	private String eventtitle;
	private String creatorname;
	private String creatorsns;
	private String createtime;
	private String creatorthumbnailurl;
	private int numcomments;
	private int numlikes;
	private int numretweets;
	private String photourl;
	private String notecontent;
	private String locationid;
	private String creatorid;
	
	/**
	 * Holds only the columns a setter has been called for. Objects made with the no-argument
	 * constructor hold no "_id" until setId is called.
	 */
	private final ContentValues values = new ContentValues();

	public Media(){
		
	}
	/**
	 * Reads the row the cursor is positioned on. Every column listed must be in the projection,
	 * since getColumnIndex gives -1 for a missing name.
	 */
	public Media(Cursor cur){
		setId(cur.getLong(cur.getColumnIndex("_id")));
		setMediaID(cur.getString(cur.getColumnIndex("mediaid")));
		setMediaType(cur.getString(cur.getColumnIndex("mediatype")));
		setEventID(cur.getString(cur.getColumnIndex("eventid")));
		setEventTitle(cur.getString(cur.getColumnIndex("eventtitle")));
		setCreatorName(cur.getString(cur.getColumnIndex("creatorname")));
		setCreatorSNS(cur.getString(cur.getColumnIndex("creatorsns")));
		setCreateTime(cur.getString(cur.getColumnIndex("createtime")));
		setCreatorThumbnailURL(cur.getString(cur.getColumnIndex("creatorthumbnailurl")));
		// The counts are read as ints, so a column holding a larger value is truncated by the
		// cursor.
		setNumComments(cur.getInt(cur.getColumnIndex("numcomments")));
		setNumLikes(cur.getInt(cur.getColumnIndex("numlikes")));
		setNumRetweets(cur.getInt(cur.getColumnIndex("numretweets")));
		setPhotoURL(cur.getString(cur.getColumnIndex("photourl")));
		setNoteContent(cur.getString(cur.getColumnIndex("notecontent")));
		setLocationID(cur.getString(cur.getColumnIndex("locationid")));
		setCreatorID(cur.getString(cur.getColumnIndex("creatorid")));
	}
	
	public void setId(Long id) {
		this.id = id;
		// Passing null stores a null "_id" entry rather than leaving the key out.
		values.put( "_id", id);
	}

	public Long getId() {
		return id;
	}

	public void setMediaID(String id) {
		this.mediaid = id;
		values.put( "mediaid", id);
	}

	public String getMediaID() {
		return mediaid;
	}

	public void setMediaType(String type) {
		this.mediatype = type;
		values.put( "mediatype", type);
	}

	public String getMediaType() {
		return mediatype;
	}

	public void setEventID(String id) {
		this.eventid = id;
		values.put( "eventid", id);
	}

	public String getEventID() {
		return eventid;
	}

	public void setEventTitle(String title) {
		this.eventtitle = title;
		values.put( "eventtitle", title);
	}

	public String getEventTitle() {
		return eventtitle;
	}

	public void setCreatorName(String name) {
		this.creatorname = name;
		values.put( "creatorname", name);
	}

	public String getCreatorName() {
		return creatorname;
	}

	public void setCreatorSNS(String sns) {
		this.creatorsns = sns;
		values.put( "creatorsns", sns);
	}

	public String getCreatorSNS() {
		return creatorsns;
	}

	public void setCreateTime(String time) {
		this.createtime = time;
		values.put( "createtime", time);
	}

	public String getCreateTime() {
		return createtime;
	}

	public void setCreatorThumbnailURL(String url) {
		this.creatorthumbnailurl = url;
		values.put( "creatorthumbnailurl", url);
	}

	public String getCreatorThumbnailURL() {
		return creatorthumbnailurl;
	}

	public void setNumComments(int num) {
		this.numcomments = num;
		values.put( "numcomments", num);
	}

	public int getNumComments() {
		return numcomments;
	}

	public void setNumLikes(int num) {
		this.numlikes = num;
		values.put( "numlikes", num);
	}

	public int getNumLikes() {
		return numlikes;
	}

	public void setNumRetweets(int num) {
		this.numretweets = num;
		values.put( "numretweets", num);
	}

	public int getNumRetweets() {
		return numretweets;
	}

	public void setPhotoURL(String url) {
		this.photourl = url;
		values.put( "photourl", url);
	}

	public String getPhotoURL() {
		return photourl;
	}

	public void setNoteContent(String notecontent) {
		this.notecontent = notecontent;
		values.put( "notecontent", notecontent);
	}

	public String getNoteContent() {
		return notecontent;
	}

	public void setLocationID(String id) {
		this.locationid = id;
		values.put( "locationid", id);
	}

	public String getLocationID() {
		return locationid;
	}
	
	public void setCreatorID(String creatorid) {
		this.creatorid = creatorid;
		values.put( "creatorid", creatorid);
	}

	public String getCreatorID() {
		return creatorid;
	}
	
	/**
	 * Returns the live map, not a copy. Later setter calls change it, and changes made through it
	 * are not reflected in the fields.
	 */
	public ContentValues getContentValues(){
		return values;
	}
}
