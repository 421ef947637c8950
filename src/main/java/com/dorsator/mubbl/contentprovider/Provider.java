/*
 * Exposes the app's SQLite tables (event, media, user, account and the others in the nested
 * classes) through one Android content provider authority, so callers reach each table by content
 * URI instead of by SQL. A static UriMatcher turns each incoming URI into an integer code, and
 * every public operation switches on that code to pick a literal table name and, for item URIs, to
 * restrict to the numeric id in the second path segment. Writes run inside a transaction on a
 * connection fetched from db for each call, and successful changes are announced through the
 * content resolver so cursors returned by query, which register on their URI, can refresh.
 * onCreate has to run before any other operation, because it is where db is created. The nested
 * classes give callers each table's path, MIME types and full column list.
 */
package com.dorsator.mubbl.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.dorsator.mubbl.database.Database;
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

/**
 * Each table appears twice in every switch: a directory code for the whole table and an item code
 * for a single row. Adding a table therefore needs a code pair, a URI constant, two addURI calls,
 * a Content class and a case in each of the five switches in getType, insert, update, delete and
 * query.
 */
@SuppressWarnings("unused")
public class Provider extends ContentProvider {
	/**
	 * Only insert logs with this tag, when it catches an exception and returns null.
	 */
	private static final String TAG = "com.dorsator.mubbl.contentprovider.Provider";
	/**
	 * Null until onCreate runs; each operation asks it for a connection at call time rather than
	 * holding one open in a field.
	 */
	private Database db;

	/**
	 * Codes returned by URI_MATCHER: each even value selects a whole table and the next odd value
	 * one row of that table, e.g. 0 and 1 for event. They only need to be distinct and different
	 * from UriMatcher.NO_MATCH (-1), which lands in each switch's default branch.
	 */
	private static final int EVENT_DIR = 0;
	private static final int EVENT_ID = 1;
	private static final int MEDIA_DIR = 2;
	private static final int MEDIA_ID = 3;
	private static final int USER_DIR = 4;
	private static final int USER_ID = 5;
	private static final int ACCOUNT_DIR = 6;
	private static final int ACCOUNT_ID = 7;
	private static final int EVENTMEMBER_DIR = 8;
	private static final int EVENTMEMBER_ID = 9;
	private static final int MEDIACOMMENT_DIR = 10;
	private static final int MEDIACOMMENT_ID = 11;
	private static final int ACTIVITY_DIR = 12;
	private static final int ACTIVITY_ID = 13;
	private static final int NOTIFICATION_DIR = 14;
	private static final int NOTIFICATION_ID = 15;
	private static final int AUTOSYNCPHOTO_DIR = 16;
	private static final int AUTOSYNCPHOTO_ID = 17;
	private static final int LOCATION_DIR = 18;
	private static final int LOCATION_ID = 19;
	private static final int INVITEDFRIENDS_DIR = 20;
	private static final int INVITEDFRIENDS_ID = 21;
	private static final int ALARM_DIR = 22;
	private static final int ALARM_ID = 23;

	/**
	 * ContentResolver routes a URI to this provider by its authority, so this string has to match
	 * the authority the provider is declared under; the matcher and every public URI below are
	 * built from it.
	 */
	public static final String AUTHORITY = "com.dorsator.mubbl.provider.mubbl";
	public static final Uri AUTHORITY_URI=Uri.parse("content://"+AUTHORITY);

	public static final Uri EVENT_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,EventContent.CONTENT_PATH);

	public static final Uri MEDIA_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,MediaContent.CONTENT_PATH);
	
	public static final Uri USER_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,UserContent.CONTENT_PATH);
		
	public static final Uri ACCOUNT_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,AccountContent.CONTENT_PATH);
	
	public static final Uri EVENTMEMBER_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,EventMemberContent.CONTENT_PATH);

	public static final Uri MEDIACOMMENT_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,MediaCommentContent.CONTENT_PATH);
	
	public static final Uri ACTIVITY_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,ActivityContent.CONTENT_PATH);
		
	public static final Uri NOTIFICATION_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,NotificationContent.CONTENT_PATH);
	
	public static final Uri AUTOSYNCPHOTO_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,AutoSyncPhotoContent.CONTENT_PATH);

	public static final Uri LOCATION_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,LocationContent.CONTENT_PATH);
	
	public static final Uri INVITEDFRIENDS_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,InvitedFriendsContent.CONTENT_PATH);
	
	/**
	 * insert builds its returned row URIs from these constants, so a change here changes both the
	 * paths callers use and the URIs insert hands back.
	 */
	public static final Uri ALARM_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,AlarmContent.CONTENT_PATH);

	/**
	 * NO_MATCH is the code match returns for the bare authority and for every path not added
	 * below, so unknown URIs fall into the default branches and raise IllegalArgumentException.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {

		// The plain path matches the whole table; the "/#" pattern matches exactly one more
		// segment made only of digits, so .../event/42 yields EVENT_ID, while .../event/abc and
		// .../event/42/x match nothing.
		URI_MATCHER.addURI(AUTHORITY, EventContent.CONTENT_PATH,EVENT_DIR);
		URI_MATCHER.addURI(AUTHORITY,EventContent.CONTENT_PATH + "/#",EVENT_ID);
		
		URI_MATCHER.addURI(AUTHORITY, MediaContent.CONTENT_PATH,MEDIA_DIR);
		URI_MATCHER.addURI(AUTHORITY,MediaContent.CONTENT_PATH +"/#",MEDIA_ID);
		
		URI_MATCHER.addURI(AUTHORITY, UserContent.CONTENT_PATH,USER_DIR);
		URI_MATCHER.addURI(AUTHORITY,UserContent.CONTENT_PATH +"/#",USER_ID);
		
		URI_MATCHER.addURI(AUTHORITY, AccountContent.CONTENT_PATH,ACCOUNT_DIR);
		URI_MATCHER.addURI(AUTHORITY,AccountContent.CONTENT_PATH +"/#",ACCOUNT_ID);

		URI_MATCHER.addURI(AUTHORITY, EventMemberContent.CONTENT_PATH,EVENTMEMBER_DIR);
		URI_MATCHER.addURI(AUTHORITY,EventMemberContent.CONTENT_PATH +"/#",EVENTMEMBER_ID);

		URI_MATCHER.addURI(AUTHORITY, MediaCommentContent.CONTENT_PATH,MEDIACOMMENT_DIR);
		URI_MATCHER.addURI(AUTHORITY,MediaCommentContent.CONTENT_PATH +"/#",MEDIACOMMENT_ID);
	
		URI_MATCHER.addURI(AUTHORITY, ActivityContent.CONTENT_PATH,ACTIVITY_DIR);
		URI_MATCHER.addURI(AUTHORITY,ActivityContent.CONTENT_PATH +"/#",ACTIVITY_ID);
		
		URI_MATCHER.addURI(AUTHORITY, NotificationContent.CONTENT_PATH,NOTIFICATION_DIR);
		URI_MATCHER.addURI(AUTHORITY,NotificationContent.CONTENT_PATH +"/#",NOTIFICATION_ID);
		
		URI_MATCHER.addURI(AUTHORITY, AutoSyncPhotoContent.CONTENT_PATH,AUTOSYNCPHOTO_DIR);
		URI_MATCHER.addURI(AUTHORITY,AutoSyncPhotoContent.CONTENT_PATH +"/#",AUTOSYNCPHOTO_ID);

		URI_MATCHER.addURI(AUTHORITY, LocationContent.CONTENT_PATH,LOCATION_DIR);
		URI_MATCHER.addURI(AUTHORITY,LocationContent.CONTENT_PATH +"/#",LOCATION_ID);
		
		URI_MATCHER.addURI(AUTHORITY, InvitedFriendsContent.CONTENT_PATH,INVITEDFRIENDS_DIR);
		URI_MATCHER.addURI(AUTHORITY,InvitedFriendsContent.CONTENT_PATH +"/#",INVITEDFRIENDS_ID);
		
		URI_MATCHER.addURI(AUTHORITY, AlarmContent.CONTENT_PATH,ALARM_DIR);
		URI_MATCHER.addURI(AUTHORITY,AlarmContent.CONTENT_PATH +"/#",ALARM_ID);
		
	}

	/**
	 * Only constructs db; no connection is opened here, since each operation fetches its own.
	 * Returning true tells the framework the provider loaded.
	 */
	@Override
	public final boolean onCreate() {
		db = new Database(getContext());
		return true;
	}

	/**
	 * Maps a URI to the directory or item MIME type of its table, e.g. .../media gives
	 * vnd.android.cursor.dir/vnd.mdsdacp.media and .../media/7 gives the item type. An unmatched
	 * URI throws IllegalArgumentException rather than returning null.
	 */
	@Override
	public final String getType(Uri uri) {
		// Every matched case assigns this before breaking and the default throws, so the return
		// below never reads an unassigned value.
		String MIME_TYPE;
		switch (URI_MATCHER.match(uri)) {
		
			case EVENT_DIR:
				MIME_TYPE = EventContent.CONTENT_TYPE;
				break;
			case EVENT_ID:
				MIME_TYPE = EventContent.CONTENT_ITEM_TYPE;
				break;
						
			case MEDIA_DIR:
				MIME_TYPE = MediaContent.CONTENT_TYPE;
				break;
			case MEDIA_ID:
				MIME_TYPE = MediaContent.CONTENT_ITEM_TYPE;
				break;
				
			case USER_DIR:
				MIME_TYPE = UserContent.CONTENT_TYPE;
				break;
			case USER_ID:
				MIME_TYPE = UserContent.CONTENT_ITEM_TYPE;
				break;
			
			case ACCOUNT_DIR:
				MIME_TYPE = AccountContent.CONTENT_TYPE;
				break;
			case ACCOUNT_ID:
				MIME_TYPE = AccountContent.CONTENT_ITEM_TYPE;
				break;
				
			case EVENTMEMBER_DIR:
				MIME_TYPE = EventMemberContent.CONTENT_TYPE;
				break;
			case EVENTMEMBER_ID:
				MIME_TYPE = EventMemberContent.CONTENT_ITEM_TYPE;
				break;		
				
			case MEDIACOMMENT_DIR:
				MIME_TYPE = MediaCommentContent.CONTENT_TYPE;
				break;
			case MEDIACOMMENT_ID:
				MIME_TYPE = MediaCommentContent.CONTENT_ITEM_TYPE;
				break;		
				
			case ACTIVITY_DIR:
				MIME_TYPE = ActivityContent.CONTENT_TYPE;
				break;
			case ACTIVITY_ID:
				MIME_TYPE = ActivityContent.CONTENT_ITEM_TYPE;
				break;		
			
			case NOTIFICATION_DIR:
				MIME_TYPE = NotificationContent.CONTENT_TYPE;
				break;
			case NOTIFICATION_ID:
				MIME_TYPE = NotificationContent.CONTENT_ITEM_TYPE;
				break;		
			
			case AUTOSYNCPHOTO_DIR:
				MIME_TYPE = AutoSyncPhotoContent.CONTENT_TYPE;
				break;
			case AUTOSYNCPHOTO_ID:
				MIME_TYPE = AutoSyncPhotoContent.CONTENT_ITEM_TYPE;
				break;		
				
			case LOCATION_DIR:
				MIME_TYPE = LocationContent.CONTENT_TYPE;
				break;
			case LOCATION_ID:
				MIME_TYPE = LocationContent.CONTENT_ITEM_TYPE;
				break;		

			case INVITEDFRIENDS_DIR:
				MIME_TYPE = InvitedFriendsContent.CONTENT_TYPE;
				break;
			case INVITEDFRIENDS_ID:
				MIME_TYPE = InvitedFriendsContent.CONTENT_ITEM_TYPE;
				break;		

			case ALARM_DIR:
				MIME_TYPE = AlarmContent.CONTENT_TYPE;
				break;
			case ALARM_ID:
				MIME_TYPE = AlarmContent.CONTENT_ITEM_TYPE;
				break;		

			default:
				throw new IllegalArgumentException("Unsupported URI: "+ uri);		
		}
		return MIME_TYPE;
	}

	/**
	 * Adds one row to the URI's table and returns the new row's URI, built from the row id SQLite
	 * reports, e.g. an insert into .../user that gets id 15 returns .../user/15. An item URI is
	 * treated like its directory: its id is ignored and the row still gets a fresh id. On any
	 * exception, including an unsupported URI, the error is logged and null is returned instead of
	 * thrown.
	 */
	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		// The same connection object has to be used for beginTransaction, setTransactionSuccessful
		// and endTransaction, so it is kept in a local for the whole call.
		final SQLiteDatabase dbConnection = db.getWritableDatabase();
		// Stays null unless a case completes, and the catch resets it to null, so null is the only
		// failure signal callers get.
		Uri insertUri = null;
		long id;
		try {
			// endTransaction in the finally block pairs with this call; it commits only when
			// setTransactionSuccessful was reached and rolls back otherwise.
			dbConnection.beginTransaction();
			switch (URI_MATCHER.match(uri)) {
				
				case EVENT_DIR:
				case EVENT_ID:
					 // insertOrThrow raises an SQLException on a constraint or other failure
					 // instead of returning -1, so a failed insert jumps to the catch and never
					 // produces a URI ending in -1.
					 id = dbConnection.insertOrThrow("event",null, values);
					 insertUri = ContentUris.withAppendedId(EVENT_CONTENT_URI,id);
					 // Observers are told about the new row's URI; a cursor opened on the table
					 // URI also hears it, because query registers its cursor for descendants too.
					 getContext().getContentResolver().notifyChange(insertUri, null);					 
					 // Only marks the work for commit; the commit itself happens in endTransaction
					 // in the finally block.
					 dbConnection.setTransactionSuccessful();
					break;

				// The remaining cases repeat the event steps for their own table; the literal
				// table name and the URI constant used for the returned id have to name the same
				// table.
				case MEDIA_DIR:
				case MEDIA_ID:
					 id = dbConnection.insertOrThrow("media",null, values);
					 insertUri = ContentUris.withAppendedId(MEDIA_CONTENT_URI,id);
					 getContext().getContentResolver().notifyChange(insertUri, null);					 
					 dbConnection.setTransactionSuccessful();
					break;
			
				case USER_DIR:
				case USER_ID:
					 id = dbConnection.insertOrThrow("user",null, values);
					 insertUri = ContentUris.withAppendedId(USER_CONTENT_URI,id);
					 getContext().getContentResolver().notifyChange(insertUri, null);					 
					 dbConnection.setTransactionSuccessful();
						break;
				
				case ACCOUNT_DIR:
				case ACCOUNT_ID:
					 id = dbConnection.insertOrThrow("account",null, values);
					 insertUri = ContentUris.withAppendedId(ACCOUNT_CONTENT_URI,id);
					 getContext().getContentResolver().notifyChange(insertUri, null);					 
					 dbConnection.setTransactionSuccessful();
					 break;
					 
				case EVENTMEMBER_DIR:
				case EVENTMEMBER_ID:
					 id = dbConnection.insertOrThrow("eventmember",null, values);
					 insertUri = ContentUris.withAppendedId(EVENTMEMBER_CONTENT_URI,id);
					 getContext().getContentResolver().notifyChange(insertUri, null);					 
					 dbConnection.setTransactionSuccessful();
					 break;	
					 
				case MEDIACOMMENT_DIR:
				case MEDIACOMMENT_ID:
					 id = dbConnection.insertOrThrow("mediacomment",null, values);
					 insertUri = ContentUris.withAppendedId(MEDIACOMMENT_CONTENT_URI,id);
					 getContext().getContentResolver().notifyChange(insertUri, null);					 
					 dbConnection.setTransactionSuccessful();
					 break;
					 
				case ACTIVITY_DIR:
				case ACTIVITY_ID:
					 id = dbConnection.insertOrThrow("activity",null, values);
					 insertUri = ContentUris.withAppendedId(ACTIVITY_CONTENT_URI,id);
					 getContext().getContentResolver().notifyChange(insertUri, null);					 
					 dbConnection.setTransactionSuccessful();
					 break;
					 
				case NOTIFICATION_DIR:
				case NOTIFICATION_ID:
					 id = dbConnection.insertOrThrow("notification",null, values);
					 insertUri = ContentUris.withAppendedId(NOTIFICATION_CONTENT_URI,id);
					 getContext().getContentResolver().notifyChange(insertUri, null);					 
					 dbConnection.setTransactionSuccessful();
					 break;
					 
				case AUTOSYNCPHOTO_DIR:
				case AUTOSYNCPHOTO_ID:
					 id = dbConnection.insertOrThrow("autosyncphoto",null, values);
					 insertUri = ContentUris.withAppendedId(AUTOSYNCPHOTO_CONTENT_URI,id);
					 getContext().getContentResolver().notifyChange(insertUri, null);					 
					 dbConnection.setTransactionSuccessful();
					 break;
					 
				case LOCATION_DIR:
				case LOCATION_ID:
					 id = dbConnection.insertOrThrow("location",null, values);
					 insertUri = ContentUris.withAppendedId(LOCATION_CONTENT_URI,id);
					 getContext().getContentResolver().notifyChange(insertUri, null);					 
					 dbConnection.setTransactionSuccessful();
					 break;
					 
				case INVITEDFRIENDS_DIR:
				case INVITEDFRIENDS_ID:
					 id = dbConnection.insertOrThrow("invitedfriends",null, values);
					 insertUri = ContentUris.withAppendedId(INVITEDFRIENDS_CONTENT_URI,id);
					 getContext().getContentResolver().notifyChange(insertUri, null);					 
					 dbConnection.setTransactionSuccessful();
					 break;
					 
				case ALARM_DIR:
				case ALARM_ID:
					 id = dbConnection.insertOrThrow("alarm",null, values);
					 insertUri = ContentUris.withAppendedId(ALARM_CONTENT_URI,id);
					 getContext().getContentResolver().notifyChange(insertUri, null);					 
					 dbConnection.setTransactionSuccessful();
					 break;
					
				
				default:
					// Thrown inside the try, so the catch below turns an unsupported URI into a
					// logged null result rather than an exception reaching the caller.
					throw new IllegalArgumentException("Unsupported URI:"+uri);
					
			}
		} catch (Exception e) {
			// Catches every exception, so callers only see a null return; since the transaction
			// was never marked successful, finally rolls it back.
			Log.e(TAG, "Insert Exception", e);
			insertUri = null;
		} finally {
			dbConnection.endTransaction();
		}
		return insertUri;
	}

	/**
	 * Changes rows of the URI's table and returns the count SQLite reports. A directory URI uses
	 * the caller's where and selectionArgs as given; an item URI puts the id from the URI in front
	 * of them with AND. Unlike insert, exceptions, including the one for an unsupported URI, are
	 * not caught: they propagate after finally rolls the transaction back.
	 */
	@Override
	public final int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		final SQLiteDatabase dbConnection = db.getWritableDatabase();
		// Stays 0 when no row matches, which also suppresses the change notification after the
		// transaction.
		int updateCount = 0;
		try {
			dbConnection.beginTransaction();
			switch (URI_MATCHER.match(uri)) {
				
				case EVENT_DIR:
					updateCount = dbConnection.update("event",values, where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case EVENT_ID:
					// parseId reads the last path segment as a long, e.g. 42 from .../event/42;
					// the matcher's "#" pattern means that segment is numeric.
					Long eventId =ContentUris.parseId(uri);
					// Builds the clause, e.g. where "name=?" with id 42 gives "_id=42 AND
					// (name=?)", while a null or empty where gives just "_id=42". The parentheses
					// stop an OR in the caller's clause from escaping the id restriction, and
					// selectionArgs still bind only the caller's placeholders.
					updateCount = dbConnection.update("event",values,"_id" + "=" + eventId	+ (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				
				// Each following pair repeats the event pattern for its own table, with the same
				// literal name in both the directory and the item branch.
				case MEDIA_DIR:
					updateCount = dbConnection.update("media",values, where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case MEDIA_ID:
					Long mediaId =ContentUris.parseId(uri);
					updateCount = dbConnection.update("media",values,"_id" + "=" + mediaId + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
					
				case USER_DIR:
					updateCount = dbConnection.update("user",values, where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case USER_ID:
					Long userId =ContentUris.parseId(uri);
					updateCount = dbConnection.update("user",values,"_id" + "=" + userId	+ (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;

				case ACCOUNT_DIR:
					updateCount = dbConnection.update("account",values, where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case ACCOUNT_ID:
					Long accountId =ContentUris.parseId(uri);
					updateCount = dbConnection.update("account",values,"_id" + "=" + accountId	+ (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
							
				case EVENTMEMBER_DIR:
					updateCount = dbConnection.update("eventmember",values, where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case EVENTMEMBER_ID:
					Long eventmemberId =ContentUris.parseId(uri);
					updateCount = dbConnection.update("eventmember",values,"_id" + "=" + eventmemberId	+ (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
							
				case MEDIACOMMENT_DIR:
					updateCount = dbConnection.update("mediacomment",values, where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case MEDIACOMMENT_ID:
					Long mediacommentId =ContentUris.parseId(uri);
					updateCount = dbConnection.update("mediacomment",values,"_id" + "=" + mediacommentId	+ (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
							
				case ACTIVITY_DIR:
					updateCount = dbConnection.update("activity",values, where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case ACTIVITY_ID:
					Long activityId =ContentUris.parseId(uri);
					updateCount = dbConnection.update("activity",values,"_id" + "=" + activityId	+ (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
							
				case NOTIFICATION_DIR:
					updateCount = dbConnection.update("notification",values, where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case NOTIFICATION_ID:
					Long notificationId =ContentUris.parseId(uri);
					updateCount = dbConnection.update("notification",values, "_id" + "=" + notificationId	+ (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
							
				case AUTOSYNCPHOTO_DIR:
					updateCount = dbConnection.update("autosyncphoto",values, where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case AUTOSYNCPHOTO_ID:
					Long autosyncphotoId =ContentUris.parseId(uri);
					updateCount = dbConnection.update("autosyncphoto",values, "_id" + "=" + autosyncphotoId	+ (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
							
				case LOCATION_DIR:
					updateCount = dbConnection.update("location",values, where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case LOCATION_ID:
					Long locationId =ContentUris.parseId(uri);
					updateCount = dbConnection.update("location",values, "_id" + "=" + locationId	+ (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
					
				case INVITEDFRIENDS_DIR:
					updateCount = dbConnection.update("invitedfriends",values, where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case INVITEDFRIENDS_ID:
					Long invitedfriendsId =ContentUris.parseId(uri);
					updateCount = dbConnection.update("invitedfriends",values, "_id" + "=" + invitedfriendsId	+ (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
					
				case ALARM_DIR:
					updateCount = dbConnection.update("alarm",values, where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case ALARM_ID:
					Long alarmId = ContentUris.parseId(uri);
					updateCount = dbConnection.update("alarm",values, "_id" + "=" + alarmId	+ (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
										
				default:
					// Not caught here, so an unsupported URI reaches the caller as
					// IllegalArgumentException once finally has ended the transaction.
					throw new IllegalArgumentException("Unsupported URI:"+uri);
			}
		} finally {
			// Commits when a case reached setTransactionSuccessful; with an exception in flight
			// the transaction is rolled back before the exception leaves the method.
			dbConnection.endTransaction();
		}

		// Notifies with the caller's URI exactly as passed, after the transaction has ended, and
		// only when at least one row changed.
		if (updateCount > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return updateCount;
	}

	/**
	 * Removes rows of the URI's table and returns how many were removed. A directory URI passes
	 * the caller's where and selectionArgs straight to SQLite, so a null where deletes every row
	 * of that table. An item URI deletes by its id alone, and the caller's where and selectionArgs
	 * are not used in that case. Exceptions propagate after finally rolls back.
	 */
	@Override
	public final int delete(Uri uri, String where, String[] selectionArgs) {
		final SQLiteDatabase dbConnection = db.getWritableDatabase();
		// Stays 0 when nothing matches, which skips the notification after the transaction.
		int deletedCount = 0;

		try {
			dbConnection.beginTransaction();
			switch (URI_MATCHER.match(uri)) {
				
				case EVENT_DIR:
					deletedCount = dbConnection.delete("event",where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case EVENT_ID:
					// The id is the second path segment, e.g. "42" from .../event/42, bound as the
					// "?" argument rather than concatenated into the clause.
					deletedCount = dbConnection.delete("event","_id" + "=?", new String[] { uri.getPathSegments().get(1) });
					dbConnection.setTransactionSuccessful();
					break;
                
				// The remaining pairs repeat the event pattern: a directory URI uses the caller's
				// filter, an item URI only the id from the path.
				case MEDIA_DIR:
					deletedCount = dbConnection.delete("media",where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case MEDIA_ID:
					deletedCount = dbConnection.delete("media","_id" + "=?", new String[] { uri.getPathSegments().get(1) });
					dbConnection.setTransactionSuccessful();
					break;
                
				case USER_DIR:
					deletedCount = dbConnection.delete("user",where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case USER_ID:
					deletedCount = dbConnection.delete("user","_id" + "=?", new String[] { uri.getPathSegments().get(1) });
					dbConnection.setTransactionSuccessful();
					break;
					
				case ACCOUNT_DIR:
					deletedCount = dbConnection.delete("account",where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case ACCOUNT_ID:
					deletedCount = dbConnection.delete("account","_id" + "=?", new String[] { uri.getPathSegments().get(1) });
					dbConnection.setTransactionSuccessful();
					break;
					
				case EVENTMEMBER_DIR:
					deletedCount = dbConnection.delete("eventmember",where, selectionArgs);
					dbConnection.setTransactionSuccessful();
					break;
				case EVENTMEMBER_ID:
					deletedCount = dbConnection.delete("eventmember","_id" + "=?", new String[] { uri.getPathSegments().get(1) });
					dbConnection.setTransactionSuccessful();
					break;
					
					case MEDIACOMMENT_DIR:
						deletedCount = dbConnection.delete("mediacomment",where, selectionArgs);
						dbConnection.setTransactionSuccessful();
						break;
					case MEDIACOMMENT_ID:
						deletedCount = dbConnection.delete("mediacomment","_id" + "=?", new String[] { uri.getPathSegments().get(1) });
						dbConnection.setTransactionSuccessful();
						break;
						
					case ACTIVITY_DIR:
						deletedCount = dbConnection.delete("activity",where, selectionArgs);
						dbConnection.setTransactionSuccessful();
						break;
					case ACTIVITY_ID:
						deletedCount = dbConnection.delete("activity","_id" + "=?", new String[] { uri.getPathSegments().get(1) });
						dbConnection.setTransactionSuccessful();
						break;
					case NOTIFICATION_DIR:
						deletedCount = dbConnection.delete("notification",where, selectionArgs);
						dbConnection.setTransactionSuccessful();
						break;
					case NOTIFICATION_ID:
						deletedCount = dbConnection.delete("notification","_id" + "=?", new String[] { uri.getPathSegments().get(1) });
						dbConnection.setTransactionSuccessful();
						break;
					case AUTOSYNCPHOTO_DIR:
						deletedCount = dbConnection.delete("autosyncphoto",where, selectionArgs);
						dbConnection.setTransactionSuccessful();
						break;
					case AUTOSYNCPHOTO_ID:
						deletedCount = dbConnection.delete("autosyncphoto","_id" + "=?", new String[] { uri.getPathSegments().get(1) });
						dbConnection.setTransactionSuccessful();
						break;
					case LOCATION_DIR:
						deletedCount = dbConnection.delete("location",where, selectionArgs);
						dbConnection.setTransactionSuccessful();
						break;
					case LOCATION_ID:
						deletedCount = dbConnection.delete("location","_id" + "=?", new String[] { uri.getPathSegments().get(1) });
						dbConnection.setTransactionSuccessful();
						break;
					case INVITEDFRIENDS_DIR:
						deletedCount = dbConnection.delete("invitedfriends",where, selectionArgs);
						dbConnection.setTransactionSuccessful();
						break;
					case INVITEDFRIENDS_ID:
						deletedCount = dbConnection.delete("invitedfriends","_id" + "=?", new String[] { uri.getPathSegments().get(1) });
						dbConnection.setTransactionSuccessful();
						break;	
						
					case ALARM_DIR:
						deletedCount = dbConnection.delete("alarm",where, selectionArgs);
						dbConnection.setTransactionSuccessful();
						break;
					case ALARM_ID:
						deletedCount = dbConnection.delete("alarm","_id" + "=?", new String[] { uri.getPathSegments().get(1) });
						dbConnection.setTransactionSuccessful();
						break;
						
				default:
					// Propagates to the caller after finally ends the transaction; nothing has
					// been deleted at that point.
					throw new IllegalArgumentException("Unsupported URI:"+uri);
			}
		} finally {
			dbConnection.endTransaction();
		}
		// As in update, the notification carries the caller's URI and is sent only when at least
		// one row was removed.
		if (deletedCount > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return deletedCount;
	}

	/**
	 * Returns a cursor over the URI's table, narrowed to one row for item URIs, with the caller's
	 * projection, where, selectionArgs and sortOrder applied and no grouping. Unlike the writes,
	 * it uses the readable connection and no transaction. The returned cursor belongs to the
	 * caller, who has to close it.
	 */
	@Override
	public final Cursor query(Uri uri,String[] projection,String where,String[] selectionArgs,String sortOrder) {
		// A new builder per call, so the where clause added for one item URI never carries over to
		// another query.
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		SQLiteDatabase dbConnection = db.getReadableDatabase();

		// Item URIs add an id restriction, then fall through to set the table.
		switch (URI_MATCHER.match(uri)) {
			case EVENT_ID:
				// Path segment 1 holds the digits matched by "#", e.g. .../event/42 adds "_id=42".
				// There is no break, so control falls into EVENT_DIR, which sets the table.
				sqlBuilder.appendWhere("_id" + "="+ uri.getPathSegments().get(1));
			case EVENT_DIR:
				sqlBuilder.setTables("event");
				break;
			
			case MEDIA_ID:
				sqlBuilder.appendWhere("_id" + "="+ uri.getPathSegments().get(1));
			case MEDIA_DIR:
				sqlBuilder.setTables("media");
				break;
			case USER_ID:
				sqlBuilder.appendWhere("_id" + "="+ uri.getPathSegments().get(1));
			case USER_DIR:
				sqlBuilder.setTables("user");
				break;
			case ACCOUNT_ID:
				sqlBuilder.appendWhere("_id" + "="+ uri.getPathSegments().get(1));
			case ACCOUNT_DIR:
				sqlBuilder.setTables("account");
				break;

			case EVENTMEMBER_ID:
				sqlBuilder.appendWhere("_id" + "="+ uri.getPathSegments().get(1));
			case EVENTMEMBER_DIR:
				sqlBuilder.setTables("eventmember");
				break;	
				
			case MEDIACOMMENT_ID:
				sqlBuilder.appendWhere("_id" + "="+ uri.getPathSegments().get(1));
			case MEDIACOMMENT_DIR:
				sqlBuilder.setTables("mediacomment");
				break;		
				
			case ACTIVITY_ID:
				sqlBuilder.appendWhere("_id" + "="+ uri.getPathSegments().get(1));
			case ACTIVITY_DIR:
				sqlBuilder.setTables("activity");
				break;		
				
			case NOTIFICATION_ID:
				sqlBuilder.appendWhere("_id" + "="+ uri.getPathSegments().get(1));
			case NOTIFICATION_DIR:
				sqlBuilder.setTables("notification");
				break;		
				
			case AUTOSYNCPHOTO_ID:
				sqlBuilder.appendWhere("_id" + "="+ uri.getPathSegments().get(1));
			case AUTOSYNCPHOTO_DIR:
				sqlBuilder.setTables("autosyncphoto");
				break;		
				
			case LOCATION_ID:
				sqlBuilder.appendWhere("_id" + "="+ uri.getPathSegments().get(1));
			case LOCATION_DIR:
				sqlBuilder.setTables("location");
				break;		
				
			case INVITEDFRIENDS_ID:
				sqlBuilder.appendWhere("_id" + "="+ uri.getPathSegments().get(1));
			case INVITEDFRIENDS_DIR:
				sqlBuilder.setTables("invitedfriends");
				break;			
				
			case ALARM_ID:
				sqlBuilder.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			case ALARM_DIR:
				sqlBuilder.setTables("alarm");
				break;	
				
			default:
				throw new IllegalArgumentException("Unsupported URI:"+uri);					
		}

		// SQLiteQueryBuilder joins the appended id clause and the caller's where with AND, each in
		// parentheses, e.g. "(_id=42) AND (name=?)". For a directory URI only the caller's where
		// applies, and a null where returns every row.
		Cursor cursor = sqlBuilder.query(dbConnection, projection,where, selectionArgs,null,null, sortOrder);
		// Registers the cursor for change notifications on this URI and its descendants, so a
		// notification for .../event/15 after an insert also reaches a cursor opened on .../event.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
	/**
	 * Constants callers use to address the event table. CONTENT_PATH is both the segment
	 * registered in URI_MATCHER and the one appended in EVENT_CONTENT_URI, the two MIME strings
	 * are what getType returns, and BaseColumns supplies _ID, the "_id" column every item URI
	 * filters on.
	 */
	public static final class EventContent implements BaseColumns {
		/**
		 * Changing this changes only the URIs; the SQL in each switch names the table with its own
		 * literal "event".
		 */
		public static final String CONTENT_PATH = "event";
		/**
		 * The dir type describes the whole table and the item type one row, following Android's
		 * vnd.android.cursor naming convention.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.event";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mdsdacp.event";
		/**
		 * Refers to the same array as EventTable.ALL_COLUMNS, so callers can pass it to query as
		 * the projection for every event column.
		 */
		public static final String[] ALL_COLUMNS = EventTable.ALL_COLUMNS;
	}
		
	/**
	 * Same layout as EventContent, for the media table behind MEDIA_CONTENT_URI.
	 */
	public static final class MediaContent implements BaseColumns {
		public static final String CONTENT_PATH = "media";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.media";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mdsdacp.media";
		public static final String[] ALL_COLUMNS = MediaTable.ALL_COLUMNS;
	}
	
	/**
	 * Same layout as EventContent, for the user table behind USER_CONTENT_URI.
	 */
	public static final class UserContent implements BaseColumns {
		public static final String CONTENT_PATH = "user";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.user";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mdsdacp.user";
		public static final String[] ALL_COLUMNS = UserTable.ALL_COLUMNS;
	}
	
	/**
	 * Same layout as EventContent, for the account table behind ACCOUNT_CONTENT_URI.
	 */
	public static final class AccountContent implements BaseColumns {
		public static final String CONTENT_PATH = "account";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.account";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mdsdacp.account";
		public static final String[] ALL_COLUMNS = AccountTable.ALL_COLUMNS;
	}
	
	/**
	 * Same layout as EventContent, for the eventmember table behind EVENTMEMBER_CONTENT_URI.
	 */
	public static final class EventMemberContent implements BaseColumns {
		public static final String CONTENT_PATH = "eventmember";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.eventmember";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mdsdacp.eventmember";
		public static final String[] ALL_COLUMNS = EventMemberTable.ALL_COLUMNS;
	}
	
	/**
	 * Same layout as EventContent, for the mediacomment table behind MEDIACOMMENT_CONTENT_URI.
	 */
	public static final class MediaCommentContent implements BaseColumns {
		public static final String CONTENT_PATH = "mediacomment";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.mediacomment";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mdsdacp.mediacomment";
		public static final String[] ALL_COLUMNS = MediaCommentTable.ALL_COLUMNS;
	}
	
	/**
	 * Same layout as EventContent, for the activity table behind ACTIVITY_CONTENT_URI.
	 */
	public static final class ActivityContent implements BaseColumns {
		public static final String CONTENT_PATH = "activity";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.activity";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mdsdacp.activity";
		public static final String[] ALL_COLUMNS = ActivityTable.ALL_COLUMNS;
	}
	/**
	 * Same layout as EventContent, for the notification table behind NOTIFICATION_CONTENT_URI.
	 */
	public static final class NotificationContent implements BaseColumns {
		public static final String CONTENT_PATH = "notification";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.notification";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mdsdacp.notification";
		public static final String[] ALL_COLUMNS = NotificationTable.ALL_COLUMNS;
	}

	/**
	 * Same layout as EventContent, for the autosyncphoto table behind AUTOSYNCPHOTO_CONTENT_URI.
	 */
	public static final class AutoSyncPhotoContent implements BaseColumns {
		public static final String CONTENT_PATH = "autosyncphoto";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.autosyncphoto";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mdsdacp.autosyncphoto";
		public static final String[] ALL_COLUMNS = AutoSyncPhotoTable.ALL_COLUMNS;
	}

	/**
	 * Same layout as EventContent, for the location table behind LOCATION_CONTENT_URI.
	 */
	public static final class LocationContent implements BaseColumns {
		public static final String CONTENT_PATH = "location";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.location";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mdsdacp.location";
		public static final String[] ALL_COLUMNS = LocationTable.ALL_COLUMNS;
	}
	
	/**
	 * Same layout as EventContent, for the invitedfriends table behind INVITEDFRIENDS_CONTENT_URI.
	 */
	public static final class InvitedFriendsContent implements BaseColumns {
		public static final String CONTENT_PATH = "invitedfriends";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.invitedfriends";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mdsdacp.invitedfriends";
		public static final String[] ALL_COLUMNS = InvitedFriendsTable.ALL_COLUMNS;
	}
	
	/**
	 * Same layout as EventContent, for the alarm table behind ALARM_CONTENT_URI.
	 */
	public static final class AlarmContent implements BaseColumns {
		/**
		 * Has to keep the same value as the "alarm" literal in the switches if the URI path and
		 * the table are meant to line up.
		 */
		public static final String CONTENT_PATH = "alarm";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.alarm";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mdsdacp.alarm";
		public static final String[] ALL_COLUMNS = AlarmTable.ALL_COLUMNS;
	}

}
