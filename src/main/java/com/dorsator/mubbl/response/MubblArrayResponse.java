/*
 * Abstract wrapper for replies whose data key holds a list, with subclasses fixing the element
 * type; the getter is ignored, so data is read from JSON but not written back.
 */
package com.dorsator.mubbl.response;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public abstract class MubblArrayResponse<TData> {
	
	private ArrayList<TData> mData;
	
	@JsonProperty("data")
	public void setData(ArrayList<TData> data) { mData = data; }
	@JsonIgnore
	public ArrayList<TData> getData() { return mData; }
}
