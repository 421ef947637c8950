/*
 * Read-only content provider that answers queries joining several local tables: one event with its
 * members, one user's events, and the media, activity and comment rows, each with its author's
 * user row. The static initializer maps each path under the authority to an integer code, and
 * query dispatches that code to a private join method. Each join method builds raw SQL, binds the
 * arguments, and registers the cursor for change notifications on a matching base-table URI of
 * Provider. The database helper is created in onCreate and opened readable on each query. The
 * nested classes supply the path and MIME type used by the URIs, the matcher and getType.
 */
package com.dorsator.mubbl.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.database.Database;

/**
 * This content provider is used for queries that join one or more tables of
 * data together into the standard system result format. Any joins done in this
 * content provider use WHERE and ORDER BY clauses.
 */
public class JoinProvider extends ContentProvider 
{
	public static final String AUTHORITY = "com.dorsator.mubbl.join.mubbl";
	
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	
	public static final Uri EVENT_MEMBERS_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, EventMemberContent.CONTENT_PATH);
	public static final Uri MEMBER_EVENTS_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, MemberEventsContent.CONTENT_PATH);
	public static final Uri MEDIA_USERS_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, MediaUserContent.CONTENT_PATH);
	public static final Uri ACTIVITY_USERS_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, ActivityUserContent.CONTENT_PATH);
	public static final Uri COMMENT_USERS_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CommentUserContent.CONTENT_PATH);
	
	/**
	 * Resolves a URI to one of the five codes below, or to UriMatcher.NO_MATCH (-1) when nothing
	 * fits.
	 */
	private static final UriMatcher URI_MATCHER;
	
	private static final int EVENT_MEMBERS_ID = 0;
	private static final int MEMBER_EVENTS_ID = 1;
	private static final int MEDIA_USERS_ID = 2;
	private static final int ACTIVITY_USERS_ID = 3;
	private static final int COMMENT_USERS_ID = 4;
	
	private Database db = null;
	
	static 
	{
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		
		URI_MATCHER.addURI(AUTHORITY, EventMemberContent.CONTENT_PATH + "/*", EVENT_MEMBERS_ID);
		URI_MATCHER.addURI(AUTHORITY, MemberEventsContent.CONTENT_PATH + "/*", MEMBER_EVENTS_ID);
		// There is no wildcard here, so only the bare path matches, and any filtering comes solely
		// from the caller's selection.
		URI_MATCHER.addURI(AUTHORITY, MediaUserContent.CONTENT_PATH, MEDIA_USERS_ID);
		URI_MATCHER.addURI(AUTHORITY, ActivityUserContent.CONTENT_PATH, ACTIVITY_USERS_ID);
		URI_MATCHER.addURI(AUTHORITY, CommentUserContent.CONTENT_PATH, COMMENT_USERS_ID);
	}
	
	
	
	
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		return 0;
	}

	@Override
	public String getType(Uri uri) 
	{
		String type = null;
		
		// A URI that matches no code reaches the default branch and throws, unlike query, which
		// returns null for the same URI.
		switch(URI_MATCHER.match(uri))
		{
		case EVENT_MEMBERS_ID:
			type = EventMemberContent.CONTENT_TYPE;
			break;
			
		case MEMBER_EVENTS_ID:
			type = MemberEventsContent.CONTENT_TYPE;
			break;
			
		case MEDIA_USERS_ID:
			type = MediaUserContent.CONTENT_TYPE;
			break;
		
		case ACTIVITY_USERS_ID:
			type = ActivityUserContent.CONTENT_TYPE;
			break;
			
		case COMMENT_USERS_ID:
			type = CommentUserContent.CONTENT_TYPE;
			break;
			
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		return null;
	}

	@Override
	public boolean onCreate() {
		// This only constructs the helper; the database itself is opened on each query call.
		db = new Database(getContext());
		
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
		final SQLiteDatabase db = this.db.getReadableDatabase();
		
		Cursor cursor = null;
		
		// There is no default branch, so an unmatched URI leaves cursor null, and null is what the
		// caller receives.
		switch(URI_MATCHER.match(uri)) 
		{
		case EVENT_MEMBERS_ID:
			cursor = joinEventWithMembers(db, uri.getPathSegments().get(1), selection, selectionArgs, sortOrder);
			break;
			
		case MEMBER_EVENTS_ID:
			cursor = joinMemberWithEvents(db, uri.getPathSegments().get(1), selection, selectionArgs, sortOrder);
			break;
			
		case MEDIA_USERS_ID:
			cursor = joinAllMediaWithUser(db, selection, selectionArgs, sortOrder);
			break;
			
		case ACTIVITY_USERS_ID:
			cursor = joinAllActivityWithUser(db, selection, selectionArgs, sortOrder);
			break;
			
		case COMMENT_USERS_ID:
			cursor = joinAllCommentsWithUser(db, selection, selectionArgs, sortOrder);
			break;
		}
		
		return cursor;
	}
	
	/**
	 * Put the given id in front of the selection arguments, so it binds to the first placeholder.
	 */
	private static String[] prependArg(String id, String[] selectionArgs)
	{
		// The id fills slot 0 and the caller's arguments shift right by one; e.g. id "e1" with
		// ["Bob"] gives ["e1", "Bob"], and id "e1" with null gives ["e1"].
		String[] args = new String[selectionArgs != null ? selectionArgs.length + 1 : 1];
		args[0] = id;
		if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		return args;
	}
	
	/**
	 * join event with members
	 * 
	 * @param db
	 * @param eventID
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return
	 */
	private Cursor joinEventWithMembers(SQLiteDatabase db, String eventID, String selection, String[] selectionArgs, String sortOrder) 
	{
		// The caller's selection is wrapped in parentheses so that an OR inside it cannot widen
		// the fixed event filter. GROUP BY ut.userid yields one row per user even if eventmember
		// lists the same user twice for the event.
		final String query = 
			"SELECT * FROM " +
				"event" + " et " +
				"JOIN " + "eventmember" + " emt ON emt." + "eventid" + " = et." + "eventid" + " " +
				"JOIN " + "user" + " ut ON ut." + "userid" + " = emt." + "userid" + " " +
				"WHERE et." + "eventid" + " = ?" + (selection != null ? " AND (" + selection + ")" : "") + " GROUP BY " +
				"ut." + "userid" + (sortOrder != null ? " ORDER BY " + sortOrder : "");
		
		// The event id must come first because the fixed "et.eventid = ?" placeholder precedes any
		// placeholders in the caller's selection.
		final Cursor cursor = db.rawQuery(query, prependArg(eventID, selectionArgs));
		
		// Observers of this cursor are told to reload when a change is notified on the event URI.
		cursor.setNotificationUri(getContext().getContentResolver(), Provider.EVENT_CONTENT_URI);
		
		return cursor;
	}
	
	/**
	 * join member with events
	 * 
	 * @param db
	 * @param userID
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return
	 */
	private Cursor joinMemberWithEvents(SQLiteDatabase db, String userID, String selection, String[] selectionArgs, String sortOrder) 
	{
		// This is the same pattern as the event-members join but keyed on the member: the fixed
		// placeholder binds the user id, and grouping by et.eventid gives one row per event.
		final String query = 
			"SELECT * FROM " +
				"event" + " et " +
				"JOIN " + "eventmember" + " emt ON emt." + "eventid" + " = et." + "eventid" + " " +
				"WHERE emt." + "userid" + " = ?" + (selection != null ? " AND (" + selection + ")" : "") + " GROUP BY " +
				"et." + "eventid" + (sortOrder != null ? " ORDER BY " + sortOrder : "");
		
		final Cursor cursor = db.rawQuery(query, prependArg(userID, selectionArgs));
		
		cursor.setNotificationUri(getContext().getContentResolver(), Provider.EVENT_CONTENT_URI);
		
		return cursor;
	}
	
	/**
	 * join all media with user
	 * 
	 * @param db
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return
	 */
	private Cursor joinAllMediaWithUser(SQLiteDatabase db, String selection, String[] selectionArgs, String sortOrder) 
	{
		// This query has no fixed placeholder, so selectionArgs is passed unchanged and may be
		// null when the selection has none. With no selection, the query has no WHERE clause and
		// returns every media row that has a matching user.
		final String query = 
			"SELECT * FROM " +
				"media" + " media " +
				"JOIN " + "user" + " ut ON ut." + "userid" + " = media." + "creatorid" + " " +
				(selection != null ? " WHERE " + selection : "") +
				(sortOrder != null ? " ORDER BY " + sortOrder : "");		
		
		final Cursor cursor = db.rawQuery(query, selectionArgs);

		// The cursor is tied to the media URI, so a change notified there prompts observers to
		// reload.
		cursor.setNotificationUri(getContext().getContentResolver(), Provider.MEDIA_CONTENT_URI);
		
		return cursor;
	}
	
	/**
	 * join all activity with user
	 * 
	 * @param db
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return
	 */
	private Cursor joinAllActivityWithUser(SQLiteDatabase db, String selection, String[] selectionArgs, String sortOrder) 
	{
		final String query = 
			"SELECT * FROM " +
				"activity" + " activity " +
				"JOIN " + "user" + " ut ON ut." + "userid" + " = activity." + "userid" + " " +
				(selection != null ? " WHERE " + selection : "") +
				(sortOrder != null ? " ORDER BY " + sortOrder : "");
		
		final Cursor cursor = db.rawQuery(query, selectionArgs);
		
		// Notifications on the activity URI prompt observers of this cursor to reload.
		cursor.setNotificationUri(getContext().getContentResolver(), Provider.ACTIVITY_CONTENT_URI);
		
		return cursor;
	}
	
	/**
	 * join all comments with user
	 * 
	 * @param db
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return
	 */
	private Cursor joinAllCommentsWithUser(SQLiteDatabase db, String selection, String[] selectionArgs, String sortOrder) 
	{
		final String query = 
			"SELECT * FROM " +
				"mediacomment" + " comment " +
				"JOIN " + "user" + " ut ON ut." + "userid" + " = comment." + "userid" + " " +
				(selection != null ? " WHERE " + selection : "") +
				(sortOrder != null ? " ORDER BY " + sortOrder : "");
		
		final Cursor cursor = db.rawQuery(query, selectionArgs);

		// The table is aliased as comment; the cursor follows the media-comment URI for change
		// notifications.
		cursor.setNotificationUri(getContext().getContentResolver(), Provider.MEDIACOMMENT_CONTENT_URI);
		
		return cursor;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
	{
		return 0;
	}

	/**
	 * Path and MIME type of the event-with-members join.
	 */
	public static final class EventMemberContent implements BaseColumns
	{
		/**
		 * getType returns this value for matched URIs; the vnd.android.cursor.dir prefix marks a
		 * result of zero or more rows.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.user.event";
		public static final String CONTENT_PATH = "event_members";
	}
	
	public static final class MemberEventsContent implements BaseColumns
	{
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.event.user";
		public static final String CONTENT_PATH = "member_events";
	}
	
	public static final class MediaUserContent implements BaseColumns
	{
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.user.media";
		public static final String CONTENT_PATH = "media_user";
	}
	
	public static final class ActivityUserContent implements BaseColumns
	{
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.user.activity";
		public static final String CONTENT_PATH = "activity_user";
	}
	
	public static final class CommentUserContent implements BaseColumns
	{
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mdsdacp.user.comment";
		public static final String CONTENT_PATH = "comment_user";
	}
}
