package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.UserResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Request object for making a user with an OAuth/NR token
 * 
 */
public class PostTokenRequest extends MubblRequest<UserResponseWrapper>
{

    /**
     * Android looks up this field on the concrete class to rebuild instances that were written to
     * a Parcel.
     */
    public static final Parcelable.Creator<PostTokenRequest> CREATOR = new Parcelable.Creator<PostTokenRequest>()
    {
        public PostTokenRequest createFromParcel(Parcel in)
        {
            return new PostTokenRequest(in);
        }

        public PostTokenRequest[] newArray(int size)
        {
            return new PostTokenRequest[size];
        }
    };
    /**
     * Each constructor leaves some of these null. The OAuth one never sets mSecret or mEmail, and
     * the NR one never sets mTokenExpiration.
     */
    private String   mToken;
    private String   mService;
    private String   mTokenExpiration;
    private String   mSecret;
    private String   mEmail;

    /**
     * Initializes a new instance for OAuth
     * 
     * @param token - the OAuth token
     * @param tokenExpiration - the OAuth token expiration date
     * @param service - the name of the service
     */
    public PostTokenRequest(String token, String tokenExpiration, String service)
    {
        super(RequestType.Post);

        mToken = token;
        mTokenExpiration = tokenExpiration;
        mService = service;
    }

    /**
     * Initializes a new instance for NR
     * 
     * @param token - the NR token
     * @param secret - the NR token secret
     * @param email - the email associated with the NR token
     * @param service - the name of the service
     */
    public PostTokenRequest(String token, String secret, String email, String service)
    {
        super(RequestType.Post);

        mToken = token;
        mSecret = secret;
        mEmail = email;
        mService = service;
    }

    /**
     * Reads must follow the exact order writeToParcel writes: superclass state, then token,
     * expiration, secret, email, service.
     */
    public PostTokenRequest(Parcel parcel)
    {
        super(parcel);

        mToken = parcel.readString();
        mTokenExpiration = parcel.readString();
        mSecret = parcel.readString();
        mEmail = parcel.readString();
        mService = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Superclass state goes first because the Parcel constructor calls super(parcel) before
        // reading these fields.
        super.writeToParcel(parcel, flags);

        parcel.writeString(mToken);
        parcel.writeString(mTokenExpiration);
        parcel.writeString(mSecret);
        parcel.writeString(mEmail);
        parcel.writeString(mService);
    }

    /*
     * (non-Javadoc)
     * @see com.dorsator.mubbl.request.MubblRequest#getRequestUri()
     */
    @Override
    public URI getRequestUri() throws URISyntaxException
    {
        // Throws URISyntaxException if the server address plus this path does not form a valid
        // URI.
        return new URI(getMubblServerAddress() + "/users");
    }

    /*
     * (non-Javadoc)
     * @see com.dorsator.mubbl.request.MubblRequest#initialize(android.content.Context)
     */
    @Override
    @JsonIgnore
    public void initialize(Context context)
    {
        // The getters read the fields when the body is serialized, not when initialize runs. All
        // five keys are defined for both OAuth and NR requests, whichever fields are null.
        setRequestBody(new MubblRequestBody(context)
        {
            @JsonProperty("token")
            public String getToken()
            {
                return mToken;
            }

            @JsonProperty("expiration")
            public String getExpiration()
            {
                return mTokenExpiration;
            }

            @JsonProperty("secret")
            public String getSecret()
            {
                return mSecret;
            }

            @JsonProperty("email")
            public String getEmail()
            {
                return mEmail;
            }

            @JsonProperty("service")
            public String getService()
            {
                return mService;
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.dorsator.mubbl.request.MubblRequest#getResponseType()
     */
    @Override
    public Class<UserResponseWrapper> getResponseType()
    {
        return UserResponseWrapper.class;
    }
}
