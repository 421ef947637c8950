/*
 * Columns of the activity table, which Database creates. A list selects the rows of one feed
 * through requesttag.
 */
package com.dorsator.mubbl.database.tables;

public class ActivityTable {
	public static final String[] ALL_COLUMNS = { "_id", "activityid", "eventid", "eventtitle", "userid", "username", "activitytype", "modeltype", "modelid", "userphoto", "activityphoto", "activitydatetime", "numcomments", "modelsns", "activitynote", "requesttag" };
}
