/*
 * Columns of the media comment table, which Database creates from this list.
 */
package com.dorsator.mubbl.database.tables;

public class MediaCommentTable {
	public static final String[] ALL_COLUMNS = { "_id", "mediaid", "userid", "comment", "name", "picture", "time" };
}
