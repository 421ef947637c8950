/*
 * Abstract wrapper for replies whose data key holds a single TData value; @JsonIgnore on the
 * getter keeps data out of serialized output.
 */
package com.dorsator.mubbl.response;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public abstract class MubblResponse<TData> {
	
	private TData mData;
	
	@JsonProperty("data")
	public void setData(TData data) { mData = data; }
	@JsonIgnore
	public TData getData() { return mData; }
}
