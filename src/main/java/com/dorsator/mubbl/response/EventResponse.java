package com.dorsator.mubbl.response;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Unknown keys are ignored. Some JSON names differ from the field names, as noted on those fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventResponse
{
    /**
     * Shared by every Create call. It is public and not final, so reassigning it changes parsing
     * for all of them.
     */
    public static ObjectMapper              mapper    = new ObjectMapper();

    private String                          mEventId;
    /**
     * Start and end are kept as the raw strings from the JSON and are never parsed here.
     */
    private String                          mStart;
    private String                          mTitle;
    /**
     * Counts stay 0 when their keys are absent.
     */
    private int                             mNumMedia;
    private int                             mNumLocations;
    /**
     * Read and written under num_participants, not num_members.
     */
    private int                             mNumMembers;
    private String                          mThumbnail;
    private ArrayList<ParticipantResponse>        mParticipants;
    private ArrayList<InvitedParticipantResponse> mInvitedParticipants;
    /**
     * Kept as an int, exactly as received under active, not as a boolean.
     */
    private int                             mActive;
    private String                          mEnd;
    private String                          mHashtag;
    private String                          mUserId;
    /**
     * Read and written under access, not privacy.
     */
    private String                          mPrivacy;
    /**
     * Coordinates stay 0.0 when absent, so a missing location reads as latitude 0, longitude 0.
     */
    private double                          mLatitude;
    private double                          mLongitude;
    /**
     * Four fixed slots filled from member_thumbnail_1 through member_thumbnail_4. Missing keys
     * stay null.
     */
    private String                          mMemberThumbnail1;
    private String                          mMemberThumbnail2;
    private String                          mMemberThumbnail3;
    private String                          mMemberThumbnail4;
    private boolean                         mIsParticipant;
    private String                          mLocationName;

    /**
     * @return The eventId field
     */
    @JsonProperty("event_id")
    public String getEventId()
    {
        return mEventId;
    }

    /**
     * @param eventId - The event id field
     */
    @JsonProperty("event_id")
    public void setEventId(String eventId)
    {
        this.mEventId = eventId;
    }

    /**
     * @return The start field
     */
    @JsonProperty("start")
    public String getStart()
    {
        return mStart;
    }

    /**
     * @param start - The start field
     */
    @JsonProperty("start")
    public void setStart(String start)
    {
        this.mStart = start;
    }

    /**
     * @return The title field
     */
    @JsonProperty("title")
    public String getTitle()
    {
        return mTitle;
    }

    /**
     * @param title - The title field
     */
    @JsonProperty("title")
    public void setTitle(String title)
    {
        this.mTitle = title;
    }

    /**
     * @return The numMedia field
     */
    @JsonProperty("num_media")
    public int getNumMedia()
    {
        return mNumMedia;
    }

    /**
     * @param numMedia - The num media field
     */
    @JsonProperty("num_media")
    public void setNumMedia(int numMedia)
    {
        mNumMedia = numMedia;
    }

    /**
     * @return The numLocations field
     */
    @JsonProperty("num_locations")
    public int getNumLocations()
    {
        return mNumLocations;
    }

    /**
     * @param numLocations - The num locations field
     */
    @JsonProperty("num_locations")
    public void setNumLocations(int numLocations)
    {
        mNumLocations = numLocations;
    }

    /**
     * @return The numMembers field
     */
    @JsonProperty("num_participants")
    public int getNumMembers()
    {
        return mNumMembers;
    }

    /**
     * @param numMembers - The num members field
     */
    @JsonProperty("num_participants")
    public void setNumMembers(int numMembers)
    {
        mNumMembers = numMembers;
    }

    /**
     * @return The thumbnail field
     */
    @JsonProperty("thumbnail")
    public String getThumbnail()
    {
        return mThumbnail;
    }

    /**
     * @param thumbnail - The thumbnail field
     */
    @JsonProperty("thumbnail")
    public void setThumbnail(String thumbnail)
    {
        mThumbnail = thumbnail;
    }

    /**
     * @return The participants field
     */
    @JsonProperty("participants")
    public ArrayList<ParticipantResponse> getParticipants()
    {
        // Returns the stored list itself, so changes made by callers alter this object.
        return mParticipants;
    }

    /**
     * @param participants - The participants field
     */
    @JsonProperty("participants")
    public void setParticipants(ParticipantResponse[] participants)
    {
        // Jackson reads the JSON array into the parameter array, which is then copied. The list is
        // always replaced, so a null array gives an empty list and a second call drops earlier
        // entries.
        mParticipants = new ArrayList<ParticipantResponse>();
        if (participants != null)
        {
            for (ParticipantResponse p : participants)
            {
                mParticipants.add(p);
            }
        }
    }

    /**
     * @return The invitedparticipants field
     */
    @JsonProperty("invited_participants")
    public ArrayList<InvitedParticipantResponse> getInvitedParticipants()
    {
        return mInvitedParticipants;
    }

    /**
     * @param invitedParticipants - The invitedparticipants field
     */
    @JsonProperty("invited_participants")
    public void setInvitedParticipants(InvitedParticipantResponse[] invitedParticipants)
    {
        // Unlike setParticipants, a null array leaves the current list as it was, which is null if
        // it was never set.
        if (invitedParticipants != null)
        {
            // A non-null array replaces any earlier list.
            mInvitedParticipants = new ArrayList<InvitedParticipantResponse>();
            for (InvitedParticipantResponse p : invitedParticipants)
            {
                mInvitedParticipants.add(p);
            }
        }
    }

    /**
     * @return The active field
     */
    @JsonProperty("active")
    public int getActive()
    {
        return mActive;
    }

    /**
     * @param active - The active field
     */
    @JsonProperty("active")
    public void setActive(int active)
    {
        this.mActive = active;
    }

    /**
     * @return The end field
     */
    @JsonProperty("end")
    public String getEnd()
    {
        return mEnd;
    }

    /**
     * @param end - The end field
     */
    @JsonProperty("end")
    public void setEnd(String end)
    {
        this.mEnd = end;
    }

    /**
     * @return The hashtag field
     */
    @JsonProperty("hashtag")
    public String getHashtag()
    {
        return mHashtag;
    }

    /**
     * @param hashtag - The hashtag field
     */
    @JsonProperty("hashtag")
    public void setHashtag(String hashtag)
    {
        this.mHashtag = hashtag;
    }

    /**
     * @return The userId field
     */
    @JsonProperty("user_id")
    public String getUserId()
    {
        return mUserId;
    }

    /**
     * @param userId - The user id field
     */
    @JsonProperty("user_id")
    public void setUserId(String userId)
    {
        this.mUserId = userId;
    }

    /**
     * @return The privacy field
     */
    @JsonProperty("access")
    public String getPrivacy()
    {
        return mPrivacy;
    }

    /**
     * @param privacy - the privacy field
     */
    @JsonProperty("access")
    public void setPrivacy(String privacy)
    {
        this.mPrivacy = privacy;
    }

    /**
     * @return The latitude field
     */
    @JsonProperty("latitude")
    public double getLatitude()
    {
        return mLatitude;
    }

    /**
     * @param latitude - the latitude field
     */
    @JsonProperty("latitude")
    public void setLatitude(double latitude)
    {
        this.mLatitude = latitude;
    }

    /**
     * @return The longitude field
     */
    @JsonProperty("longitude")
    public double getLongitude()
    {
        return mLongitude;
    }

    /**
     * @param longitude - the longitude field
     */
    @JsonProperty("longitude")
    public void setLongitude(double longitude)
    {
        this.mLongitude = longitude;
    }

    /**
     * @return The mMemberThumbnail1 field
     */
    @JsonProperty("member_thumbnail_1")
    public String getMemberThumbnail1()
    {
        return mMemberThumbnail1;
    }

    /**
     * @param memberThumbnail1 - the memberthumbnail1 field
     */
    @JsonProperty("member_thumbnail_1")
    public void setMemberThumbnail1(String memberThumbnail1)
    {
        mMemberThumbnail1 = memberThumbnail1;
    }

    /**
     * @return The mMemberThumbnail2 field
     */
    @JsonProperty("member_thumbnail_2")
    public String getMemberThumbnail2()
    {
        return mMemberThumbnail2;
    }

    /**
     * @param memberThumbnail2 - the memberthumbnail2 field
     */
    @JsonProperty("member_thumbnail_2")
    public void setMemberThumbnail2(String memberThumbnail2)
    {
        mMemberThumbnail2 = memberThumbnail2;
    }

    /**
     * @return The mMemberThumbnail3 field
     */
    @JsonProperty("member_thumbnail_3")
    public String getMemberThumbnail3()
    {
        return mMemberThumbnail3;
    }

    /**
     * @param memberThumbnail3 - the memberthumbnail3 field
     */
    @JsonProperty("member_thumbnail_3")
    public void setMemberThumbnail3(String memberThumbnail3)
    {
        mMemberThumbnail3 = memberThumbnail3;
    }

    /**
     * @return The mMemberThumbnail4 field
     */
    @JsonProperty("member_thumbnail_4")
    public String getMemberThumbnail4()
    {
        return mMemberThumbnail4;
    }

    /**
     * @param memberThumbnail4 - the memberthumbnail4 field
     */
    @JsonProperty("member_thumbnail_4")
    public void setMemberThumbnail4(String memberThumbnail4)
    {
        mMemberThumbnail4 = memberThumbnail4;
    }

    /**
     * @return The isParticipant field
     */
    @JsonProperty("is_participant")
    public boolean getIsParticipant()
    {
        return mIsParticipant;
    }

    /**
     * @param isParticipant - the isParticipant field
     */
    @JsonProperty("is_participant")
    public void setIsParticipant(boolean isParticipant)
    {
        mIsParticipant = isParticipant;
    }

    /**
     * @return The locationName field
     */
    @JsonProperty("location_name")
    public String getLocationName()
    {
        return mLocationName;
    }

    /**
     * @param locationName - the locationName field
     */
    @JsonProperty("location_name")
    public void setLocationName(String locationName)
    {
        mLocationName = locationName;
    }

    /**
     * Creates an event item from json data.
     * 
     * @param jsonString - the json data to convert into a event object
     */
    @JsonCreator
    public static EventResponse Create(String jsonString)
    {
        // Returns null when the input cannot be parsed. Errors are printed, not thrown.
        EventResponse ret = null;

        // Both Jackson exceptions extend IOException, so their clauses must stay ahead of the
        // IOException clause.
        try
        {
            ret = mapper.readValue(jsonString, EventResponse.class);
        }
        catch (JsonParseException e)
        {
            e.printStackTrace();
        }
        catch (JsonMappingException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

}
