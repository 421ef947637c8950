/*
 * Columns of the location table, which Database creates from this list.
 */
package com.dorsator.mubbl.database.tables;

public class LocationTable {
	public static final String[] ALL_COLUMNS = { "_id", "latitude", "longitude", "locationid", "eventid", "name", "address", "nummedia" };
}
