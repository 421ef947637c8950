package com.dorsator.mubbl.request;

import android.content.Context;
import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Authenticates requests that send no body (GET, DELETE, upload chunks).
 */
public class MubblAuthentication {

    /** Adds the caller as the query parameters "user_id" and "access_token" (as in MubblRequestBody) */
    public static URI appendQueryParams(Context context, URI uri) throws URISyntaxException {
        // A body is built only to read the stored caller id and token.
        MubblRequestBody caller = new MubblRequestBody(context);

        // Goes through android.net.Uri so both values are percent-encoded and any existing query
        // is kept, then converted back to java.net.URI.
        return new URI(Uri.parse(uri.toString()).buildUpon()
                .appendQueryParameter("user_id", caller.getCallerId())
                .appendQueryParameter("access_token", caller.getCallerToken())
                .build().toString());
    }
}
