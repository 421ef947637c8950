/*
 * Pairs a page of activities with a tag string. Both are set once in the constructor, and there
 * are no setters.
 */
package com.dorsator.mubbl.response;

public class ActivityTagCollectionResponse
{
    private ActivityCollectionResponse mResponse;
    private String                     mTag;

    public ActivityCollectionResponse getResponse()
    {
        return mResponse;
    }

    public String getTag()
    {
        return mTag;
    }

    public ActivityTagCollectionResponse(
            ActivityCollectionResponse mResponse,
            String mTag)
    {
        super();
        this.mResponse = mResponse;
        this.mTag = mTag;
    }
}
