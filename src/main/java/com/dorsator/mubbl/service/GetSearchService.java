/*
 * Runs a search whose result type is chosen by the caller and posts it unless the search was
 * cancelled. The name is supplied at construction. getLastStatus reports OK for every request. On
 * a CancelSearch event the service calls cancel(). handleResponse posts a SearchRequestResponse
 * holding the request, the result data and the concrete service class.
 */
package com.dorsator.mubbl.service;

import android.content.Context;

import com.dorsator.mubbl.request.GetSearchRequest;
import com.dorsator.mubbl.response.SearchRequestResponse;
import com.dorsator.mubbl.response.wrappers.SearchResponseWrapper;
import com.dorsator.mubbl.util.CancelSearch;

import org.springframework.http.HttpStatus;

public class GetSearchService<TItem> extends
		MubblRequestService<GetSearchRequest<TItem>, SearchResponseWrapper<TItem>> {

	public GetSearchService(String name) {
		super(name);
	}

    @Override
	public Class<?> getServiceClass() {
		return getClass();
	}

	@Override
	protected HttpStatus getLastStatus() {
		return HttpStatus.OK;
	}

	/**
	 * Receiving a CancelSearch event calls cancel(). The handler below skips its post while
	 * mCancelled is set.
	 */
	public void onEvent(CancelSearch cancelSearch) {
		cancel();
	}

	@Override
	public void handleResponse(Context context,
			GetSearchRequest<TItem> request, HttpStatus status,
			SearchResponseWrapper<TItem> wrapper) {

		if (status == HttpStatus.OK && !mCancelled) {
			// getClass gives the runtime class, so a listener can tell which service produced the
			// result.
			mEventBus.post(new SearchRequestResponse<TItem>(request, wrapper
					.getData(), this.getClass()));
		}
	}
}
