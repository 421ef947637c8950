/*
 * Columns of the user table, which Database creates. isfriend is stored as INTEGER.
 */
package com.dorsator.mubbl.database.tables;

public class UserTable {
	public static final String[] ALL_COLUMNS = { "_id", "userid", "firstname", "lastname", "name", "email", "picture", "thumbnail", "primaryaccounttype", "modified", "isfriend", "username" };
}
