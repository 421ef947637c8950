package com.dorsator.mubbl.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorsator.mubbl.request.MubblAuthentication;
import com.dorsator.mubbl.request.MubblRequest;
import com.dorsator.mubbl.response.EmptyResponse;
import com.dorsator.mubbl.response.MubblResponse;
import com.dorsator.mubbl.util.HasInternetUtils;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

/**
 * Service for handling MubblRequests.<br />
 * A MubblRequestService will make a server request with RestTemplate and post a
 * RequestServiceStatus when complete. <br />
 * EXTRA_REQUEST is required; the optional Extra EXTRA_BACKGROUND allows you to
 * do a request without having the completion call gets posted to front ends.
 * 
 * @param TRequest -
 *            request type to handle
 * @param TResponse -
 *            response type expected as a result to the given request type
 */
public abstract class MubblRequestService<TRequest extends MubblRequest<TResponse>, TResponse extends MubblResponse<?>>
        extends IntentService {
    /** Required EXTRA for a request to public (must implement Parcalable */
    public static final String EXTRA_REQUEST = "com.dorsator.mubbl.EXTRA_REQUEST";
    /** Prevents calling your front end if set to true **/
    public static final String EXTRA_BACKGROUND = "com.dorsator.mubbl.EXTRA_BACKGROUND";

    protected boolean mBackground;
    protected String mName;
    public boolean mCancelled;
    private Context mContext;
    private ContentResolver mContentResolver;
    protected EventBus mEventBus;
    protected RestTemplate mRestTemplate;

    /** creates a MubblRequestService with the given name **/
    protected MubblRequestService(String name) {
        super(name);
        mName = name;
        mEventBus = EventBus.getDefault();
    }

    /**
     * Allows something other then the service to make a
     * request, getContext() will return either the service context or context
     * set here depend on which one its given
     **/
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Allows something other then the service to make a
     * request, getContentResolver() will return either the service
     * content_resolver or the contentResolver set here depend on which one its
     * given
     **/
    public void setContentResolver(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    /**
     * getContext() actually retrieves the direct context if setContext() is
     * called, if no context is is set it will return the service context.
     **/
    public Context getContext() {
        return mContext != null ? mContext : this;
    }

    /**
     * getContentResolver() actually retrieves the direct context if
     * setContentResolver() is called, if no content resolver is is set it will
     * return the service resolver.
     **/
    @Override
    public ContentResolver getContentResolver() {
        return mContentResolver != null ? mContentResolver : super.getContentResolver();
    }

    /**
     * Present a intent service that is ready to receive a request, requiring
     * mubbl request to be passed as a parcalable exra under the key
     * extra_request (Passing not parcalable is an error)
     **/
    @Override
    protected void onHandleIntent(Intent intent) {
        TRequest request = intent.getParcelableExtra(EXTRA_REQUEST);
        mBackground = intent.getBooleanExtra(EXTRA_BACKGROUND, false);

        // A missing request fails the intent without posting any status.
        if (request == null) {
            throw new InvalidParameterException("You must provide a request");
        }

        request.initialize(getContext());

        TResponse response = executeRequest(request);
        HttpStatus status = getLastStatus();

        // Handlers run for non-null responses, and always for EmptyResponse requests, whose
        // response may be null. Put and Delete never fill it.
        if ((response != null) || request.getResponseType().equals(EmptyResponse.class)) {
            handleResponse(getContext(), request, status, response);
        }
        
        // Completed is posted even after an error, so a front end receives Error followed by
        // Completed.
        if(!mBackground) {
            mEventBus.post(new RequestServiceStatus(mName,
                RequestServiceStatus.RequestServiceStatusType.Completed, getLastStatus()));
        }
    }

    /** Returns the status of the last request, or REQUEST_TIMEOUT if no
     * request has been made */    
    protected HttpStatus getLastStatus() {
        return (mRestTemplate == null) ? HttpStatus.REQUEST_TIMEOUT :  ((StatusRestTemplate) mRestTemplate).getHttpStatus();
    }

    /**
     * Executes the given request making an internet call using rest template
     **/
    public TResponse executeRequest(TRequest request) {
        TResponse response = null;

        // Without internet nothing is sent and null is returned. getLastStatus() then reports the
        // previous request's template, or REQUEST_TIMEOUT if none was made.
        if (hasInternet(request)) {
            
            String message = "The server request failed.";
            // Each request gets a new template, so the status and message read later belong to
            // this request.
            mRestTemplate = new MubblRestTemplate<TResponse>(request.getResponseType());

            try {
                URI uri = request.getRequestUri();

                switch (request.getRequestType()) {
                    case Get:
                        // Only Get and Delete carry the authentication query parameters; Post, Put
                        // and Patch use the URI as the request builds it.
                        uri = MubblAuthentication.appendQueryParams(getContext(), uri);
                        uri = appendQueryParams(uri, request.getRequestParams());
                        response = mRestTemplate.getForObject(uri,
                                request.getResponseType());
                        break;
                    case Post:
                        response = mRestTemplate.postForObject(uri,
                                request.getRequestBody(), request.getResponseType());
                        break;
                    case Put:
                        mRestTemplate.put(uri, request.getRequestBody());
                        break;
                    case Patch:
                        response = mRestTemplate.postForObject(uri,
                                request.getRequestBody(), request.getResponseType());
                        break;
                    case Delete:
                        uri = MubblAuthentication.appendQueryParams(getContext(), uri);
                        mRestTemplate.delete(uri);
                        break;
                }
            } catch (URISyntaxException exp) {
                exp.printStackTrace();
                message = exp.getMessage();
            }
            // An error is posted only for an unexpected null response, and not after cancel().
            if ((response == null) && !request.getResponseType().equals(EmptyResponse.class) && !mCancelled) {
                if (((StatusRestTemplate) mRestTemplate).getMessage() != null) {
                    // This strips a leading status code, so "404: Not found" becomes "Not found".
                    message = ((StatusRestTemplate) mRestTemplate).getMessage().replaceAll(
                            "^\\d+:\\s*", "");
                }
                if (!mBackground) {
                    mEventBus.post(new RequestServiceStatus(mName,
                        RequestServiceStatus.RequestServiceStatusType.Error, message));
                }
            }
        }
        return response;
    }

    /** 
     * Quickly does a has internet check, if it fails
     * opens the alert action allowing the user to retry once connected.
     */ 
    private boolean hasInternet(final TRequest request) {
        HasInternetUtils hasInternetUtils = HasInternetUtils.getInstance(getContext());
        return hasInternetUtils.showNoInternetAlert(getContext(),
                new HasInternetUtils.NoInternetAction() {

                    @Override
                    public void doAction() {
                        // The retry intent carries only the request, so EXTRA_BACKGROUND falls
                        // back to false when it runs.
                        Intent intent = new Intent(getContext(), getServiceClass());
                        intent.putExtra(MubblRequestService.EXTRA_REQUEST, request);

                        getContext().startService(intent);
                    }
                });
    }

    /** Appends Query params to an URI */
    private URI appendQueryParams(URI uri, String queryParamSting) {
        Uri.Builder uriBuilder = Uri.parse(uri.toString()).buildUpon();
        try {
            // Every "?" is removed, not only a leading one. For example, "?a=1&b=x%20y" adds a=1
            // and b="x y". A null string or a pair without "=" returns uri unchanged, with none of
            // the pairs added.
            String[] params = queryParamSting.replace("?", "").split("&");
            for (int i = 0; i < params.length; i++) {
                String[] values = params[i].split("=");
                uriBuilder.appendQueryParameter(values[0], Uri.decode(values[1]));
            }
            uri = new URI(uriBuilder.build().toString());
        } catch (URISyntaxException exp) {
        } catch (Exception e) {
        }

        return uri;
    }

    /**
     * Handles response from a completed request from a request of a given type
     * (context passed in if you do not want to use service.this as context)
     **/
    public void handleResponse(Context context, TRequest request, HttpStatus httpStatus,
            TResponse response) {

    }

    /** Cancels In progress requests */
    public void cancel() {
        ((MubblRestTemplate) mRestTemplate).setIsCancelled(true);
        mCancelled = true;
    }

    /** Returns class the service resides in (must override) */
    public abstract Class<?> getServiceClass();
}
