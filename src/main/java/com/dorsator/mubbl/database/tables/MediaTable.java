/*
 * Columns of the media table, which Database creates. numcomments, numlikes and numretweets are
 * stored as INTEGER.
 */
package com.dorsator.mubbl.database.tables;

public class MediaTable {
	public static final String[] ALL_COLUMNS = { "_id", "mediaid", "mediatype", "eventid", "eventtitle", "creatorid", "creatorname", "creatorsns", "createtime", "creatorthumbnailurl", "numcomments", "numlikes", "numretweets", "photourl", "notecontent", "locationid" };
}
