/*
 * Static helpers that store and fetch TravelNote records through the content resolver at
 * AppProvider.TRAVEL_NOTE_URI. Public methods build a selection clause and a sort order, then
 * delegate to private wrappers around insert, delete and query. Query cursors are turned into
 * TravelNote objects by cursor2TravelNote and closed after reading. Per-user listings return rows
 * newest first by time_millis, and a null cursor yields an empty list rather than null.
 */
package com.nortatec.carguard.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.nortatec.carguard.tool.DebugLog;

import java.util.ArrayList;

public class TravelNoteTable {

	private static final String TAG = "TravelNoteTable";
	
	/**
	 * ContentValues插入信息
	 * 
	 * @param travelNote
	 * @return
	 */
	private static ContentValues getContentValues(TravelNote travelNote) {
		// Maps every property except tnId to its column, so insert values never carry a key.
		ContentValues values = new ContentValues();
		values.put(TravelNoteColums.TRAVELNOTE_ID, travelNote.getNoteId());
		values.put(TravelNoteColums.TRAVELNOTE_USERID, travelNote.getTravelNoteUserId());
		values.put(TravelNoteColums.START_DATE, travelNote.getStartDate());
		values.put(TravelNoteColums.START_TIME, travelNote.getStartTime());
		values.put(TravelNoteColums.END_DATE, travelNote.getEndDate());
		values.put(TravelNoteColums.END_TIME, travelNote.getEndTime());
		values.put(TravelNoteColums.TRAVE_DISTANCE, travelNote.getTraveDistance());
		values.put(TravelNoteColums.TRAVE_TIME, travelNote.getTraveTime());
		values.put(TravelNoteColums.TRAVE_PETROL, travelNote.getTravePetrol());
		values.put(TravelNoteColums.IDLE_PETROL, travelNote.getIdlePetrol());
		values.put(TravelNoteColums.TRAVE_SPEED_MAX, travelNote.getTraveSpeedMax());
		values.put(TravelNoteColums.TRAVE_SPEED_TURN, travelNote.getTraveSpeedTurn());
		values.put(TravelNoteColums.HEATUP_TIME, travelNote.getHeatupTime());
		values.put(TravelNoteColums.SPEED_UP_NUM, travelNote.getSpeedUpNum());
		values.put(TravelNoteColums.SPEED_DOWN_NUM, travelNote.getSpeedDownNum());
		values.put(TravelNoteColums.TIME_MILLIS, travelNote.getTimeMillis());
		return values;
	}

	/**
	 * Reads the row at the cursor's current position and does not move the cursor, so callers must
	 * position it first. Columns are looked up by name for each row. The public queries pass a
	 * null projection, so every column read here is requested. TN_ID is read here although it is
	 * never written on insert.
	 */
	private static TravelNote cursor2TravelNote(Cursor cursor){
		TravelNote travelNote = new TravelNote();
		travelNote.setNoteId(cursor.getString(cursor.getColumnIndex(TravelNoteColums.TRAVELNOTE_ID)));
		travelNote.setTravelNoteUserId(cursor.getString(cursor.getColumnIndex(TravelNoteColums.TRAVELNOTE_USERID)));
		travelNote.setStartDate(cursor.getString(cursor.getColumnIndex(TravelNoteColums.START_DATE)));
		travelNote.setStartTime(cursor.getString(cursor.getColumnIndex(TravelNoteColums.START_TIME)));
		travelNote.setEndDate(cursor.getString(cursor.getColumnIndex(TravelNoteColums.END_DATE)));
		travelNote.setEndTime(cursor.getString(cursor.getColumnIndex(TravelNoteColums.END_TIME)));
		travelNote.setTraveDistance(cursor.getString(cursor.getColumnIndex(TravelNoteColums.TRAVE_DISTANCE)));
		travelNote.setTraveTime(cursor.getString(cursor.getColumnIndex(TravelNoteColums.TRAVE_TIME)));
		travelNote.setTravePetrol(cursor.getString(cursor.getColumnIndex(TravelNoteColums.TRAVE_PETROL)));
		travelNote.setIdlePetrol(cursor.getString(cursor.getColumnIndex(TravelNoteColums.IDLE_PETROL)));
		travelNote.setTraveSpeedMax(cursor.getString(cursor.getColumnIndex(TravelNoteColums.TRAVE_SPEED_MAX)));
		travelNote.setTraveSpeedTurn(cursor.getInt(cursor.getColumnIndex(TravelNoteColums.TRAVE_SPEED_TURN)));
		travelNote.setHeatupTime(cursor.getInt(cursor.getColumnIndex(TravelNoteColums.HEATUP_TIME)));
		travelNote.setSpeedUpNum(cursor.getInt(cursor.getColumnIndex(TravelNoteColums.SPEED_UP_NUM)));
		travelNote.setSpeedDownNum(cursor.getInt(cursor.getColumnIndex(TravelNoteColums.SPEED_DOWN_NUM)));
		travelNote.setTimeMillis(cursor.getLong(cursor.getColumnIndex(TravelNoteColums.TIME_MILLIS)));
		travelNote.setTnId(cursor.getInt(cursor.getColumnIndex(TravelNoteColums.TN_ID)));
		return travelNote;
	}
	
	/**
	 * 插入行程记录
	 * 
	 * @param context
	 * @param values
	 * @return
	 */
	private static long insertTravelNote(Context context, ContentValues values) {
		// ContentUris.parseId takes the last path segment of the returned URI as the new row id.
		Uri returl = context.getContentResolver().insert(AppProvider.TRAVEL_NOTE_URI, values);
		return ContentUris.parseId(returl);
	}

	/**
	 * Builds a TravelNote from the first row only, then closes the cursor. Returns null when the
	 * cursor is null or has no rows.
	 */
	private static TravelNote getDetailFromCursor(Cursor cursor) {
		TravelNote travelNote = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				travelNote = cursor2TravelNote(cursor);
			}
			cursor.close();
		}
		return travelNote;
	}

	/**
	 * 删除行程记录表
	 * 
	 * @param context
	 * @param where
	 * @param selectionArgs
	 * @return
	 */
	private static int deleteTravelNote(Context context, String where, String[] selectionArgs) {
		// Returns the row count that the resolver reports deleted.
		return context.getContentResolver().delete(AppProvider.TRAVEL_NOTE_URI, where, selectionArgs);
	}

	/**
	 * 查询
	 * 
	 * @param context
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return
	 */
	private static ArrayList<TravelNote> selectTravelNote(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = getQueryCursor(context, projection, selection, selectionArgs, sortOrder);
		return selectTravelNoteListFromCursor(cursor);
	}

	private static ArrayList<TravelNote> selectTravelNoteListFromCursor(Cursor cursor) {
		ArrayList<TravelNote> travelNoteList;
		if (cursor != null) {
			// Sizing the list to getCount avoids regrowth while every row is read.
			travelNoteList = new ArrayList<TravelNote>(cursor.getCount());
			TravelNote travelNote;
			// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop does not
			// run and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				travelNote = cursor2TravelNote(cursor);
				travelNoteList.add(travelNote);
				cursor.moveToNext();
			}
			// The cursor is closed here, so the returned notes do not depend on it.
			cursor.close();
		}else {
			// A null cursor gives an empty list, so callers never receive null from this path.
			travelNoteList = new ArrayList<TravelNote>();
		}
		return travelNoteList;
	}

	private static Cursor getQueryCursor(Context context, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(AppProvider.TRAVEL_NOTE_URI, projection, selection,
				selectionArgs, sortOrder);

	}

	/**
	 * 插入行程记录表 
	 * @param context
	 * @param travelNote
	 * @return
	 */
	public static long insertTravelNote(Context context, TravelNote travelNote) {
		ContentValues values = getContentValues(travelNote);
		DebugLog.loge(TAG, "-----insertTravelNote ----");
		return insertTravelNote(context, values);
	}

	/**
	 * 删除行程记录表
	 * 
	 * @param context
	 * @param travelNote
	 * @param selectionArgs
	 * @return
	 */
	public static int deleteTravelNote(Context context, TravelNote travelNote, String[] selectionArgs) {
		// Builds a clause such as tn_id='7' from the note's tnId, so the note needs the key it got
		// from a query. selectionArgs is passed on as given.
		String where =  TravelNoteColums.TN_ID + "='" + travelNote.getTnId()+"'";
		return deleteTravelNote(context, where, selectionArgs);
	}
	
	/**
	 * 删除行程记录表
	 * 
	 * @param context
	 * @param userID
	 * @param timeMils
	 * @return
	 */
	public static int deleteTravelNote(Context context,String userID, long timeMils) {
		DebugLog.loge(TAG, "-----deleteTravelNote ----");
		// Removes one user's notes stamped before the cutoff, escaping the user id with
		// sqlEscapeString. Example: user u1 and cutoff 1000 give travelnote_userid='u1' and
		// time_millis<'1000'. String.valueOf turns a null id into the text null.
		String where = TravelNoteColums.TRAVELNOTE_USERID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(userID))+" and "+TravelNoteColums.TIME_MILLIS+"<'"+timeMils+"'";
		return deleteTravelNote(context, where, null);
	}

	/**
	 * 获取所有行程记录表
	 * 
	 * @param context
	 * @param userID
	 * @param condition
	 * @return
	 */
	public static ArrayList<TravelNote> getAllTravelNote(Context context, String userID, String condition) {
		// Selects every note of one user, newest first by time_millis. It returns the same rows in
		// the same order as getAllTravelNote4User.
		String selection = TravelNoteColums.TRAVELNOTE_USERID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(userID));
		String sortOrder = TravelNoteColums.TIME_MILLIS + " DESC";
		return selectTravelNote(context, null, selection, null, sortOrder);
	}
	
	/**
	 * 获取所有行程记录表
	 * 
	 * @param context
	 * @param userID
	 * @return
	 */
	public static ArrayList<TravelNote> getAllTravelNote4User(Context context, String userID) {
		String selection = TravelNoteColums.TRAVELNOTE_USERID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(userID));
		String sortOrder = TravelNoteColums.TIME_MILLIS + " DESC";
		return selectTravelNote(context, null, selection, null, sortOrder);
	}
	
	/**
	 * 获取某时间之后的行程记录表
	 * 
	 * @param context
	 * @param userID
	 * @param timeMillis
	 * @return
	 */
	public static ArrayList<TravelNote> getTravelNote4Millis(Context context, String userID, long timeMillis) {
		// Same user filter plus a strict lower bound, so a note stamped exactly at timeMillis is
		// left out. Results come newest first.
		String selection = TravelNoteColums.TRAVELNOTE_USERID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(userID)) +" and "+TravelNoteColums.TIME_MILLIS+">'"+timeMillis+"'";
		String sortOrder = TravelNoteColums.TIME_MILLIS + " DESC";
		return selectTravelNote(context, null, selection, null, sortOrder);
	}

	/**
	 * 获取所有行程记录表
	 * 
	 * @param context
	 * @param sortOrder
	 * @return
	 */
	public static ArrayList<TravelNote> getAllTravelNote(Context context, String sortOrder) {
		// No selection, so rows of every user are returned in whatever order sortOrder gives. A
		// null sortOrder leaves the order to the provider.
		return selectTravelNote(context, null, null, null, sortOrder);
	}
}
