package com.dorsator.mubbl.request;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorsator.mubbl.MubblApp;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.response.MubblResponse;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * A request to the Mubbl server, handed to a MubblRequestService as a Parcelable extra.
 * The body is built by initialize(Context) once the service has the request.
 *
 * @param <T> - the response type the request is answered with
 */
public abstract class MubblRequest<T extends MubblResponse<?>> implements Parcelable {

    /**
     * One mapper shared by all requests; it is only used to convert bodies into maps.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private RequestType mRequestType;
    private MubblRequestBody mRequestBody;

    public MubblRequest(RequestType requestType) {
        mRequestType = requestType;
    }

    public MubblRequest(Parcel parcel) {
        // Only the method is parcelled, as its ordinal. The body is not parcelled, so
        // initialize(Context) must run after unparcelling or getRequestBody() is null.
        mRequestType = RequestType.values()[parcel.readInt()];
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mRequestType.ordinal());
    }

    public int describeContents() {
        return 0;
    }

    /** The server address (scheme and host, no trailing slash), from the settings resources */
    public static String getMubblServerAddress() {
        return MubblApp.getApp().getString(R.string.mubbl_server_address);
    }

    public abstract URI getRequestUri() throws URISyntaxException;

    /** Builds the request body; called by the service before the request is made */
    public abstract void initialize(Context context);

    public abstract Class<T> getResponseType();

    public RequestType getRequestType() {
        return mRequestType;
    }

    public Object getRequestBody() {
        return mRequestBody;
    }

    public MubblRequestBody getRequestBodyObject() {
        return mRequestBody;
    }

    public void setRequestBody(MubblRequestBody requestBody) {
        mRequestBody = requestBody;
    }

    /**
     * The body as query parameters, "a=1&b=2", for GET requests. Arrays are joined with commas;
     * values are URL-encoded; fields without a value are left out.
     */
    public String getRequestParams() {
        StringBuilder params = new StringBuilder();

        if (mRequestBody != null) {
            // Jackson turns the body's @JsonProperty getters into a map, including user_id and
            // access_token; arrays come back as Lists.
            Map<?, ?> fields = MAPPER.convertValue(mRequestBody, Map.class);
            for (Map.Entry<?, ?> field : fields.entrySet()) {
                Object value = field.getValue();
                if (value instanceof List) {
                    // E.g. ["a","b"] becomes "a,b", and after encoding "a%2Cb".
                    value = TextUtils.join(",", (List<?>) value);
                }
                // Skips null and "" so unset filters do not show up as "search=".
                if ((value == null) || (value.toString().length() == 0)) {
                    continue;
                }
                if (params.length() > 0) {
                    params.append('&');
                }
                params.append(field.getKey()).append('=').append(Uri.encode(value.toString()));
            }
        }
        return params.toString();
    }
}
