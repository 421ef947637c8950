/*
 * Describes the first step of a photo upload to an event: the photo's metadata, where it was
 * taken, the sharing choices, and the size of the file and its chunks. Every field is parcelled in
 * one fixed order and read back in that order. initialize exposes most of the fields through an
 * anonymous body under snake_case names. The photo's Uri is kept out of the body, and the location
 * is sent only when includeLocation is set.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.UploadResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Starts the upload of a photo to an event. The server answers with an upload link that
 * MediaUploadService then sends the file to, chunk by chunk.
 */
public class MediaUploadRequest extends MubblRequest<UploadResponseWrapper> {

    private String mEventId;
    /**
     * Always "image", set by the constructor; it is still parcelled and sent as "type".
     */
    private String mType;
    private String mDate;
    private boolean mPostToFacebook;
    private boolean mPostToTwitter;
    /**
     * Gates latitude, longitude and place: when false, their body getters return null even if
     * values were given.
     */
    private boolean mIncludeLocation;
    /**
     * Boxed so a missing coordinate survives parcelling as null through writeValue/readValue.
     */
    private Float mLatitude;
    private Float mLongitude;
    private String mPlaceTag;
    /**
     * Not part of the body; it reaches other code only through getUri.
     */
    private Uri mUri;
    private String mFileType;
    private long mFileSize;
    private int mChunkSize;

    public static final Parcelable.Creator<MediaUploadRequest> CREATOR = new Parcelable.Creator<MediaUploadRequest>() {
        public MediaUploadRequest createFromParcel(Parcel in) {
            return new MediaUploadRequest(in);
        }

        public MediaUploadRequest[] newArray(int size) {
            return new MediaUploadRequest[size];
        }
    };

    public MediaUploadRequest(Parcel parcel) {
        super(parcel);
        mEventId = parcel.readString();
        mType = parcel.readString();
        mDate = parcel.readString();
        // Booleans are parcelled as ints, and only 1 reads back as true, matching the 1 or 0 that
        // writeToParcel writes.
        mPostToFacebook = parcel.readInt() == 1;
        mPostToTwitter = parcel.readInt() == 1;
        mIncludeLocation = parcel.readInt() == 1;
        // readValue with a null class loader suffices for a boxed Float and returns null where
        // writeValue stored null.
        mLatitude = (Float) parcel.readValue(null);
        mLongitude = (Float) parcel.readValue(null);
        mPlaceTag = parcel.readString();
        // Uri's own class loader is passed so its Parcelable creator can be found.
        mUri = parcel.readParcelable(Uri.class.getClassLoader());
        mFileType = parcel.readString();
        mFileSize = parcel.readLong();
        mChunkSize = parcel.readInt();
    }

    /**
     * @param eventId - the event the photo is added to
     * @param date - when the photo was taken (DateTime string)
     * @param facebook, twitter - also post the photo there
     * @param includeLocation - send the place the photo was taken
     * @param latitude, longitude, placeTag - that place
     * @param uri - the photo
     * @param fileType - e.g. "jpeg"
     * @param fileSize - in bytes
     * @param chunkSize - the size of each uploaded chunk
     */
    public MediaUploadRequest(String eventId, String date, boolean facebook, boolean twitter,
            boolean includeLocation, Float latitude, Float longitude, String placeTag, Uri uri,
            String fileType, long fileSize, int chunkSize) {
        super(RequestType.Post);
        mEventId = eventId;
        mType = "image";
        mDate = date;
        mPostToFacebook = facebook;
        mPostToTwitter = twitter;
        mIncludeLocation = includeLocation;
        mLatitude = latitude;
        mLongitude = longitude;
        mPlaceTag = placeTag;
        mUri = uri;
        mFileType = fileType;
        mFileSize = fileSize;
        mChunkSize = chunkSize;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(mEventId);
        parcel.writeString(mType);
        parcel.writeString(mDate);
        parcel.writeInt(mPostToFacebook ? 1 : 0);
        parcel.writeInt(mPostToTwitter ? 1 : 0);
        parcel.writeInt(mIncludeLocation ? 1 : 0);
        parcel.writeValue(mLatitude);
        parcel.writeValue(mLongitude);
        parcel.writeString(mPlaceTag);
        // Written with the flags passed in, between the place tag and the file type; the read in
        // the Parcel constructor expects exactly this position.
        parcel.writeParcelable(mUri, flags);
        parcel.writeString(mFileType);
        parcel.writeLong(mFileSize);
        parcel.writeInt(mChunkSize);
    }

    @JsonIgnore
    @Override
    public void initialize(Context context) {
        // Each body getter reads the request's field when the body is serialized, so nothing is
        // copied at initialize time.
        setRequestBody(new MubblRequestBody(context) {
            @JsonProperty("event_id")
            public String getEventId() {
                return mEventId;
            }

            @JsonProperty("type")
            public String getType() {
                return mType;
            }

            // The taken-at date string goes out as "created", not "date".
            @JsonProperty("created")
            public String getDate() {
                return mDate;
            }

            @JsonProperty("post_facebook")
            public boolean getPostToFacebook() {
                return mPostToFacebook;
            }

            @JsonProperty("post_twitter")
            public boolean getPostToTwitter() {
                return mPostToTwitter;
            }

            // With includeLocation false this yields null whatever latitude was given; for
            // example, 48.1 is stored and parcelled but not sent.
            @JsonProperty("latitude")
            public Float getLatitude() {
                return mIncludeLocation ? mLatitude : null;
            }

            @JsonProperty("longitude")
            public Float getLongitude() {
                return mIncludeLocation ? mLongitude : null;
            }

            @JsonProperty("place")
            public String getPlaceTag() {
                return mIncludeLocation ? mPlaceTag : null;
            }

            @JsonProperty("file_type")
            public String getFileType() {
                return mFileType;
            }

            // Sent as a long, so sizes above the int range pass through unchanged; the chunk size
            // next to it is an int.
            @JsonProperty("file_size")
            public long getFileSize() {
                return mFileSize;
            }

            @JsonProperty("chunk_size")
            public int getChunkSize() {
                return mChunkSize;
            }
        });
    }

    @Override
    public URI getRequestUri() throws URISyntaxException {
        return new URI(getMubblServerAddress() + "/media");
    }

    @Override
    public Class<UploadResponseWrapper> getResponseType() {
        return UploadResponseWrapper.class;
    }

    @JsonIgnore
    public String getEventId() {
        return mEventId;
    }

    /** "image": the file is uploaded in chunks */
    @JsonIgnore
    public String getType() {
        return mType;
    }

    @JsonIgnore
    public String getDate() {
        return mDate;
    }

    @JsonIgnore
    public boolean getPostToFacebook() {
        return mPostToFacebook;
    }

    /** The text of a note; a photo has none */
    @JsonIgnore
    public String getNoteContent() {
        // Returns null unconditionally; no field backs it.
        return null;
    }

    @JsonIgnore
    public Uri getUri() {
        return mUri;
    }

    @JsonIgnore
    public int getChunkSize() {
        // Returns the same chunk size the body sends as "chunk_size".
        return mChunkSize;
    }
}
