/*
 * Columns of the auto-sync photo table, which Database creates from this list.
 */
package com.dorsator.mubbl.database.tables;

public class AutoSyncPhotoTable {
	public static final String[] ALL_COLUMNS = { "_id", "uri", "time", "eventid", "eventtitle", "uploading", "progress", "progressmax" };
}
