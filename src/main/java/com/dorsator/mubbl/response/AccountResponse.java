package com.dorsator.mubbl.response;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Unknown JSON keys are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountResponse
{
    /**
     * Shared by every Create call. It is public and not final, so reassigning it changes parsing
     * for all of them.
     */
    public static ObjectMapper mapper    = new ObjectMapper();

    private String      mUserId;
    private String      mAccountId;
    private String      mServiceId;
    private String      mService;
    /**
     * Stays false when the JSON has no primary key.
     */
    private boolean     mPrimary;
    private String      mUsername;

    /**
     * @return The userId field
     */
    public String getUserId()
    {
        return mUserId;
    }

    /**
     * @param userId - The userId field
     */
    @JsonProperty("user_id")
    public void setUserId(String userId)
    {
        mUserId = userId;
    }

    /**
     * @return The accountId field
     */
    public String getAccountId()
    {
        return mAccountId;
    }

    /**
     * @param accountId - The accountId field
     */
    @JsonProperty("account_id")
    public void setAccountId(String accountId)
    {
        mAccountId = accountId;
    }

    /**
     * @return The serviceId field
     */
    public String getServiceId()
    {
        return mServiceId;
    }

    /**
     * @param serviceId - The serviceId field
     */
    @JsonProperty("service_id")
    public void setServiceId(String serviceId)
    {
        mServiceId = serviceId;
    }

    /**
     * @return The service field
     */
    public String getService()
    {
        return mService;
    }

    /**
     * @param service - The service field
     */
    @JsonProperty("service")
    public void setService(String service)
    {
        mService = service;
    }

    /**
     * @return The primary field
     */
    public boolean getPrimary()
    {
        return mPrimary;
    }

    /**
     * @param primary - The primary field
     */
    @JsonProperty("primary")
    public void setPrimary(boolean primary)
    {
        mPrimary = primary;
    }

    /**
     * @return The username field
     */
    public String getUsername()
    {
        return mUsername;
    }

    /**
     * @param username - The username field
     */
    @JsonProperty("username")
    public void setUsername(String username)
    {
        mUsername = username;
    }

    /**
     * Creates an account item from json data.
     * 
     * @param jsonString - the json data to convert into an account object
     */
    @JsonCreator
    public static AccountResponse Create(
            String jsonString)
    {
        // Returns null when the input cannot be parsed. Errors are printed, not thrown.
        AccountResponse ret = null;

        // Both Jackson exceptions extend IOException, so their clauses must stay ahead of the
        // IOException clause or this will not compile.
        try
        {
            ret = mapper.readValue(jsonString, AccountResponse.class);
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
