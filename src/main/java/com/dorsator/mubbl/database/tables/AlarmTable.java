/*
 * Columns of the alarm table, which Database creates from this list.
 */
package com.dorsator.mubbl.database.tables;

public class AlarmTable {
	public static final String[] ALL_COLUMNS = { "_id", "eventid", "time", "action" };
}
