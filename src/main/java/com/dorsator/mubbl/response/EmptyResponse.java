/*
 * Response type for calls with no data, and setData ignores its argument.
 */
package com.dorsator.mubbl.response;

public class EmptyResponse extends MubblResponse<Void>
{
    public void setData(
            Void data)
    {
        /* do nothing */
    }
}
