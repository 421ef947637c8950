/*
 * Describes an upload and its progress as exchanged in JSON: upload id, file type and size, upload
 * link, nested chunk progress in MediaUploadStatus, and the resulting service URLs. The status key
 * arrives as a string, and its setter turns it into a MediaUploadStatusType. getFileUrl offers one
 * usable URL and is kept out of serialization.
 */
package com.dorsator.mubbl.response;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaUploadResponse {
	
	// Fields
	/////////////////////////////////////////////////////////////////
	private int mUploadId;
	private String mFileType;
	private int mFileSize;
	private MediaUploadStatusType mStatus;
	private String mUploadLink;
	private MediaUploadStatus mUploadStatus;
	private String mFacebookUrl;
	private String mTwitterUrl;
	
	// Getters / Setters
	/////////////////////////////////////////////////////////////////	
	@JsonProperty("upload_id")
	public int getUploadId() { return mUploadId; }
	
	@JsonProperty("upload_id")
	public void setUploadId(int value) { mUploadId = value; }
	
	@JsonProperty("file_type")
	public String getFileType() { return mFileType; }
	
	@JsonProperty("file_type")
	public void setFileType(String type) { mFileType = type; }
	
	@JsonProperty("file_size")
	public int getFileSize() { return mFileSize; }
	
	@JsonProperty("file_size")
	public void setFileSize(int fileSize) { mFileSize = fileSize; }
	
	@JsonProperty("status")
	public MediaUploadStatusType getStatus() { return mStatus; }
	
	@JsonProperty("status")
	public void setStatus(String value) {		
		// Maps the raw string through fromJsonString, so "partial" becomes Partial, while an
		// unknown, differently cased or null value leaves the status null.
		mStatus = MediaUploadStatusType.fromJsonString(value); 
	}

	@JsonProperty("upload_link")
	public String getUploadLink() { return mUploadLink; }
	
	@JsonProperty("upload_link")
	public void setUploadLink(String value) { mUploadLink = value; }
	
	@JsonProperty("upload_status")
	public MediaUploadStatus getUploadStatus() { return mUploadStatus; }
	
	@JsonProperty("upload_status")
	public void setUploadStatus(MediaUploadStatus value) { mUploadStatus = value; }
	
	@JsonProperty("facebook_url")
	public String getFacebookUrl() { return mFacebookUrl; }
	
	@JsonProperty("facebook_url")
	public void setFacebookUrl(String value) { mFacebookUrl = value; }
	
	@JsonProperty("twitter_url")
	public String getTwitterUrl() { return mTwitterUrl; }
	
	@JsonProperty("twitter_url")
	public void setTwitterUrl(String value) { mTwitterUrl = value; }
	
	@JsonIgnore
	public String getFileUrl() { 
		// Prefers the Facebook URL and uses the Twitter URL only when that is null, so an empty
		// Facebook URL still wins; when both are null the result is null.
		return mFacebookUrl != null
			? mFacebookUrl
				: mTwitterUrl;
	}
}
