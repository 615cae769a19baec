/*
 * Stores consumption records in tb_consume through the content resolver at
 * AppProvider.CONSUME_URI, keeping the table to at most seven rows. An insert first reads all rows
 * ordered by consumeId ascending, deletes the oldest by id, and then inserts. Rows are converted
 * with cursorToTable, and cursors are closed after reading.
 */
package com.nortatec.carguard.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class ConsumeTable {
	/**
	 * consumeId is left out, so a new row gets an autoincrement id.
	 */
	private static ContentValues getContentValues(Consume msg) {
		ContentValues values = new ContentValues();
		values.put(ConsumeColums.MILEAGE, msg.getMileage());
		values.put(ConsumeColums.CONSUME, msg.getConsume());
		values.put(ConsumeColums.DATE, msg.getDate());

		return values;
	}

	/**
	 * Returns the first row, or null for a null or empty cursor; moveToNext from the starting
	 * position lands on the first row. The cursor is closed either way.
	 */
	private static Consume getConsumeCursor(Cursor cursor) {
		Consume msg = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				msg = cursorToTable(cursor);
			}
			cursor.close();
		}

		return msg;
	}

	private static Consume cursorToTable(Cursor cursor) {
		Consume consume = new Consume();
		consume.setConsumeId(cursor.getInt(cursor
				.getColumnIndex(ConsumeColums.CONSUME_ID)));

		consume.setMileage(cursor.getFloat(cursor
				.getColumnIndex(ConsumeColums.MILEAGE)));

		consume.setConsume(cursor.getFloat(cursor
				.getColumnIndex(ConsumeColums.CONSUME)));

		consume.setDate(cursor.getString(cursor
				.getColumnIndex(ConsumeColums.DATE)));

		return consume;
	}

	/**
	 * A null or empty cursor gives an empty list.
	 */
	private static ArrayList<Consume> selectConsumeTable(Cursor cursor) {
		ArrayList<Consume> mMessageList = new ArrayList<Consume>();
		if (cursor != null) {
			Log.i("cusor :count", "" + cursor.getCount());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Consume msg = cursorToTable(cursor);
				mMessageList.add(msg);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return mMessageList;
	}

	private static Cursor queryConsumeMsg(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(AppProvider.CONSUME_URI,
				projection, selection, selectionArgs, sortOrder);
	}

	private static long insertConsumeMsg(Context context,
			ContentValues initialValues) {
		Uri rowUri = context.getContentResolver().insert(AppProvider.CONSUME_URI,
				initialValues);
		return ContentUris.parseId(rowUri);
	}

	private static int updateConsumeMsg(Context context, ContentValues values, String where,
			String[] whereArgs) {
		return context.getContentResolver().update(AppProvider.CONSUME_URI, values,
				where, whereArgs);
	}

	public static int deleteConsumeMsg(Context context, String where, String[] whereArgs) {
		return context.getContentResolver().delete(AppProvider.CONSUME_URI, where, whereArgs);
	}

	private static ArrayList<Consume> selectMsgListFromArgs(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = queryConsumeMsg(context, projection, selection, selectionArgs, sortOrder);
		return selectConsumeTable(cursor);
	}

	/**
	 * Returns the new row id parsed from the inserted row's URI.
	 */
	public static long insertConsumeMessage(Context context, Consume msg) {
		ContentValues cv = getContentValues(msg);
		ArrayList<Consume> list = selectConsumeMsgByIdAsc(context);
		int size = list.size();
		// drop the oldest records so only six remain before the new one is added
		if (size >= 7) {
			int j = 0;
			// The loop runs size minus six times, deleting from the front. With nine rows, i goes
			// from 6 to 8 and entries 0, 1 and 2 are deleted, leaving six; the insert then makes
			// seven. Lower ids count as older because autoincrement ids only grow.
			for (int i = 6; i < size; i++) {
				int consumeId = list.get(j).getConsumeId();
				deleteConsumeMsgById(context,consumeId);
				j++;
			}
		}
		return insertConsumeMsg(context, cv);
	}
	public static int deleteConsumeMsgById(Context context, int consumeId) {
		String where = ConsumeColums.CONSUME_ID + "=" + consumeId;
		return deleteConsumeMsg(context, where, null);

	}
	/**
	 * Rewrites mileage, consume and date on the row whose consumeId matches msg; the id itself is
	 * written back unchanged. The row count is dropped.
	 */
	public static void updateConsumeMsgSendId(Context context, Consume msg) {
		ContentValues values = getContentValues(msg);
		values.put(ConsumeColums.CONSUME_ID, msg.getConsumeId());

		String where = ConsumeColums.CONSUME_ID + "=" + msg.getConsumeId();
		updateConsumeMsg(context, values, where, null);
	}

	public static ArrayList<Consume> selectConsumeMsgByIdAsc(Context context) {
		String sortOrder = ConsumeColums.CONSUME_ID + " ASC";
		return selectMsgListFromArgs(context, null, null, null, sortOrder);
	}

}
