/*
 * Enums naming activity feed actions, the model kinds they concern, and response model kinds.
 */
package com.dorsator.mubbl.enums;

public class ActivityFeedEnums {
	public enum ActivityType
	{
		Joined,
		Created,
		Added,
		Commented
	}
	
	public enum ModelType
	{
		Event,
		Note,
		Photo
	}
	
	public enum ResponseModel
	{
		Event,
		Media
	}
	
	public enum ResponseModelType
	{
		Note,
		Image
	}
}
