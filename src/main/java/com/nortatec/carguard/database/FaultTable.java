/*
 * Converts Fault objects to and from rows behind AppProvider.FAULT_URI, doing every read and write
 * through the Context's ContentResolver. Public methods build a selection, then either turn a
 * Fault into ContentValues with getContentValues or pass a query cursor to selectFaultTable.
 * selectFaultTable turns each row into a Fault and closes the cursor. The class keeps no state, so
 * calls need no particular order.
 */
package com.nortatec.carguard.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class FaultTable {
	
	/**
	 * Copies every Fault field except the id into ContentValues keyed by FaultColumns; the
	 * provider assigns the id on insert, and updateFaultMsgSendId adds it for updates.
	 */
	private static ContentValues getContentValues(Fault fault) {
		ContentValues values = new ContentValues();
		values.put(FaultColumns.FAULT_USERID, fault.getFaultUserId());
		values.put(FaultColumns.FAULT_CODE, fault.getFaultCode());
		values.put(FaultColumns.FAULT_TIME, fault.getFaultTime());
		values.put(FaultColumns.FAULT_DEFINE, fault.getFaultDefine());
		values.put(FaultColumns.FAULT_CONTENT, fault.getFaultContent());
		values.put(FaultColumns.FAULT_DETAIL, fault.getFaultDetail());
		return values;
	}
	
	/**
	 * Reads only the next row, which on a fresh cursor is the first; returns null when the cursor
	 * is null or has no rows, and closes a non-null cursor either way.
	 */
	private static Fault getFaultCursor(Cursor cursor) {
		Fault fault = null;
		if(cursor != null) {
			if (cursor.moveToNext()) {
				fault = cursorToTable(cursor);
			}
			cursor.close();
		}
		return fault;
	}

	/**
	 * Reads all seven columns as strings from the cursor's current row, so the caller must already
	 * have moved the cursor onto a row.
	 */
	private static Fault cursorToTable(Cursor cursor) {
		Fault fault = new Fault();
		fault.setFaultId(cursor.getString(cursor.getColumnIndex(FaultColumns.FAULT_ID)));
		fault.setFaultUserId(cursor.getString(cursor.getColumnIndex(FaultColumns.FAULT_USERID)));
		fault.setFaultCode(cursor.getString(cursor.getColumnIndex(FaultColumns.FAULT_CODE)));
		fault.setFaultDefine(cursor.getString(cursor.getColumnIndex(FaultColumns.FAULT_DEFINE)));
		fault.setFaultContent(cursor.getString(cursor.getColumnIndex(FaultColumns.FAULT_CONTENT)));
		fault.setFaultTime(cursor.getString(cursor.getColumnIndex(FaultColumns.FAULT_TIME)));
		fault.setFaultDetail(cursor.getString(cursor.getColumnIndex(FaultColumns.FAULT_DETAIL)));
		return fault;
	}
	
	private static ArrayList<Fault> selectFaultTable(Cursor cursor) {
		ArrayList<Fault> faultList = new ArrayList<Fault>();
		Fault fault;
		if (cursor != null) {
			Log.i("cusor :count", String.valueOf(cursor.getCount()));
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and an empty list is returned; a null cursor also yields an empty list.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fault = cursorToTable(cursor);
				faultList.add(fault);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return faultList;
	}
	
	private static Cursor queryFaultMsg(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(AppProvider.FAULT_URI,
				projection, selection, selectionArgs, sortOrder);
	}
	
	private static long insertFaultMsg(Context context, ContentValues values) {
		Uri itemUri = context.getContentResolver().insert(
				AppProvider.FAULT_URI, values);
		// parseId takes the numeric last path segment of the Uri the provider returns, giving the
		// new row's id.
		return ContentUris.parseId(itemUri);
	}
	
	private static int updateFaultMsg(Context context, ContentValues values,
			String selection, String[] selectionArgs) {
		return context.getContentResolver().update(AppProvider.FAULT_URI,
				values, selection, selectionArgs);
	}
	
	/**
	 * 删除 Fault msg 信息
	 */
	private static int deleteFaultMsg(Context context, String selection, String[] selectionArgs) {

		return context.getContentResolver().delete(AppProvider.FAULT_URI,
				selection, selectionArgs);
	}
	
	
	private static ArrayList<Fault> selectMsgListFromArgs(Context context, String[] projection, 
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = FaultTable.queryFaultMsg(context, projection,
				selection, selectionArgs, sortOrder);
		return FaultTable.selectFaultTable(cursor);
	}
	
	
	/**
	 * 插入一条 Fault 消息
	 * 
	 * @param context
	 * @param fault
	 *            数据结构
	 * @return 插入后的行索引
	 */
	public static long insertFaultMessage(Context context, Fault fault) {
		ContentValues values = FaultTable.getContentValues(fault);
		return FaultTable.insertFaultMsg(context, values);
	}

	public static int deleteFaultMsgById(Context context, String faultId) {
		// String.valueOf turns a null id into the text null, which is then the value compared.
		String selection = FaultColumns.FAULT_ID + "=?";
		return FaultTable.deleteFaultMsg(context, selection,
				new String[] { String.valueOf(faultId) });
	}
	
	/**
	 * 根据 fault_id 更新对应的故障消息
	 */
	public static void updateFaultMsgSendId(Context context, Fault fault) {
		ContentValues values = FaultTable.getContentValues(fault);
		// The id is written back with its own value, so every column of the matched row is
		// overwritten from the Fault; the updated row count is discarded.
		values.put(FaultColumns.FAULT_ID, fault.getFaultId());
		String selection = FaultColumns.FAULT_ID + "=?";
		FaultTable.updateFaultMsg(context, values, selection,
				new String[] { String.valueOf(fault.getFaultId()) });
	}
	
	
	/**
	 * 根据时间查询消息，时间由最近到最远
	 */
	public static ArrayList<Fault> selectFaultMsgByTime(Context context) {
		String sortOrder = FaultColumns.FAULT_TIME
				+ " DESC";
		
		return FaultTable.selectMsgListFromArgs(context, null, null, null,
				sortOrder);
	}
	
	/**
	 * 根据时间查询故障消息
	 */
	public static ArrayList<Fault> selectFaultMsgByTime(Context context,
			String msgTime) {
		// Unlike the overload above, this keeps only rows whose stored time text equals msgTime
		// exactly and sorts them ascending, so msgTime must be in the same text form as the stored
		// value.
		String sortOrder = FaultColumns.FAULT_TIME;
		String selection = FaultColumns.FAULT_TIME + " = ?";
		return FaultTable.selectMsgListFromArgs(context, null, selection,
				new String[] { String.valueOf(msgTime) }, sortOrder);
	}
}
