package com.dorsator.mubbl.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.model.Event;

/**
 * An event that can travel in an Intent (the events found on the explore map).
 */
public class EventParcelable extends Event implements Parcelable {

	public EventParcelable() {
	}

	private EventParcelable(Parcel in) {
		setId(in.readLong());
		setEventID(in.readString());
		setTitle(in.readString());
		setStart(in.readString());
		setEnd(in.readString());
		setEventOwnerID(in.readString());
		setHashtag(in.readString());
		setPrivacy(in.readString());
		setLocationName(in.readString());
		setThumbnailURL(in.readString());
		setMemberThumbnail1(in.readString());
		setMemberThumbnail2(in.readString());
		setMemberThumbnail3(in.readString());
		setMemberThumbnail4(in.readString());
		setLatitude(in.readDouble());
		setLongitude(in.readDouble());
		setNumLocations(in.readInt());
		setNumMedia(in.readInt());
		setNumMembers(in.readInt());
		setIsActive(in.readInt() != 0);
		setIsParticipant(in.readInt() != 0);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeString(getEventID());
		dest.writeString(getTitle());
		dest.writeString(getStart());
		dest.writeString(getEnd());
		dest.writeString(getEventOwnerID());
		dest.writeString(getHashtag());
		dest.writeString(getPrivacy());
		dest.writeString(getLocationName());
		dest.writeString(getThumbnailURL());
		dest.writeString(getMemberThumbnail1());
		dest.writeString(getMemberThumbnail2());
		dest.writeString(getMemberThumbnail3());
		dest.writeString(getMemberThumbnail4());
		dest.writeDouble(getLatitude());
		dest.writeDouble(getLongitude());
		dest.writeInt(getNumLocations());
		dest.writeInt(getNumMedia());
		dest.writeInt(getNumMembers());
		dest.writeInt(getIsActive() ? 1 : 0);
		dest.writeInt(getIsParticipant() ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<EventParcelable> CREATOR = new Parcelable.Creator<EventParcelable>() {
		@Override
		public EventParcelable createFromParcel(Parcel in) {
			return new EventParcelable(in);
		}

		@Override
		public EventParcelable[] newArray(int size) {
			return new EventParcelable[size];
		}
	};
}
