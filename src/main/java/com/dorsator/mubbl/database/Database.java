/*
 * Creates the SQLite file mubbl.db at schema version 1, with one table for each entry in TABLES.
 * onCreate builds each CREATE TABLE from the matching COLUMNS entry, typing a column INTEGER or
 * REAL when its name is in INTEGERS or REALS, and TEXT otherwise. onUpgrade drops every table and
 * calls onCreate again, so all local rows are lost when the version changes.
 */
package com.dorsator.mubbl.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorsator.mubbl.database.tables.AccountTable;
import com.dorsator.mubbl.database.tables.ActivityTable;
import com.dorsator.mubbl.database.tables.AlarmTable;
import com.dorsator.mubbl.database.tables.AutoSyncPhotoTable;
import com.dorsator.mubbl.database.tables.EventMemberTable;
import com.dorsator.mubbl.database.tables.EventTable;
import com.dorsator.mubbl.database.tables.InvitedFriendsTable;
import com.dorsator.mubbl.database.tables.LocationTable;
import com.dorsator.mubbl.database.tables.MediaCommentTable;
import com.dorsator.mubbl.database.tables.MediaTable;
import com.dorsator.mubbl.database.tables.NotificationTable;
import com.dorsator.mubbl.database.tables.UserTable;

import java.util.Arrays;
import java.util.List;

/**
 * The local database behind Provider and JoinProvider. Each table is named after its
 * provider path and has the columns of its *Table class.
 */
public class Database extends SQLiteOpenHelper {
	private static final String NAME = "mubbl.db";
	private static final int VERSION = 1;

	/**
	 * TABLES and COLUMNS are parallel arrays: the table at index i gets the columns at index i, so
	 * both arrays must keep the same order and length.
	 */
	private static final String[] TABLES = { "event", "media", "user", "account", "eventmember", "mediacomment",
			"activity", "notification", "autosyncphoto", "location", "invitedfriends", "alarm" };
	private static final String[][] COLUMNS = { EventTable.ALL_COLUMNS, MediaTable.ALL_COLUMNS, UserTable.ALL_COLUMNS,
			AccountTable.ALL_COLUMNS, EventMemberTable.ALL_COLUMNS, MediaCommentTable.ALL_COLUMNS,
			ActivityTable.ALL_COLUMNS, NotificationTable.ALL_COLUMNS, AutoSyncPhotoTable.ALL_COLUMNS,
			LocationTable.ALL_COLUMNS, InvitedFriendsTable.ALL_COLUMNS, AlarmTable.ALL_COLUMNS };

	// Columns the models read with getInt / getDouble; all others hold text.
	private static final List<String> INTEGERS = Arrays.asList("nummedia", "numlocations", "nummembers", "isactive",
			"hasjoined", "hasuploaded", "isparticipant", "isfriend", "isprimary", "numcomments", "numlikes",
			"numretweets", "uploading", "progress", "progressmax");
	private static final List<String> REALS = Arrays.asList("latitude", "longitude");

	public Database(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int i = 0; i < TABLES.length; i++) {
			// _id is always added first as the autoincrement key, which is why the loop below
			// skips it.
			StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLES[i] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (String column : COLUMNS[i]) {
				if (column.equals("_id")) continue;
				sql.append(", ").append(column)
						.append(INTEGERS.contains(column) ? " INTEGER" : REALS.contains(column) ? " REAL" : " TEXT");
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			// IF EXISTS lets the drop run even for a table that was never created.
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
