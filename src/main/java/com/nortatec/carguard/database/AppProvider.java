package com.nortatec.carguard.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class AppProvider extends ContentProvider{
	
	public static final String AUTHORITY = "com.nortatec.carguard.provider";
    private static final String TRAVEL_NOTE_MATCHER="travel_note";
	/**
	 * Only need to be distinct; they are the values sUriMatcher.match returns for the registered
	 * paths.
	 */
	private static final int CHAT = 1;
	private static final int PRIVMSG_DETAIL_LIST = 2;
	private static final int FAULT_TASK = 3;
	private static final int CONSUME = 4;
	private static final int TRAVEL_NOTE_TAG=5;
	
	public final static Uri CHAT_URI = Uri.parse("content://"+AUTHORITY+"/chat");
	public final static Uri PRIVMSG_DETAIL_LIST_URI = Uri.parse("content://"
			+ AUTHORITY + "/privmsg_detail_list");
	public final static Uri FAULT_URI = Uri.parse("content://"+AUTHORITY+"/fault_task");
	public final static Uri CONSUME_URI = Uri.parse("content://"+AUTHORITY+"/consume");
	/**
	 * Built from TRAVEL_NOTE_MATCHER, the same constant registered in the matcher, so the URI and
	 * the match rule stay in step.
	 */
	public final static Uri TRAVEL_NOTE_URI = Uri.parse("content://"+AUTHORITY+"/"+TRAVEL_NOTE_MATCHER);
	
	private static DataBase mDataBase;
	
	private static final UriMatcher sUriMatcher;
	
	/**
	 * Null means query passes no ORDER BY when the caller gives no sort order, so row order is
	 * whatever SQLite returns.
	 */
	private static String DEFAULT_SORT_ORDER = null;
	
	
	static{
		// NO_MATCH is what match returns for the bare authority and any path not added below.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "chat", CHAT);
		sUriMatcher.addURI(AUTHORITY, "privmsg_detail_list", PRIVMSG_DETAIL_LIST);
		sUriMatcher.addURI(AUTHORITY, "fault_task", FAULT_TASK);
		sUriMatcher.addURI(AUTHORITY, "consume", CONSUME);
		sUriMatcher.addURI(AUTHORITY,TRAVEL_NOTE_MATCHER,TRAVEL_NOTE_TAG);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table;
		// The if chain picks the table and rejects unknown URIs; the switch after it repeats the
		// match, so its default branch is only reached if the two disagree.
		if (sUriMatcher.match(uri) == PRIVMSG_DETAIL_LIST) {
			table = "_privmsg_detail_list";
		} else if (sUriMatcher.match(uri) == CHAT) {
			table = "carguard_chat";
		} else if(sUriMatcher.match(uri) == FAULT_TASK){
			table="tb_mobile_fault_task";
		} else if(sUriMatcher.match(uri) == CONSUME){
			table="tb_consume";
		} else if(sUriMatcher.match(uri)==TRAVEL_NOTE_TAG){
			table="tb_travel_note";
		}else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case CHAT:
			// As with SQLiteDatabase.delete generally, a null selection removes every row of the
			// table.
			count = db.delete(table, selection, selectionArgs);
			break;
		case PRIVMSG_DETAIL_LIST:
			count = db.delete(table, selection, selectionArgs);
			break;
		case FAULT_TASK:
			count = db.delete(table, selection, selectionArgs);
			break;
		case CONSUME:
			count = db.delete(table, selection, selectionArgs);
			break;
		case TRAVEL_NOTE_TAG:
			count = db.delete(table, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers of the collection URI are notified after every delete, even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, so no MIME type is reported for any path.
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		String table;
		if (sUriMatcher.match(uri) == CHAT) {
			table = "carguard_chat";
		} else if (sUriMatcher.match(uri) == PRIVMSG_DETAIL_LIST) {
			table = "_privmsg_detail_list";
		} else if (sUriMatcher.match(uri) == FAULT_TASK){
			table="tb_mobile_fault_task";
		} else if (sUriMatcher.match(uri) == CONSUME){
			table="tb_consume";
		} else if (sUriMatcher.match(uri) == TRAVEL_NOTE_TAG){
			table="tb_travel_note";
		}else{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		// Copies the caller's values into a new ContentValues; null input becomes an empty set.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		long rowId = db.insert(table, null, values);

		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}
	@Override
	public boolean onCreate() {
		// Stores the singleton helper and opens the database once up front; returns true so the
		// provider is treated as loaded.
		mDataBase = DataBase.getInstance(getContext());
		mDataBase.getReadableDatabase();
		return true;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String table;
		if (sUriMatcher.match(uri) == CHAT) {
			table = "carguard_chat";
		} else if (sUriMatcher.match(uri) == PRIVMSG_DETAIL_LIST) {
			table = "_privmsg_detail_list";
		} else if (sUriMatcher.match(uri) == FAULT_TASK){
			table="tb_mobile_fault_task";
		} else if (sUriMatcher.match(uri) == CONSUME){
			table="tb_consume";
		} else if (sUriMatcher.match(uri) == TRAVEL_NOTE_TAG){
			table="tb_travel_note";
		}else{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mDataBase.getWritableDatabase();
		// All rows go in one transaction; an insert that returns -1 is not counted and does not
		// stop the loop.
		db.beginTransaction();
		try {
			int effectRows = 0;
			try{
				for (ContentValues value : values) {
					if (db.insert(table, null, value) != -1) {
						effectRows++;
					}
				}
				// Only reached if no insert threw; after an exception the transaction is left
				// unmarked, so endTransaction rolls back this call's inserts while effectRows
				// keeps the count reached before the throw.
				db.setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
			}
			return effectRows;
		} finally {
			// Runs whether or not the transaction was committed, and sends one notification on the
			// collection URI for the whole batch.
			db.endTransaction();
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;

		// TextUtils.isEmpty treats null and "" alike, so either falls back to DEFAULT_SORT_ORDER.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		switch (sUriMatcher.match(uri)) {
		case CHAT:
			qb.setTables("carguard_chat");
			break;
		case PRIVMSG_DETAIL_LIST:
			qb.setTables("_privmsg_detail_list");
			break;
		case FAULT_TASK:
			qb.setTables("tb_mobile_fault_task");
			break;
		case CONSUME:
			qb.setTables("tb_consume");
			break;
		case TRAVEL_NOTE_TAG:
			qb.setTables("tb_travel_note");
		break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mDataBase.getReadableDatabase();
		// No GROUP BY or HAVING is applied; selection and selectionArgs go straight to the builder
		// for the chosen table.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// Lets loaders watching this cursor re-query when the write methods notify this URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table;
		// Same table mapping as insert and delete; an unknown URI throws before the database is
		// opened.
		if (sUriMatcher.match(uri) == CHAT) {
			table = "carguard_chat";
		} else if (sUriMatcher.match(uri) == PRIVMSG_DETAIL_LIST) {
			table = "_privmsg_detail_list";
		} else if (sUriMatcher.match(uri) == FAULT_TASK){
			table="tb_mobile_fault_task";
		} else if (sUriMatcher.match(uri) == CONSUME){
			table="tb_consume";
		}else if (sUriMatcher.match(uri) == TRAVEL_NOTE_TAG){
            table="tb_travel_note";
        }else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case CHAT:
			count = db.update(table, values, selection, selectionArgs);
			break;
		case PRIVMSG_DETAIL_LIST:
			count = db.update(table, values, selection, selectionArgs);
			break;
		case FAULT_TASK:
			count = db.update(table, values, selection, selectionArgs);
			break;
		case CONSUME:
			count = db.update(table, values, selection, selectionArgs);
			break;
		case TRAVEL_NOTE_TAG:
            count = db.update(table, values, selection, selectionArgs);
            break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies on the collection URI after every update, even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		
		
		return count;
	}

}
