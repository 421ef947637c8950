/*
 * Columns of the account table, which Database creates from this list.
 */
package com.dorsator.mubbl.database.tables;

public class AccountTable {
	public static final String[] ALL_COLUMNS = { "_id", "accountid", "userid", "service", "serviceid", "isprimary", "username" };
}
