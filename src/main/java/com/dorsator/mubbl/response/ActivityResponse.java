/*
 * Holds one activity-feed entry as Jackson maps it from JSON. Ids and the nested event, user and
 * media objects are stored as given. The activity type, model type and model arrive as strings and
 * are matched without regard to case against the enum's toString text. The date string is
 * converted to a Calendar through DateTime.stringToCalendar.
 */
package com.dorsator.mubbl.response;

import com.dorsator.mubbl.enums.ActivityFeedEnums.ActivityType;
import com.dorsator.mubbl.enums.ActivityFeedEnums.ResponseModel;
import com.dorsator.mubbl.enums.ActivityFeedEnums.ResponseModelType;
import com.dorsator.mubbl.util.DateTime;

import java.util.Calendar;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Extra JSON keys are skipped instead of failing the mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityResponse
{
    private String                        mActivityId;
    private String                        mEventId;
    private String                        mUserId;
    /**
     * Stays null unless setActivityType receives one of the four recognised values.
     */
    private ActivityType                  mActivityType;
    private ResponseModelType             mModelType;
    private ResponseModel                 mModel;
    private String                        mModelId;
    private Calendar                      mActivityDate;
    /**
     * Event, user and media are nested JSON objects that Jackson maps into their own response
     * types.
     */
    private EventResponse                 mEvent;
    private UserResponse                  mUser;
    private MediaResponse                 mMedia;

    /**
     * @return The activityId field
     */
    public String getActivityId()
    {
        return mActivityId;
    }

    /**
     * @param activityId - The activity id field
     */
    @JsonProperty("activity_id")
    public void setActivityId(String activityId)
    {
        this.mActivityId = activityId;
    }

    /**
     * @return The eventId field
     */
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
     * @return The userId field
     */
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
     * @return The activityType field
     */
    public ActivityType getActivityType()
    {
        return mActivityType;
    }

    /**
     * @param actionType - the activity type field
     */
    @JsonProperty("activity_type")
    public void setActivityType(String actionType)
    {
        // Both sides are lowercased, so "JOINED" and "joined" both give Joined. A value matching
        // none of Added, Commented, Created or Joined leaves the field unchanged. There is no null
        // check here, so a JSON null throws NullPointerException at toLowerCase.
        if (actionType.toLowerCase()
                .equals(ActivityType.Added.toString().toLowerCase()))
        {
            mActivityType = ActivityType.Added;
        }
        else if (actionType.toLowerCase()
                .equals(ActivityType.Commented.toString().toLowerCase()))
        {
            mActivityType = ActivityType.Commented;
        }
        else if (actionType.toLowerCase()
                .equals(ActivityType.Created.toString().toLowerCase()))
        {
            mActivityType = ActivityType.Created;
        }
        else if (actionType.toLowerCase()
                .equals(ActivityType.Joined.toString().toLowerCase()))
        {
            mActivityType = ActivityType.Joined;
        }
    }

    /**
     * @return The modelType field
     */
    public ResponseModelType getModelType()
    {
        return mModelType;
    }

    /**
     * @param targetType - the target type field
     */
    @JsonProperty("model_type")
    public void setModelType(String targetType)
    {
        // A null value, or any value other than Note or Image, leaves mModelType unchanged, so it
        // may stay null.
        if (targetType != null)
        {
            if (targetType.toLowerCase()
                    .equals(ResponseModelType.Note.toString().toLowerCase()))
            {
                mModelType = ResponseModelType.Note;
            }
            else if (targetType.toLowerCase()
                    .equals(ResponseModelType.Image.toString().toLowerCase()))
            {
                mModelType = ResponseModelType.Image;
            }
        }
    }

    /**
     * @return The model field
     */
    public ResponseModel getModel()
    {
        return mModel;
    }

    /**
     * @param targetType - the target type field
     */
    @JsonProperty("model")
    public void setModel(String targetType)
    {
        // Only Event and Media are recognised, and null or other strings leave mModel unchanged.
        if (targetType != null)
        {
            if (targetType.toLowerCase()
                    .equals(ResponseModel.Event.toString()
                            .toLowerCase()))
            {
                mModel = ResponseModel.Event;
            }
            else if (targetType.toLowerCase()
                    .equals(ResponseModel.Media.toString()
                            .toLowerCase()))
            {
                mModel = ResponseModel.Media;
            }
        }
    }

    /**
     * @return The modelId field
     */
    public String getModelId()
    {
        return mModelId;
    }

    /**
     * @param targetId - The target id field
     */
    @JsonProperty("model_id")
    public void setModelId(String targetId)
    {
        this.mModelId = targetId;
    }

    /**
     * @return The activityDate field
     */
    public Calendar getActivityDate()
    {
        return mActivityDate;
    }

    /**
     * @param activityDate - the activity date field
     */
    @JsonProperty("activity_date")
    public void setActivityDate(String activityDate)
    {
        // Parsing, including how a malformed or null string is handled, is left to
        // DateTime.stringToCalendar.
        mActivityDate = DateTime.stringToCalendar(activityDate);
    }

    /**
     * @return The event field
     */
    public EventResponse getEvent()
    {
        return mEvent;
    }

    /**
     * @param event - the event field
     */
    @JsonProperty("event")
    public void setEvent(EventResponse event)
    {
        mEvent = event;
    }

    /**
     * @return The user field
     */
    public UserResponse getUser()
    {
        return mUser;
    }

    /**
     * @param user - the user field
     */
    @JsonProperty("user")
    public void setUser(UserResponse user)
    {
        mUser = user;
    }

    /**
     * @return The media field
     */
    public MediaResponse getMedia()
    {
        return mMedia;
    }

    /**
     * @param media - the media field
     */
    @JsonProperty("media")
    public void setMedia(MediaResponse media)
    {
        mMedia = media;
    }

}
