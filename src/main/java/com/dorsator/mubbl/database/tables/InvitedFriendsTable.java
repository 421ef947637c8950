/*
 * Columns of the invited friends table, which Database creates from this list.
 */
package com.dorsator.mubbl.database.tables;

public class InvitedFriendsTable {
	public static final String[] ALL_COLUMNS = { "_id", "eventid", "userid" };
}
