/*
 * Holds one comment on a media item as read from JSON. Only the setters carry key names, and
 * several keys differ from the field names: content fills the comment text, creator_name the name,
 * creator_thumbnail the picture and created the time.
 */
package com.dorsator.mubbl.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaCommentResponse {
	
	// Fields
	/////////////////////////////////////////////////////////////////
	
	private String mMediaId;
	private String mCommentId;
	private String mComment;
	private String mName;
	private String mPicture;
	private String mUserId;
	private String mTime;
	
	// Getters / Setters
	/////////////////////////////////////////////////////////////////
	public String getMediaId() { return mMediaId; }
	
	@JsonProperty("media_id")
	public void setMediaId(String value) { mMediaId = value; }
	
	public String getCommentId() { return mCommentId; }
	
	@JsonProperty("comment_id")
	public void setCommentId(String value) { mCommentId = value; }
	
	public String getComment() { return mComment; }
	
	@JsonProperty("content")
	public void setComment(String value) { mComment = value; }
	
	public String getName() { return mName; }
	
	@JsonProperty("creator_name")
	public void setName(String value) { mName = value; }
	
	public String getPicture() { return mPicture; }
	
	@JsonProperty("creator_thumbnail")
	public void setPicture(String value) { mPicture = value; }
	
	public String getTime() { return mTime; }
	
	/**
	 * The created time is kept as the raw string from the server; nothing here parses or checks
	 * it.
	 */
	@JsonProperty("created")
	public void setTime(String value) { mTime = value; }
	
	public String getUserId() { return mUserId; }
	
	/**
	 * The user_id key fills this field, kept beside the creator's name and thumbnail set above.
	 */
	@JsonProperty("user_id")
	public void setUserId(String value) { mUserId = value; }
}
