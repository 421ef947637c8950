/*
 * Columns of the notification table, which Database creates from this list.
 */
package com.dorsator.mubbl.database.tables;

public class NotificationTable {
	public static final String[] ALL_COLUMNS = { "_id", "start", "end", "title", "text", "photo", "data1", "data2", "action" };
}
