/*
 * Columns of the event table, which Database creates. Counts and flags such as nummedia and
 * hasjoined are stored as INTEGER, and latitude and longitude as REAL.
 */
package com.dorsator.mubbl.database.tables;

public class EventTable {
	public static final String[] ALL_COLUMNS = { "_id", "eventid", "title", "nummedia", "numlocations", "nummembers", "isactive", "start", "end", "latitude", "longitude", "locationname", "thumbnailurl", "hashtag", "viewname", "privacy", "eventownerid", "hasjoined", "hasuploaded", "memberthumbnail1", "memberthumbnail2", "memberthumbnail3", "memberthumbnail4", "memberthumbnailx", "isparticipant" };
}
