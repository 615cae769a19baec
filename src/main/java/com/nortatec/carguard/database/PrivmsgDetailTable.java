/*
 * Stores and loads PrivMsgDetailItem rows behind AppProvider.PRIVMSG_DETAIL_LIST_URI through the
 * Context's ContentResolver. Writes go through getContentValues, and the public insert methods add
 * the owning user id and talker id, since the item carries neither. Reads run a query and hand the
 * cursor to one of three readers: getDetailFromCursor for a single row, selectMsgListFromCursor
 * for chat lists, or selectMsgNotifyListFromCursor for notifications. Each reader closes the
 * cursor. The class keeps no state between calls.
 */
package com.nortatec.carguard.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PrivmsgDetailTable {
	
	/**
	 * Maps every persisted item field except the user and talker ids. The time is stored as the
	 * decimal text of timeMillis, and the coordinate array must have at least two elements.
	 */
	private static ContentValues getContentValues(PrivMsgDetailItem msgDetail){
		ContentValues values = new ContentValues();
		values.put(PrivmsgDetailColumns.MSG_ID, msgDetail.getMsgId());
		values.put(PrivmsgDetailColumns.TYPE, msgDetail.getType());
		values.put(PrivmsgDetailColumns.TIME, String.valueOf(msgDetail.getTimeMillis()));
		values.put(PrivmsgDetailColumns.CONTENT, msgDetail.getContent());
		values.put(PrivmsgDetailColumns.SEND_ID, msgDetail.getSendId());
		values.put(PrivmsgDetailColumns.SEND_STATUS, msgDetail.getSendStatus());
		values.put(PrivmsgDetailColumns.SREQID, msgDetail.getSreqId());		
		values.put(PrivmsgDetailColumns.FILEURL, msgDetail.getFileUrl());
		values.put(PrivmsgDetailColumns.LATITUDE, msgDetail.getCoordinate()[0]);
		values.put(PrivmsgDetailColumns.LONGITUDE, msgDetail.getCoordinate()[1]);
		values.put(PrivmsgDetailColumns.ADDRESSSTRING, msgDetail.getAddressString());
		return values;
	}
	
	/**
	 * Reads a full row, including sreqId and the raw, unmasked send status; the time text written
	 * by getContentValues is read back with getLong.
	 */
	private static PrivMsgDetailItem cursor2Detail(Cursor cursor) {
		PrivMsgDetailItem detailMsg = new PrivMsgDetailItem();
		detailMsg.setMsgId(cursor.getInt(cursor.getColumnIndex(PrivmsgDetailColumns.MSG_ID)));
		detailMsg.setType(cursor.getInt(cursor.getColumnIndex(PrivmsgDetailColumns.TYPE)));
		detailMsg.setTimeMillis(cursor.getLong(cursor.getColumnIndex(PrivmsgDetailColumns.TIME)));
		detailMsg.setContent(cursor.getString(cursor.getColumnIndex(PrivmsgDetailColumns.CONTENT)));
		detailMsg.setSendId(cursor.getString(cursor.getColumnIndex(PrivmsgDetailColumns.SEND_ID)));
		detailMsg.setSendStatus(cursor.getInt(cursor.getColumnIndex(PrivmsgDetailColumns.SEND_STATUS)));

		detailMsg.setSreqId(cursor.getString(cursor.getColumnIndex(PrivmsgDetailColumns.SREQID)));
		detailMsg.setFileUrl(cursor.getString(cursor.getColumnIndex(PrivmsgDetailColumns.FILEURL)));
		detailMsg.setAddressString(cursor.getString(cursor.getColumnIndex(PrivmsgDetailColumns.ADDRESSSTRING)));
		double latitude = cursor.getDouble(cursor.getColumnIndex(PrivmsgDetailColumns.LATITUDE));
		double longitude = cursor.getDouble(cursor.getColumnIndex(PrivmsgDetailColumns.LONGITUDE));
		double[] coordinate = { latitude, longitude };
		detailMsg.setCoordinate(coordinate);
		return detailMsg;
	}	
	
	/**
	 * Returns the first row only, or null when the cursor is null or empty; a non-null cursor is
	 * closed in both cases.
	 */
	private static PrivMsgDetailItem getDetailFromCursor(Cursor cursor) {
		PrivMsgDetailItem msgDetail = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				msgDetail = cursor2Detail(cursor);
			}
			cursor.close();
		}
		return msgDetail;
	}
	
	/**
	 * Builds chat-list items; a null cursor gives an empty list rather than null.
	 */
	private static ArrayList<PrivMsgDetailItem> selectMsgListFromCursor(Cursor cursor) {

		ArrayList<PrivMsgDetailItem> msgList;

		if (cursor != null) {
			// The list is presized to the row count. On an empty cursor moveToFirst fails and
			// isAfterLast is already true, so the list stays empty.
			msgList = new ArrayList<PrivMsgDetailItem>(cursor.getCount());

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PrivMsgDetailItem msgItem = new PrivMsgDetailItem();

				// Unlike cursor2Detail, this reader does not read sreqId, so its items keep the
				// empty default.
				msgItem.setMsgId(cursor.getInt(cursor.getColumnIndex(PrivmsgDetailColumns.MSG_ID)));
				msgItem.setContent(cursor.getString(cursor.getColumnIndex(PrivmsgDetailColumns.CONTENT)));
				msgItem.setTimeMillis(cursor.getLong(cursor.getColumnIndex(PrivmsgDetailColumns.TIME)));
				msgItem.setType(cursor.getInt(cursor.getColumnIndex(PrivmsgDetailColumns.TYPE)));
				msgItem.setSendId(cursor.getString(cursor.getColumnIndex(PrivmsgDetailColumns.SEND_ID)));
				msgItem.setFileUrl(cursor.getString(cursor.getColumnIndex(PrivmsgDetailColumns.FILEURL)));
				double latitude = cursor.getDouble(cursor.getColumnIndex(PrivmsgDetailColumns.LATITUDE));
				double longitude = cursor.getDouble(cursor.getColumnIndex(PrivmsgDetailColumns.LONGITUDE));
				double[] coordinate = { latitude, longitude };
				msgItem.setCoordinate(coordinate);
				msgItem.setAddressString(cursor.getString(cursor.getColumnIndex(PrivmsgDetailColumns.ADDRESSSTRING)));
				// 接受到的消息，保持消息状态为0
				if (PrivMsgDetailItem.MSG_TYPE_HE != msgItem.getType()) {
					int status = cursor.getInt(cursor.getColumnIndex(PrivmsgDetailColumns.SEND_STATUS));
					// Keeps only the lowest bit: STATUS_SEND_ING (3) & 1 gives 1, the same as
					// STATUS_SEND_ERR, while STATUS_SEND_OK stays 0.
					status &= PrivMsgDetailItem.STATUS_SEND_ERR_MASK;
					msgItem.setSendStatus(status);
				}
				msgList.add(msgItem);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			msgList = new ArrayList<PrivMsgDetailItem>();
		}

		return msgList;
	}
	
	/**
	 * Walks the cursor the same way as selectMsgListFromCursor, with two differences. Coordinates
	 * and address are not read, so they keep their defaults. The stored status is kept without
	 * masking, so a stored 3 stays 3.
	 */
	private static ArrayList<PrivMsgDetailItem> selectMsgNotifyListFromCursor(Cursor cursor) {

		ArrayList<PrivMsgDetailItem> msgList;
		if (cursor != null) {
			msgList = new ArrayList<PrivMsgDetailItem>(cursor.getCount());

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PrivMsgDetailItem msgItem = new PrivMsgDetailItem();

				msgItem.setMsgId(cursor.getInt(cursor.getColumnIndex(PrivmsgDetailColumns.MSG_ID)));
				msgItem.setContent(cursor.getString(cursor.getColumnIndex(PrivmsgDetailColumns.CONTENT)));
				msgItem.setTimeMillis(cursor.getLong(cursor.getColumnIndex(PrivmsgDetailColumns.TIME)));
				msgItem.setType(cursor.getInt(cursor.getColumnIndex(PrivmsgDetailColumns.TYPE)));
				msgItem.setSendId(cursor.getString(cursor.getColumnIndex(PrivmsgDetailColumns.SEND_ID)));
				msgItem.setFileUrl(cursor.getString(cursor.getColumnIndex(PrivmsgDetailColumns.FILEURL)));
				// 接受到的消息，保持消息状态为0
				if (PrivMsgDetailItem.MSG_TYPE_HE != msgItem.getType()) {
					int status = cursor.getInt(cursor.getColumnIndex(PrivmsgDetailColumns.SEND_STATUS));
					msgItem.setSendStatus(status);
				}
				msgList.add(msgItem);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			msgList = new ArrayList<PrivMsgDetailItem>();
		}

		return msgList;
	}
	
	private static Cursor getQueryCursor(Context context, String[] columnsToReturn,
			String selection, String[] whereArgs, String orderBy){
		return context.getContentResolver().query(
				AppProvider.PRIVMSG_DETAIL_LIST_URI, columnsToReturn, selection,
				whereArgs, orderBy);
	}
	
	private static long insertMessage(Context context, ContentValues values) {
		Uri itemUri = context.getContentResolver().insert(
				AppProvider.PRIVMSG_DETAIL_LIST_URI, values);
		// The new row id is the numeric last path segment of the Uri returned by insert.
		return ContentUris.parseId(itemUri);
	}
	
	private static int updateMessage(Context context, ContentValues values,
			String where, String[] whereArgs) {
		return context.getContentResolver().update(
				AppProvider.PRIVMSG_DETAIL_LIST_URI, values, where, whereArgs);
	}
	
	private static int deleteMessage(Context context, String where, String[] args) {
		return context.getContentResolver().delete(
				AppProvider.PRIVMSG_DETAIL_LIST_URI, where, args);
	}
	
	private static ArrayList<PrivMsgDetailItem> fetchAllMsgList(Context context, String userId,
			String talkerId, String manyChatTalker, String sortOrder) {
		// Matches rows of this user with either talkerId or manyChatTalker; userId is bound twice,
		// once for each branch.
		String selection = "(" + PrivmsgDetailColumns.USER_ID + "=?"
				+ " and " + PrivmsgDetailColumns.TALKER_ID + "=?"
				+ ") or (" + PrivmsgDetailColumns.TALKER_ID + "=?"
				+ " and " +PrivmsgDetailColumns.USER_ID + "=?"
				+ ")";
		String[] args = { String.valueOf(userId), String.valueOf(talkerId),
				String.valueOf(manyChatTalker), String.valueOf(userId) };
		return selectMsgListFromArgs(context, null, selection, args, sortOrder);
	}
	
	private static ArrayList<PrivMsgDetailItem> fetchAllMsgList(Context context, String userId,
			String talkerId, String sortOrder) {
		String selection = PrivmsgDetailColumns.USER_ID + "=? and "
				+ PrivmsgDetailColumns.TALKER_ID + "=?";
		String[] args = { String.valueOf(userId), String.valueOf(talkerId) };
		return selectMsgListFromArgs(context, null, selection, args, sortOrder);
	}
	
	/**
	 * Shared by both fetchAllMsgList forms and by fetchMsg4User, so their results carry the masked
	 * status and no sreqId.
	 */
	private static ArrayList<PrivMsgDetailItem> selectMsgListFromArgs(Context context,
			String[] columnsToReturn, String selection, String[] whereArgs, String orderBy){
		
		Cursor cursor = getQueryCursor(context, columnsToReturn, selection, whereArgs,
				orderBy);
		return selectMsgListFromCursor(cursor);
	}
	
	private static ArrayList<PrivMsgDetailItem> selectMsgNotifyListFromArgs(Context context,
			String[] columnsToReturn, String selection, String[] whereArgs, String orderBy){
		
		Cursor cursor = getQueryCursor(context, columnsToReturn, selection, whereArgs,
				orderBy);
		return selectMsgNotifyListFromCursor(cursor);
	}
	
	private static int insertDetailMsgBulk(Context context, ContentValues[] values){
		return context.getContentResolver().bulkInsert(
				AppProvider.PRIVMSG_DETAIL_LIST_URI, values);
	}
	
	public static PrivMsgDetailItem queryAdminDetail(Context context, String userid, String talkerId,
			int mType) {
		// The type goes into the text as a quoted literal while the ids are bound as arguments.
		// Only the first matching row is returned, in the provider's order, since no sort is
		// given.
		String selection = PrivmsgDetailColumns.USER_ID + "=?"
				+ " and " + PrivmsgDetailColumns.TALKER_ID + "=?"
				+ " and " + PrivmsgDetailColumns.TYPE + "='" + mType + "'";
		String[] args = { String.valueOf(userid), String.valueOf(talkerId) };
		Cursor cursor = getQueryCursor(context, null, selection, args, null);
		return getDetailFromCursor(cursor);
	}
	
	/**
	 * 添加聊天消息
	 * @param context
	 * @param userId
	 * @param talkerId
	 * @param message
	 * @return 插入后的行索引
	 */
	public static long insertDetailMessage(Context context, String userId, String talkerId,
			PrivMsgDetailItem message) {
		ContentValues values = PrivmsgDetailTable.getContentValues(message);
		// Both ids are stored as given, so deleteMessages and fetchAllDetailMsgFromDb later find
		// the row with the same pair.
		values.put(PrivmsgDetailColumns.USER_ID, userId);
		values.put(PrivmsgDetailColumns.TALKER_ID, talkerId);
		return insertMessage(context, values);
	}
	
	public static int insertDetailMsgBulk(Context context, String userId, String talkerId,
			List<PrivMsgDetailItem> msgItems) {
		// Builds one ContentValues per item in list order, each tagged with the same user and
		// talker. An empty list gives an empty array, and the result is the count that bulkInsert
		// reports.
		int len = msgItems.size();
		ContentValues[] values = new ContentValues[len];
		for (int i = 0; i < len; ++i) {
			values[i] = PrivmsgDetailTable.getContentValues(msgItems.get(i));
			values[i].put(PrivmsgDetailColumns.USER_ID, userId);
			values[i].put(PrivmsgDetailColumns.TALKER_ID, talkerId);
		}
		return PrivmsgDetailTable.insertDetailMsgBulk(context, values);
	}
	
	/**
	 * 根据msgId删除聊天记录
	 * @param context
	 * @param msgId
	 * @return 删除的行数
	 */
	public static int deleteMessageById(Context context, int msgId) {
		// The id goes into the text as a quoted literal, so no arguments are bound.
		String selection = PrivmsgDetailColumns.MSG_ID + "='" + msgId
				+ "'";
		return PrivmsgDetailTable.deleteMessage(context, selection, null);
	}
	
	public static int deleteMessages(Context context, String userId, String talkerId) {
		// Deletes the whole conversation of one user with one talker.
		String selection = PrivmsgDetailColumns.USER_ID + "=?"
				+ " and " +PrivmsgDetailColumns.TALKER_ID+"=?";
		String[] args = { String.valueOf(userId), String.valueOf(talkerId) };
		return PrivmsgDetailTable.deleteMessage(context, selection, args);
	}
	public static void updateMessageSendId(Context context, PrivMsgDetailItem msg) {
		// Only the sendId column is set, so the other columns of the row keep their stored values;
		// the matched row count is discarded.
		ContentValues values = new ContentValues();
		values.put(PrivmsgDetailColumns.SEND_ID, msg.getSendId());
		String selection = PrivmsgDetailColumns.MSG_ID + "='"
				+ msg.getMsgId() + "'";
		PrivmsgDetailTable.updateMessage(context, values, selection, null);
	}
	
	public static void updateMessageStatus(Context context, PrivMsgDetailItem msg) {
		ContentValues values = new ContentValues();
		// Writes the raw status; lists read through selectMsgListFromCursor will see only its
		// lowest bit.
		values.put(PrivmsgDetailColumns.SEND_STATUS, msg.getSendStatus());
		String selection = PrivmsgDetailColumns.MSG_ID + "='"
				+ msg.getMsgId() + "'";
		PrivmsgDetailTable.updateMessage(context, values, selection, null);
	}
	
	public static void updateMessageFileUrl(Context context, PrivMsgDetailItem msg) {
		ContentValues values = new ContentValues();
		values.put(PrivmsgDetailColumns.FILEURL, msg.getFileUrl());
		String selection = PrivmsgDetailColumns.MSG_ID + "='"
				+ msg.getMsgId() + "'";
		PrivmsgDetailTable.updateMessage(context, values, selection, null);
	}
	
	public static void updateMessageStatus(Context context, String sendId, int status) {
		ContentValues values = new ContentValues();
		values.put(PrivmsgDetailColumns.SEND_STATUS, status);
		// Matches by sendId rather than by msgId, so every row sharing that sendId gets the new
		// status.
		String selection = PrivmsgDetailColumns.SEND_ID + "=?";
		PrivmsgDetailTable.updateMessage(context, values, selection,
				new String[] { String.valueOf(sendId) });	
	}
	
	public static void updateListMessageStatus(Context context, int msgId, int status) {
		ContentValues values = new ContentValues();
		values.put(PrivmsgDetailColumns.SEND_STATUS, status);
		// Here msgId is compared unquoted as a number, unlike the quoted form in the other
		// updates.
		String selection = PrivmsgDetailColumns.MSG_ID + "=" + msgId;
		PrivmsgDetailTable.updateMessage(context, values, selection, null);
	}
	
	public static ArrayList<PrivMsgDetailItem> fetchMsg4User(Context context, String userId, int mType){
		// Returns rows of one type for this user across all talkers, in the provider's order,
		// since no sort is given.
		String selection = PrivmsgDetailColumns.USER_ID + "=?"
				+ " and " + PrivmsgDetailColumns.TYPE + "='" + mType + "'";
		return selectMsgListFromArgs(context, null, selection,
				new String[] { String.valueOf(userId) }, null);
	}
	
	public static ArrayList<PrivMsgDetailItem> fetchCarNotification4User(Context context, String userId){
		String selection = PrivmsgDetailColumns.USER_ID + "=?"
				+ " and " + PrivmsgDetailColumns.TYPE + "='" + PrivMsgDetailItem.TYPE_CAR_NOTIFICATION + "'";
		// Orders newest first by msgId and reads the rows with the notification reader, so the
		// status is not masked and coordinates are not loaded.
		String sortOrder = PrivmsgDetailColumns.MSG_ID + " DESC";
		return selectMsgNotifyListFromArgs(context, null, selection,
				new String[] { String.valueOf(userId) }, sortOrder);
	}
	
	public static ArrayList<PrivMsgDetailItem> fetchAllDetailMsgFromDb(Context context,
			String userId, String talkerId) {
		// Passing null as the sort leaves row order to the provider.
		return fetchAllMsgList(context, userId, talkerId, null);
	}
	
	public static ArrayList<PrivMsgDetailItem> fetchAllDetailMsgFromDb(Context context,
			String userId, String talkerId, String manyTalkerId) {
		// Runs the same query as fetchUserAllDetailMsg.
		return fetchAllMsgList(context, userId, talkerId, manyTalkerId, null);
	}
	
	public static ArrayList<PrivMsgDetailItem> fetchUserAllDetailMsg(Context context, String userId, String talkerId,
			String manyChatTalker) {
		return fetchAllMsgList(context, userId, talkerId, manyChatTalker, null);
	}
	
	/**
	 * 获取数据库中最大的消息id
	 * 
	 * @param context
	 * @return 最大的消息id，没有消息时返回0
	 */
	public static int getMaxMsgId(Context context) {
		int msgId = 0;
		// Sorting the whole table by msgId in descending order puts the largest id first, so only
		// that row is read; the result is not limited to one user.
		String sortOrder = PrivmsgDetailColumns.MSG_ID + " desc";
		Cursor cursor = getQueryCursor(context, null, null, null, sortOrder);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				msgId = cursor.getInt(cursor
						.getColumnIndex(PrivmsgDetailColumns.MSG_ID));
			}
			cursor.close();
		}
		return msgId;
	}
	
	/**
	 * 是否是数据库中还不存在的新消息
	 * @param context
	 * @param sreqId
	 * @return 不存在该sreqId的消息时返回true
	 */
	public static boolean isNewMsg(Context context, String sreqId){
		// Starts as true, so a null cursor or an exception during the query also reports the
		// message as new.
		boolean isNewFlag = true;
		
		Cursor cursor = null;
		try {
			String selection = PrivmsgDetailColumns.SREQID + "=?";
			cursor = getQueryCursor(context, null, selection,
					new String[] { String.valueOf(sreqId) }, null);
			if(null != cursor){
				// Any row with the same sreqId, for any user, makes the message not new.
				if(cursor.getCount() > 0){
					isNewFlag = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(null != cursor){
				cursor.close();
			}
		}
		return isNewFlag;
	}
}
