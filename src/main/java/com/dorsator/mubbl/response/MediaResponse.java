/*
 * Holds one media post as read from JSON, with counts, creator details and several service URLs.
 * Most members only bind keys. getCreatorSns works out the service from service_type or, failing
 * that, from the post_facebook and post_twitter flags. getPhotoUrl then uses that service to
 * choose which stored URL to return. getCreatedTime substitutes the current time when no created
 * value arrived.
 */
package com.dorsator.mubbl.response;

import com.dorsator.mubbl.util.DateTime;

import java.util.Calendar;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaResponse {
	
	// Fields
	/////////////////////////////////////////////////////////////////
	private String mMediaId;
	private String mEventId;
	private String mLocationId;
	private String mMediaType;
	private String mNoteContent;
	private String mCreatorId;
	private String mFacebookId;
	private String mCreatorName;
	private String mCreatorThumbnail;
	private String mFileType;
	
	private int mFileSize;
	private String mFacebookUrl;
	private String mTwitterUrl;

	private String mTwitterId;
	/**
	 * These two flags only affect getCreatorSns when service_type was absent or null.
	 */
	private boolean mPostFacebook;
	private boolean mPostTwitter;
	private String mCreatorSns;
	private int mCommentCount;
	private int mLikesCount;
	private int mRetweetsCount;
	private String mCreatedTime;
	private String mInstagramUrl;
	private String mShareUrl;
	/**
	 * The active key arrives as an int, and nothing here limits its values.
	 */
	private int mActive;
	
	// Getters / Setters
	/////////////////////////////////////////////////////////////////
	
	public String getPhotoUrl() {
		// Chooses the URL that matches the resolved service: "facebook" gives the Facebook URL and
		// "twitter" the Twitter URL. Any other value, including an unexpected service_type such as
		// "other", falls to the Instagram URL, and the chosen field may still be null if the
		// server omitted it.
		String creatorSns = getCreatorSns();
		return 
			creatorSns.equals("facebook")
				? mFacebookUrl
					: creatorSns.equals("twitter")
						? mTwitterUrl
							: mInstagramUrl;
	}
	
	@JsonProperty("service_type")
	public void setCreatorSns(String value) { mCreatorSns = value; }
	public String getCreatorSns() { 
		// An explicit service_type wins even when the post flags disagree. Otherwise post_facebook
		// true gives "facebook", else post_twitter true gives "twitter", else "instagram". For
		// example, with no service_type, post_facebook false and post_twitter true, the result is
		// "twitter". The result is never null, so getPhotoUrl can call equals on it directly.
		return mCreatorSns != null
			? mCreatorSns
				: mPostFacebook
					? "facebook"
						: mPostTwitter ? "twitter" : "instagram"; }
	
	
	@JsonProperty("num_comments")
	public void setCommentCount(int value) { mCommentCount = value; }
	public int getCommentCount() { return mCommentCount; }
	
	@JsonProperty("num_likes")
	public void setLikesCount(int value) { mLikesCount = value; }
	public int getLikesCount() { return mLikesCount; }
	
	/**
	 * The num_tweets key fills the retweets count, so the setter and getter names differ.
	 */
	@JsonProperty("num_tweets")
	public void setTweetsCount(int value) { mRetweetsCount = value; }
	public int getRetweetsCount() { return mRetweetsCount; }
	
	@JsonProperty("created")
	public void setCreatedTime(String value) { mCreatedTime = value; }
	public String getCreatedTime() { 
		// When created was absent, each call formats the current moment with
		// DateTime.calendarToString and does not store it, so two calls can return different
		// times.
		return mCreatedTime != null
			? mCreatedTime
				: DateTime.calendarToString(Calendar.getInstance()); }

	public int getActive() { return mActive; }
	
	@JsonProperty("active")
	public void setActive(int value) { mActive = value; }
	
	public String getEventId() { return mEventId; }
	
	@JsonProperty("event_id")
	public void setEventId(String value) { mEventId = value; }
	
	public String getMediaId() { return mMediaId; }
	
	@JsonProperty("media_id")
	public void setMediaId(String value) { mMediaId = value; }
	
	public String getMediaType() { return mMediaType; }
	
	@JsonProperty("type")
	public void setMediaType(String value) { mMediaType = value; }
	
	public String getNoteContent() { return mNoteContent; }
	
	/**
	 * The content key fills the note text field, whatever the media type is.
	 */
	@JsonProperty("content")
	public void setNoteContent(String value) { mNoteContent = value; }
	
	
	
	public String getCreatorId() { return mCreatorId; }
	
	@JsonProperty("user_id")
	public void setCreatorId(String value) { mCreatorId = value; }
	
	public String getCreatorName() { return mCreatorName; }
	
	@JsonProperty("creator_name")
	public void setCreatorName(String value) { mCreatorName = value; }
	
	public String getCreatorThumbnail() { return mCreatorThumbnail; }
	
	@JsonProperty("creator_thumbnail")
	public void setCreatorThumbnail(String value) { mCreatorThumbnail = value; }
	
	public boolean isPostFacebook() { return mPostFacebook; }
	
	@JsonProperty("post_facebook")
	public void setPostFacebook(boolean value) { mPostFacebook = value; }
	
	public String getFacebookId() { return mFacebookId; }
	
	@JsonProperty("facebook_id")
	public void setFacebookId(String value) { mFacebookId = value; }
	
	public boolean isPostTwitter() { return mPostTwitter; }
	
	@JsonProperty("post_twitter")
	public void setPostTwitter(boolean value) { mPostTwitter = value; }
	
	public String getTwitterId() { return mTwitterId; }
	
	@JsonProperty("twitter_id")
	public void setTwitterId(String value) { mTwitterId = value; }
	
	public int getFileSize() { return mFileSize; }
	
	@JsonProperty("file_size")
	public void setFileSize(int value) { mFileSize = value; }
	
	public String getFileType() { return mFileType; }
	
	@JsonProperty("file_type")
	public void setFileType(String value) { mFileType = value; }
	
	public String getFacebookUrl() { return mFacebookUrl; }
	
	@JsonProperty("facebook_url")
	public void setFacebookUrl(String value) { mFacebookUrl = value; }
	
	public String getTwitterUrl() { return mTwitterUrl; }
	
	@JsonProperty("twitter_url")
	public void setTwitterUrl(String value) { mTwitterUrl = value; }
	
	public String getInstagramUrl() { return mInstagramUrl; }
	
	@JsonProperty("instagram_url")
	public void setInstagramUrl(String value) { mInstagramUrl = value; }
	
	public String getShareUrl() { return mShareUrl; }
	
	/**
	 * The share key holds the share URL; no other key maps to this field.
	 */
	@JsonProperty("share")
	public void setShareUrl(String value) { mShareUrl = value; }
	
	public String getLocationId() { return mLocationId; }
	
	@JsonProperty("location_id")
	public void setLocationId(String value) { mLocationId = value; }
}
