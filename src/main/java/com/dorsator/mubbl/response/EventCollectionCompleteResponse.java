/*
 * Pairs a view name with a page of events. Both are set once by the constructor and can only be
 * read afterwards.
 */
package com.dorsator.mubbl.response;

public class EventCollectionCompleteResponse
{
    private String                   mViewName;
    private EventCollectionResponse        mResponse;

    public String getViewName()
    {
        return mViewName;
    }

    public EventCollectionResponse getResponse()
    {
        return mResponse;
    }

    public EventCollectionCompleteResponse(
            String mViewName,
            EventCollectionResponse mResponse)
    {
        super();
        this.mViewName = mViewName;
        this.mResponse = mResponse;
    }
}
