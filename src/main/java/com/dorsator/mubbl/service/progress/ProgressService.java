/*
 * Wraps each request handled by a MubblRequestService subclass in a pair of progress events on the
 * inherited event bus. Before the superclass handles the intent, a Start event with a null status
 * is posted. Afterwards an End event carries the last HTTP status. Each event object is created
 * reflectively from the progress class given to the constructor, so every TProgress needs an
 * accessible no-argument constructor.
 */
package com.dorsator.mubbl.service.progress;

import android.content.Intent;

import com.dorsator.mubbl.request.MubblRequest;
import com.dorsator.mubbl.response.MubblResponse;
import com.dorsator.mubbl.service.MubblRequestService;

import org.springframework.http.HttpStatus;

public abstract class ProgressService<TRequest extends MubblRequest<TResponse>, TResponse extends MubblResponse<?>, TProgress extends RequestServiceProgress>
        extends
        MubblRequestService<TRequest, TResponse> {

    private Class<TProgress> mServiceProgressType;

    protected ProgressService(String name, Class<TProgress> serviceProgressType) {
        super(name);
        mServiceProgressType = serviceProgressType;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        postProgress(RequestServiceProgress.ProgressType.Start, null);

        super.onHandleIntent(intent);

        postProgress(RequestServiceProgress.ProgressType.End, getLastStatus());
    }

    private void postProgress(RequestServiceProgress.ProgressType progressType, HttpStatus status) {
        TProgress progress = null;

        try {
            // A fresh instance is made per call, so the Start and End events are separate objects;
            // if instantiation fails, the trace is printed and nothing is posted.
            progress = mServiceProgressType.newInstance();
            progress.setProgressTypeAndStatus(progressType, status);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (progress != null) {
            mEventBus.post(progress);
        }
    }
}
