/*
 * Holds one user as read from JSON: identity and name fields, picture links, the primary account
 * type, a list of AccountResponse accounts, a modified date and three relation flags, each mapped
 * by its setter's key. Create offers a second way in, turning a JSON string of user text into an
 * instance through one shared ObjectMapper and returning null when that fails.
 */
package com.dorsator.mubbl.response;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserResponse {
	
	// Fields
	/////////////////////////////////////////////////////////////////
	private String mUserId;
	private String mFirstName;
	private String mLastName;
	private String mName;
	private String mEmail;
	private String mPicture;
	private String mThumbnail;
	private String mPrimaryAccountType;
	
	private ArrayList<AccountResponse> mAccounts;
	
	private String mModifiedDate;
	
	/**
	 * Create builds this on its first call and reuses it for every later parse.
	 */
	private static ObjectMapper mapper;
		
	// Getters / Setters
	/////////////////////////////////////////////////////////////////
	
	public String getUserId() { return mUserId; }
	
	@JsonProperty("user_id")
	public void setUserId(String userId) { mUserId = userId; }
	
	public String getFirstName() { return mFirstName; }
	
	@JsonProperty("first_name")
	public void setFirstName(String value) { mFirstName = value;	}
	
	public String getLastName() { return mLastName; }
	
	@JsonProperty("last_name")
	public void setLastName(String value) { mLastName = value; }
	
	public String getName() { return mName; }
	
	@JsonProperty("name")
	public void setName(String value) { mName = value;	}

	public String getEmail() { return mEmail; }
	
	@JsonProperty("email")
	public void setEmail(String value) { mEmail = value;	}

	public String getPicture() { return mPicture; }
	
	@JsonProperty("picture")
	public void setPicture(String value) { mPicture = value;	}
	
	public String getThumbnail() { return mThumbnail; }
	
	@JsonProperty("thumbnail")
	public void setThumbnail(String value) { mThumbnail = value;	}
	
	public String getPrimaryAccountType() { return mPrimaryAccountType; }
	
	@JsonProperty("primary_account_type")
	public void setPrimaryAccountType(String value) { mPrimaryAccountType = value;	}
	
	public ArrayList<AccountResponse> getAccounts() { return mAccounts; }
	
	@JsonProperty("accounts")
	public void setAccounts(ArrayList<AccountResponse> value) { mAccounts = value;	}
	
	@JsonProperty("modified")
	public void setModifiedDate(String value) { mModifiedDate = value; }
	public String getModifiedDate() { return mModifiedDate; }
	
	/**
	 * Because there is one String parameter with no property name, Jackson treats this as a
	 * delegating creator and calls it when the user value is a JSON string rather than an object;
	 * the string's text is then parsed as a full user.
	 */
	@JsonCreator
	static public UserResponse Create(String jsonString) {

		if ( mapper == null )
			mapper = new ObjectMapper();
		
		UserResponse user = null;
		
		// JsonParseException and JsonMappingException both extend IOException, so the narrower
		// catches must come first for this to compile; every branch only prints the stack trace.
		try {
			 user = mapper.readValue(jsonString, UserResponse.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return user;
	}
	
	/**
	 * The three relation flags default to false when their keys are missing.
	 */
	private boolean isInvited;

	public boolean isInvited() {
		return isInvited;
	}

	@JsonProperty("is_invited")
	public void setInvited(boolean invited) {
		this.isInvited = invited;
	}
	
	
	private boolean isParticipant;

	public boolean isParticipant() {
		return isParticipant;
	}

	@JsonProperty("is_participant")
	public void setParticipant(boolean participant) {
		this.isParticipant = participant;
	}
	
	private boolean isFriend;
	
	public boolean isFriend() {
		return isFriend;
	}

	@JsonProperty("is_friend")
	public void setIsFriend(boolean friend) {
		this.isFriend = friend;
	}
}
