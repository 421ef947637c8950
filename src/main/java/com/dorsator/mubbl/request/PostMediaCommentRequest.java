/*
 * Posts a text comment on a media item. The media id goes into the URI /media/<id>/comments, and
 * the comment text goes into the JSON body under the key "content". Both strings are copied at
 * construction and survive a Parcel round trip in that order.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.MediaCommentResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class PostMediaCommentRequest extends MubblRequest<MediaCommentResponseWrapper> {
	public static final Parcelable.Creator<PostMediaCommentRequest> CREATOR = new Creator<PostMediaCommentRequest>() {
		public PostMediaCommentRequest createFromParcel(Parcel in) {
			return new PostMediaCommentRequest(in);
		}

		@Override
		public PostMediaCommentRequest[] newArray(int size) {
			return new PostMediaCommentRequest[size];
		}
	};

	private String mMediaId;
	private String mComment;

	public PostMediaCommentRequest(String mediaId, String comment) {
		super(RequestType.Post);

		mMediaId = mediaId;
		mComment = comment;
	}

	public PostMediaCommentRequest(Parcel parcel) {
		super(parcel);

		mMediaId = parcel.readString();
		mComment = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		parcel.writeString(mMediaId);
		parcel.writeString(mComment);
	}

	@Override
	public URI getRequestUri() throws URISyntaxException {
		// The id is concatenated without encoding, so characters not allowed in a URI path make
		// the constructor throw URISyntaxException.
		return new URI(getMubblServerAddress() + "/media/" + mMediaId + "/comments");
	}

	@Override
	@JsonIgnore
	public void initialize(Context context) {
		this.setRequestBody(new MubblRequestBody(context) {
			// Sent under the key "content". The outer getComment with the same name is @JsonIgnore
			// and is not part of the body.
			@JsonProperty("content")
			public String getComment() {
					return mComment;
			}
		});
	}

	@Override
	public Class<MediaCommentResponseWrapper> getResponseType() {
		return MediaCommentResponseWrapper.class;
	}

	@JsonIgnore 
	public String getMediaId() {
		return mMediaId;
	}

	@JsonIgnore 
	public String getComment() {
		return mComment;
	}
}
