/*
 * Maps chat summaries between Chat objects and rows of the carguard_chat table, reaching it only
 * through the content resolver at AppProvider.CHAT_URI. Public methods build a where clause scoped
 * by user id, and usually by target id or type, then call private helpers that wrap query, insert,
 * update and delete. Query results go through selectChatListFromCursor or getChatFromCursor, which
 * convert rows with cursor2Chat and always close the cursor. A chat must be inserted before it is
 * updated, since updates match on the chatid that only a stored row has.
 */
package com.nortatec.carguard.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class ChatTable {

	/**
	 * Builds the columns for insert or update. userid and chatid are left out, so insertChat adds
	 * userid itself and chatid comes from the table's autoincrement key. Time is stored as the
	 * decimal text of the millisecond value.
	 */
	private static ContentValues getContentValues(Chat chat) {
		ContentValues cv = new ContentValues();
		cv.put("type", chat.getType());
		cv.put("targetid", chat.getTargetId());
		cv.put("cardid", chat.getCardId());
		cv.put("headurl", chat.getHeadUrl());
		cv.put("firstname", chat.getFirstname());
		cv.put("lastname", chat.getLastname());
		cv.put("time", String.valueOf(chat.getTimeMillis()));
		cv.put("content", chat.getBrief());
		cv.put("position", chat.getPosition());
		cv.put("company", chat.getCompany());
		cv.put("status", chat.getStatus());
		cv.put("unreadCount", chat.getUnreadCount());
		return cv;
	}

	/**
	 * Returns only the first row, or null when the cursor is null or empty; the cursor is closed
	 * either way.
	 */
	private static Chat getChatFromCursor(Cursor cursor) {
		Chat chat = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				chat = cursor2Chat(cursor);
			}
			cursor.close();
		}
		return chat;
	}

	/**
	 * A null cursor gives an empty list, and an empty cursor is already after its last row, so the
	 * loop never runs.
	 */
	private static ArrayList<Chat> selectChatListFromCursor(Cursor cursor) {
		ArrayList<Chat> mMessageList;
		if (cursor != null) {
			mMessageList = new ArrayList<Chat>(cursor.getCount());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Chat chat = cursor2Chat(cursor);
				mMessageList.add(chat);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			mMessageList = new ArrayList<Chat>();
		}
		return mMessageList;
	}

	/**
	 * Columns are looked up by name, so the projection must include all of them; every query here
	 * passes a null projection, which returns every column. The time column, stored as text, is
	 * read back with getLong.
	 */
	private static Chat cursor2Chat(Cursor cursor) {
		Chat chat = new Chat();
		chat.setChatId(cursor.getInt(cursor.getColumnIndex("chatid")));
		chat.setTargetId(cursor.getString(cursor.getColumnIndex("targetid")));
		chat.setFirstname(cursor.getString(cursor.getColumnIndex("firstname")));
		chat.setLastname(cursor.getString(cursor.getColumnIndex("lastname")));
		chat.setHeadUrl(cursor.getString(cursor.getColumnIndex("headurl")));
		chat.setBrief(cursor.getString(cursor.getColumnIndex("content")));
		chat.setTimeMillis(cursor.getLong(cursor.getColumnIndex("time")));
		chat.setPosition(cursor.getString(cursor.getColumnIndex("position")));
		chat.setCompany(cursor.getString(cursor.getColumnIndex("company")));
		chat.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		chat.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unreadCount")));
		chat.setType(cursor.getInt(cursor.getColumnIndex("type")));
		chat.setCardId(cursor.getString(cursor.getColumnIndex("cardid")));
		return chat;
	}

	private static Cursor getQueryCursor(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(AppProvider.CHAT_URI,
				projection, selection, selectionArgs, sortOrder);
	}

	private static long insertMessage(Context context, ContentValues initialValues) {
		Uri rowUri = context.getContentResolver().insert(AppProvider.CHAT_URI,
				initialValues);
		return ContentUris.parseId(rowUri);
	}

	private static int updateMessage(Context context, ContentValues values,
			String where, String[] whereArgs) {
		return context.getContentResolver().update(AppProvider.CHAT_URI,
				values, where, whereArgs);
	}

	private static int deleteMessage(Context context, String where, String[] whereArgs) {
		return context.getContentResolver().delete(AppProvider.CHAT_URI, where, whereArgs);
	}

	private static ArrayList<Chat> selectMsgListFromArgs(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = getQueryCursor(context, projection, selection, selectionArgs, sortOrder);
		return selectChatListFromCursor(cursor);
	}

	/**
	 * When several rows match, only the first is returned.
	 */
	public static Chat queryChat(Context context, String userID, String targetID, int type) {
		String where = "userid=? and targetid=? and type='" + type + "'";
		Cursor cursor = getQueryCursor(context, null, where, new String[]{userID, targetID}, null);
		return getChatFromCursor(cursor);
	}

	/**
	 * The chat must carry the chatid read back from a query. The match also requires the same user
	 * and target, so another user's row is never changed. The updated row count is dropped.
	 */
	public static void updateChat(Context context, String userID, Chat chat) {
		String where = "userid=? and targetid=? and chatid='" + chat.getChatId() + "'";
		ContentValues cv = getContentValues(chat);
		updateMessage(context, cv, where, new String[]{userID, chat.getTargetId()});
	}

	/**
	 * The generated row id is discarded, so a caller that needs chatid must query the row again,
	 * for example with queryChat.
	 */
	public static void insertChat(Context context, String userID, Chat chat) {
		ContentValues cv = getContentValues(chat);
		cv.put("userid", userID);
		insertMessage(context, cv);
	}

	/**
	 * Changes the names and avatar on every chat row the user has with this target, across all
	 * types, and returns the number of rows changed.
	 */
	public static int updateCardInfo(Context context, String userID, String targetId,
			String fname, String lname, String url) {
		String where = "userid=? and targetid=?";
		ContentValues cv = new ContentValues();
		cv.put("firstname", fname);
		cv.put("lastname", lname);
		cv.put("headurl", url);
		return updateMessage(context, cv, where, new String[]{userID, targetId});
	}

	public static int updateCardHeadUrl(Context context, String userID, String targetId, String url) {
		String where = "userid=? and targetid=?";
		ContentValues cv = new ContentValues();
		cv.put("headurl", url);
		return updateMessage(context, cv, where, new String[]{userID, targetId});
	}

	/**
	 * Clears the unread count of one chat row by id alone, whatever its user.
	 */
	public static int setReadedFlag(Context context, int chatID) {
		String where = "chatid='" + chatID + "'";
		ContentValues cv = new ContentValues();
		cv.put("unreadCount",0);
		return updateMessage(context, cv, where, null);
	}

	/**
	 * Clears the unread counts on all of a user's chats of one type.
	 */
	public static int setReadedFlag(Context context, String userID, int type) {
		String where = "userid=? and type='" + type + "'";
		ContentValues cv = new ContentValues();
		cv.put("unreadCount",0);
		return updateMessage(context, cv, where, new String[]{userID});
	}

	/**
	 * The aggregate query yields a single row holding the sum of all of the user's unread counts;
	 * 0 is returned when the cursor is null or has no row.
	 */
	public static int getUnreadCount(Context context, String userID) {
		String where = "userid=?";
		Cursor cursor = getQueryCursor(context, new String[]{"sum(unreadCount)"}, where, new String[]{userID}, null);
		int unreadCount = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				unreadCount = cursor.getInt(0);
			}
			cursor.close();
		}
		return unreadCount;
	}

	public static int deleteChatById(Context context, int chatId) {
		String where = "chatid=" + chatId;
		return deleteMessage(context, where, null);
	}

	public static int deleteChatByTypeTarget(Context context, String userID, String targetId, int type) {
		String where = "userid=? and targetid=? and type='" + type + "'";
		return deleteMessage(context, where, new String[]{userID, targetId});
	}

	public static int deleteChatByType(Context context, String userID, int type) {
		String where = "userid=? and type='" + type + "'";
		return deleteMessage(context, where, new String[]{userID});
	}

	/**
	 * Returns the user's chats newest first, but keeps only the newest chat of type 1 and the
	 * newest of type 2, each carrying its type's summed unread count.
	 */
	public static ArrayList<Chat> fetchAllMessageByDescTime(Context context, String userID) {
		String selection = "userid=?";
		String sortOrder = "time desc";
		ArrayList<Chat> msgList = selectMsgListFromArgs(context, null, selection, new String[]{userID}, sortOrder);
		ArrayList<Chat> dstMsgList = new ArrayList<Chat>();
		int cardUnreadCount = 0;
		int enterpriseUnreadCount = 0;
		int cardIndex = -1;
		int enterpriseIndex = -1;
		int count = 0;
		// chats of type 1 and type 2 are each collapsed into one entry carrying the summed unread count
		for (Chat chat : msgList) {
			if (1 == chat.getType()) {
				cardUnreadCount += chat.getUnreadCount();
				if (-1 == cardIndex) {
					cardIndex = count;
					dstMsgList.add(chat);
					count++;
				}
			} else if (2 == chat.getType()) {
				enterpriseUnreadCount += chat.getUnreadCount();
				if (-1 == enterpriseIndex) {
					enterpriseIndex = count;
					dstMsgList.add(chat);
					count++;
				}
			} else {
				dstMsgList.add(chat);
				count++;
			}
		}
		// Example: rows sorted newest first are type 1 with 2 unread, type 0 with 1, type 1 with
		// 3, type 2 with 4. The result is [type 1 set to 5, type 0 with 1, type 2 with 4]. The sum
		// overwrites the count on the kept Chat object itself.
		if (-1 != cardIndex) dstMsgList.get(cardIndex).setUnreadCount(cardUnreadCount);
		if (-1 != enterpriseIndex) dstMsgList.get(enterpriseIndex).setUnreadCount(enterpriseUnreadCount);
		return dstMsgList;
	}

	public static ArrayList<Chat> fetchChatByType(Context context, String userID, int type) {
		String selection = "userid=? and type='" + type + "'";
		String sortOrder = "time desc";
		return selectMsgListFromArgs(context, null, selection, new String[]{userID}, sortOrder);
	}

	/**
	 * Sets the status column on all of the user's chat rows that have this friend as target, and
	 * returns the number of rows changed.
	 */
	public static int updateFriendStatus(Context context, String userId, String friendId,
			int status) {
		String where = "userid=? and targetid=?";
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		return updateMessage(context, cv, where, new String[]{userId, friendId});
	}
}
