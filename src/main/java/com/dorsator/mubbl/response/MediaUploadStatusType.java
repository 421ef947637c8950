/*
 * Lists the upload states with their JSON spellings and converts between the two.
 */
package com.dorsator.mubbl.response;

import java.util.EnumSet;

public enum MediaUploadStatusType {
	
	Partial("partial"),
	Complete("complete");
	
	// Fields
	/////////////////////////////////////////////////////////////////
	private String mJsonString;
	
	// Constructor
	/////////////////////////////////////////////////////////////////
	
	private MediaUploadStatusType(String jsonString) {
		mJsonString = jsonString;
	}
	
	// Static
	/////////////////////////////////////////////////////////////////
	
	public static MediaUploadStatusType fromJsonString(String jsonString) {
		
		MediaUploadStatusType value = null;		 
		
		// Does a linear scan over all constants, comparing the exact, case-sensitive spelling; a
		// null or unmatched input leaves value null instead of throwing.
		for (MediaUploadStatusType element : EnumSet.allOf(MediaUploadStatusType.class)) {
			if (element.toJsonString().equals(jsonString)) {
				value = element;
				break;
			}
		}
		
		return value;
	}
	
	/**
	 * Returns the lowercase spelling given to the constant, the inverse of fromJsonString.
	 */
	public String toJsonString() {
		return mJsonString;
	}
}
