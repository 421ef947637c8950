package com.dorsator.mubbl.service;

import com.dorsator.mubbl.response.MessageResponse;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * RestTemplate that speaks JSON (Jackson 1) and forms. It does not throw when a request
 * fails: it returns null and keeps the last HTTP status and the error message
 * ("<code>: <server message>"). The body of an error response is still read into the
 * response type when it can be.
 *
 * @param <T> - the response type expected
 */
public class MubblRestTemplate<T> extends RestTemplate implements StatusRestTemplate {

    private Class<T> mResponseType;
    private HttpStatus mHttpStatus = HttpStatus.REQUEST_TIMEOUT;
    private String mMessage;
    private boolean mIsCancelled;

    public MubblRestTemplate(Class<T> responseType) {
        // buffered, so an error body can be read for its message and then for the response
        super(false, new BufferingClientHttpRequestFactory(new SimpleClientHttpRequestFactory()));
        mResponseType = responseType;

        setMessageConverters(Arrays.<HttpMessageConverter<?>> asList(
                new FormHttpMessageConverter(), new MappingJacksonHttpMessageConverter()));
        setErrorHandler(new ResponseErrorHandler() {
            public boolean hasError(ClientHttpResponse response) throws IOException {
                mHttpStatus = response.getStatusCode();
                if ((mHttpStatus.series() == HttpStatus.Series.CLIENT_ERROR)
                        || (mHttpStatus.series() == HttpStatus.Series.SERVER_ERROR)) {
                    mMessage = mHttpStatus.value() + ": " + getServerMessage(response);
                }
                return false;
            }

            public void handleError(ClientHttpResponse response) throws IOException {
            }
        });
    }

    /** The "message" of an error body, or else the status's reason */
    private String getServerMessage(ClientHttpResponse response) {
        try {
            String message = new ObjectMapper().readValue(response.getBody(), MessageResponse.class).getMessage();
            if (message != null) {
                return message;
            }
        } catch (IOException exp) {
        }
        return mHttpStatus.getReasonPhrase();
    }

    @Override
    protected <R> R doExecute(URI url, HttpMethod method, RequestCallback requestCallback,
            ResponseExtractor<R> responseExtractor) throws RestClientException {
        try {
            R result = super.doExecute(url, method, requestCallback, responseExtractor);
            return mIsCancelled ? null : result;
        } catch (RestClientException exp) {
            return failed(exp);
        } catch (HttpMessageConversionException exp) {
            return failed(exp);
        }
    }

    private <R> R failed(Exception exp) {
        if (mMessage == null) {
            mMessage = exp.getMessage();
        }
        return null;
    }

    public void setIsCancelled(boolean isCancelled) {
        mIsCancelled = isCancelled;
    }

    public HttpStatus getHttpStatus() {
        return mHttpStatus;
    }

    public void setHttpStatus(HttpStatus httpStatus) {
        mHttpStatus = httpStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public Class<?> getResponseType() {
        return mResponseType;
    }
}
