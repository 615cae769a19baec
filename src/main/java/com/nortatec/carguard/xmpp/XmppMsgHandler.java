/*
 * Turns incoming XMPP packets into stored messages, unread counters, notifications and in-app
 * broadcasts. process accepts two packet kinds. An Ack marks the stored outgoing message with that
 * packet ID as sent and broadcasts a confirmation. A Message has its body parsed as JSON and is
 * routed by its type field. The routed handlers store new messages in PrivmsgDetailTable, skipping
 * repeats by sreqId, and announce them through the app's LocalBroadcastManager; depending on type
 * they also bump SharedPreferences counters, post a system notification, or overwrite the
 * consultant held by AppApplication. Every broadcast stays inside the app and carries the message
 * fields as Intent extras.
 */
package com.nortatec.carguard.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.nortatec.cargard.R;
import com.nortatec.carguard.activity.MainActivity;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.database.Chat;
import com.nortatec.carguard.database.PrivMsgDetailItem;
import com.nortatec.carguard.database.PrivmsgDetailTable;
import com.nortatec.carguard.modle.Consultant;
import com.nortatec.carguard.sysconstants.SysConstants;
import com.nortatec.carguard.tool.AutoIncrementIDFactory;
import com.nortatec.carguard.tool.DebugLog;
import com.nortatec.carguard.tool.SharedPreferencesHelper;
import com.nortatec.carguard.tool.Tool;

import org.jivesoftware.smack.packet.Ack;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 消息处理模块
 *
 */
public class XmppMsgHandler   {
	private static final String TAG = "XMPP";
	private Context mContext;
	/**
	 * Every notification uses this one ID, so each new one replaces the previous.
	 */
	private static final int NOTIFICATION_ID = 1244;
	/**
	 * Read once from SysConstants.XMPP_USER_NAME at construction and stored as the local side of
	 * every message row; later changes to that constant are not seen.
	 */
	private String mUserId = "";
	private	LocalBroadcastManager broadcastManager;
	
	public XmppMsgHandler(final Context context)
	{
		mContext = context;
		mUserId = SysConstants.XMPP_USER_NAME;
		broadcastManager = AppApplication.getInstance().getLocalBroadcastManager();
	}
	public void process(final Packet packet)
	{
		if (packet instanceof Ack)
		{
			// 发送确认
			final String id = packet.getPacketID();		
			DebugLog.logw(TAG, "process Ack Id:" + id);
			// Empty or one-character IDs and the literal ID_NOT_AVAILABLE are skipped, so only
			// real packet IDs update the table and reach the confirmation broadcast.
			if (id.length() > 1 && !"ID_NOT_AVAILABLE".equals(id))
			{
				PrivmsgDetailTable.updateMessageStatus(mContext, id, PrivMsgDetailItem.STATUS_SEND_OK);
				sendConfirmBroadcast(id);
			}
		}
		else if (packet instanceof Message)
		{
			final Message message = (Message)packet;
			String body = message.getBody();
			// sreqId is the key each handler passes to isNewMsg, so a message delivered twice is
			// stored and counted once.
			final String sreqId = ((Message) packet).getSreqId();
			DebugLog.logw(TAG, "process push:" + body);
			// If the body does not parse as JSON, all of these defaults stay: type 0, the raw body
			// as content, the current time, and XMPP_DISTANT_NAME as sender. Once it parses,
			// missing keys take the opt defaults instead, so a body without timestamp gets 0
			// rather than the current time, and missing coordinates become 0.0.
			int type = 0;
	        String content = body;
	        String sendFileUrl = "";
	        String from_userId = SysConstants.XMPP_DISTANT_NAME;
	        String addressInfo = "";
	        double[] coordinate = new double[2];
			long timestamp = System.currentTimeMillis();
			try {
				JSONObject jObj = new JSONObject(body);
		        type = jObj.optInt("type");
		        content = Tool.optNotNullString(jObj,"content");
		        sendFileUrl = Tool.optNotNullString(jObj,"sendFileUrl");
				timestamp = jObj.optLong("timestamp");
				from_userId = Tool.optNotNullString(jObj,"from_userid");
				coordinate[0] = jObj.optDouble("latitude", 0);
				coordinate[1] = jObj.optDouble("longitude", 0);
				addressInfo = jObj.optString("address_info");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 按推送类型分发
			switch (type) {
				case Chat.TYPE_TALK:
					// The notification is posted even for a repeated sreqId, which
					// typeTextChatHandle then skips.
					sendPushNotification(content);
					typeTextChatHandle(sreqId, content, from_userId, timestamp);
					break;
				case PrivMsgDetailItem.IMG_TYPE_HE:
					typeImageHandle(sreqId, content, from_userId, sendFileUrl, timestamp);
					break;
				case PrivMsgDetailItem.MSG_TYPE_MANYCHAT_HE:
					typeManychatHandle(sreqId, content, sendFileUrl, from_userId, timestamp);
					sendPushNotification(content);
					break;
		        case PrivMsgDetailItem.TYPE_MESSAGE_PUSH:
		        	sendPushNotification(content);
		        	break;
		        case PrivMsgDetailItem.TYPE_CAR_NOTIFICATION:
		        	// Car notifications are stored through messageHandle, which leaves the chat
		        	// counter alone for this type; they are counted in car_notification_unread
		        	// instead.
		        	messageHandle(type, sreqId, content, from_userId, sendFileUrl, timestamp);
		        	changeCarNotificationUnRead();
		        	sendPushNotification(content);
		        	break;
		        case PrivMsgDetailItem.TYPE_BOOK_FALLOW:
		        	changeBookFallowUnRead();
		        	sendPushNotification(content);
		        	break;
		        case PrivMsgDetailItem.TYPE_BOOK_DONE:
		        	changeBookDoneUnRead();
		        	sendPushNotification(content);
		        	break;
				case PrivMsgDetailItem.TYPE_IMG_COORDINATE_HE:
					typeImageMapHandle(sreqId, content, from_userId, sendFileUrl, coordinate, addressInfo, timestamp);
					break;
				case PrivMsgDetailItem.TYPE_RECEIVE_CONSULTANT:
					changeLoginInfo(content);
					break;
				default:
		        	messageHandle(type, sreqId, content, from_userId, sendFileUrl, timestamp);
					break;
			}
			DebugLog.logw(TAG, "process push: sendBroadcast...");
		}
	}

	private void sendPushNotification(String content) {
		// The previous notification is cancelled first, so only the newest shows. Tapping it opens
		// MainActivity with jump_to_maintab set to SERVICE_ACTIVITY. FLAG_CANCEL_CURRENT replaces
		// any earlier pending intent with request code 0, so the newest extras are delivered.
		NotificationManager ntfManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
  	    //创建一个对象，并为它选择图标以及简短的说明
        ntfManager.cancel(NOTIFICATION_ID);  	
  	  	Notification n = new Notification();  
        n.icon = R.drawable.push_notification_iocn;  
        n.tickerText = content;
        Intent mIntent = new Intent(mContext, MainActivity.class);
        mIntent.putExtra("jump_to_maintab", MainActivity.SERVICE_ACTIVITY);
        PendingIntent ntPendIntent = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);  
        // 点击图标进入应用程序，图标消去
        n.defaults |= Notification.DEFAULT_SOUND;  
        n.defaults |= Notification.DEFAULT_VIBRATE;  
        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.flags |= Notification.FLAG_AUTO_CANCEL; 
        String messageTitle = mContext.getResources().getString(R.string.app_name);
        // 设置标题，通知内容，响应的Intent 
        n.setLatestEventInfo(mContext, messageTitle, content, null);
        n.contentIntent = ntPendIntent;
        ntfManager.notify(NOTIFICATION_ID, n);  
	}


	/**
	 * Reads the counter as an int, adds one and writes it back, then broadcasts an action specific
	 * to this counter so only its listeners refresh.
	 */
	private void changeCarNotificationUnRead() {
		int unCount = SharedPreferencesHelper.getInt("car_notification_unread",0);
		unCount++;
		SharedPreferencesHelper.putString("car_notification_unread",unCount);
		notifyCountChangeBroadcast("Car_Notification_conut_Broadcast");
	}

	/**
	 * Same read, increment, write and broadcast as the car counter, for book_fallow_unread.
	 */
	private void changeBookFallowUnRead() {
		int unCount = SharedPreferencesHelper.getInt("book_fallow_unread",0);
		unCount++;
		SharedPreferencesHelper.putString("book_fallow_unread",unCount);
		notifyCountChangeBroadcast("book_fallow_notification_unread_broadcast");
	}
	/**
	 * Same pattern for book_done_unread and its own broadcast action.
	 */
	private void changeBookDoneUnRead() {
		int unCount = SharedPreferencesHelper.getInt("book_done_unread",0);
		unCount++;
		SharedPreferencesHelper.putString("book_done_unread",unCount);
		notifyCountChangeBroadcast("book_done_notification_unread_broadcast");
	}

	/**
	 * content here is itself a JSON string. If it fails to parse, nothing changes. On success the
	 * shared Consultant is overwritten field by field, and missing keys become empty strings
	 * through optString. XMPP_DISTANT_NAME is switched to the consultant's XMPP user, so later
	 * messages without from_userid are credited to the new consultant.
	 */
	private void changeLoginInfo(String content) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jsonObject!=null){
			Consultant mConsultant = AppApplication.getConsultant();
			mConsultant.setConsultantid(jsonObject.optString("consultant_id"));
			mConsultant.setConsultantname(jsonObject.optString("consultantname"));
			mConsultant.setConsultantphone(jsonObject.optString("consultantphone"));
			mConsultant.setConsultantsex(jsonObject.optString("consultantsex"));
			mConsultant.setShopname(jsonObject.optString("stationName"));
			mConsultant.setXmppUserid(jsonObject.optString("consultantxmppuser"));
			SysConstants.XMPP_DISTANT_NAME = mConsultant.getXmppUserid();
			// The station phone is written under both shop and shop_phone.
			SharedPreferencesHelper.putString("shop" , jsonObject.optString("stationPhone"));
			SharedPreferencesHelper.putString("name" , jsonObject.optString("consultantname").toString());
			SharedPreferencesHelper.putString("phone" , jsonObject.optString("consultantphone").toString());
			SharedPreferencesHelper.putString("sex" , jsonObject.optString("consultantsex").toString());
			SharedPreferencesHelper.putString("shop_phone" , jsonObject.optString("stationPhone").toString());
		}
	}


	/**
	 * 处理多人聊天消息
	 * @param sreqId 消息Id
	 * @param content 消息内容
	 * @param sendFileUrl
	 * @param from_userId
	 * @param timestamp 消息发送时间
	 */
	private void typeManychatHandle(final String sreqId, final String content, final String sendFileUrl, final String from_userId, final long timestamp)
	{
		// Only a new sreqId is stored. The local ID from AutoIncrementIDFactory becomes the
		// messageid extra, which ties the broadcast to the stored row. The stored type is always
		// MSG_TYPE_MANYCHAT_HE.
		if (PrivmsgDetailTable.isNewMsg(mContext, sreqId))
		{
			// 当前为新消息
			final int localId = AutoIncrementIDFactory.getInstance(mContext).getID();
			final PrivMsgDetailItem item = new PrivMsgDetailItem(localId, content, sendFileUrl, timestamp, PrivMsgDetailItem.MSG_TYPE_MANYCHAT_HE);
			item.setSreqId(sreqId);
			PrivmsgDetailTable.insertDetailMessage(mContext, mUserId, from_userId, item);
			sendMessageBroadcast(localId, item.getType(), content, sendFileUrl, from_userId, null, timestamp);
			changeUserUnread();
		}
	}
	
	/**
	 * 处理普通消息
	 * @param pushType 推送类型
	 * @param sreqId 消息Id
	 * @param content 消息内容
	 * @param from_userId
	 * @param sendFileUrl
	 * @param timestamp 消息发送时间
	 */
	private void messageHandle(final int pushType, final String sreqId, final String content,final String from_userId, final String sendFileUrl, final long timestamp)
	{
		if (PrivmsgDetailTable.isNewMsg(mContext, sreqId))
		{
			// 当前为新消息
			final int localId = AutoIncrementIDFactory.getInstance(mContext).getID();
			// The raw push type is stored and broadcast, so unknown types are kept exactly as
			// received.
			final PrivMsgDetailItem item = new PrivMsgDetailItem(localId, content, timestamp, pushType);
			item.setFileUrl(sendFileUrl);
			item.setSreqId(sreqId);
			PrivmsgDetailTable.insertDetailMessage(mContext, mUserId, from_userId, item);
			sendMessageBroadcast(localId, item.getType(), content, sendFileUrl, from_userId, null, timestamp);
			// 类型8不计入聊天未读数
			if(pushType != PrivMsgDetailItem.TYPE_CAR_NOTIFICATION){
				changeUserUnread();
			}
		}
	}
	/**
	 * 处理图片消息
	 * @param sreqId
	 * @param content
	 * @param from_userId
	 * @param sendFileUrl
	 * @param timestamp
	 */
	private void typeImageHandle(final String sreqId,final String content, final String from_userId, final String sendFileUrl, 
               final long timestamp)
	{
		if (PrivmsgDetailTable.isNewMsg(mContext, sreqId))
		{
			final int localId = AutoIncrementIDFactory.getInstance(mContext).getID();
			final PrivMsgDetailItem item = new PrivMsgDetailItem(localId, content, timestamp, PrivMsgDetailItem.IMG_TYPE_HE);
			item.setFileUrl(sendFileUrl);
			item.setSreqId(sreqId);
			PrivmsgDetailTable.insertDetailMessage(mContext, mUserId, from_userId, item);
			sendMessageBroadcast(localId, item.getType(), content, sendFileUrl, from_userId, null, timestamp);
			changeUserUnread();
		}
	}
	
	private void typeImageMapHandle(final String sreqId, final String content, final String from_userId, final String sendFileUrl, 
            double[] coordinate, final long timestamp)
	{
		typeImageMapHandle(sreqId, content, from_userId, sendFileUrl, coordinate, "", timestamp);
	}
	/**
	 * 专门处理图文到店消息
	 * @param sreqId
	 * @param content
	 * @param from_userId
	 * @param sendFileUrl
	 * @param coordinate
	 * @param addressInfo
	 * @param timestamp
	 */
	private void typeImageMapHandle(final String sreqId, final String content, final String from_userId, final String sendFileUrl, 
			double[] coordinate, final String addressInfo, final long timestamp)
	{
		if (PrivmsgDetailTable.isNewMsg(mContext, sreqId))
		{
			final int localId = AutoIncrementIDFactory.getInstance(mContext).getID();
			// The coordinate pair and the address go both into the stored item and into the
			// coordinate and address_info extras.
			final PrivMsgDetailItem item = new PrivMsgDetailItem(localId, content, timestamp, PrivMsgDetailItem.TYPE_IMG_COORDINATE_HE);
			item.setFileUrl(sendFileUrl);
			item.setSreqId(sreqId);
			item.setCoordinate(coordinate);
			item.setAddressString(addressInfo);
			PrivmsgDetailTable.insertDetailMessage(mContext, mUserId,from_userId, item);
			sendMessageBroadcast(localId, item.getType(), content, sendFileUrl, from_userId, coordinate, addressInfo, timestamp);
			changeUserUnread();
		}
	}
	
	
	/**
	 * 处理普通聊天消息
	 * @param sreqId
	 * @param content
	 * @param from_userId
	 * @param timestamp
	 */
	private void typeTextChatHandle(final String sreqId, final String content, final String from_userId, 
			final long timestamp)
	{
		// A plain chat message is stored as MSG_TYPE_HE, whatever push type brought it.
		if (PrivmsgDetailTable.isNewMsg(mContext, sreqId))
		{
			// 当前为新消息
			final int localId = AutoIncrementIDFactory.getInstance(mContext).getID();
			final PrivMsgDetailItem item = new PrivMsgDetailItem(localId, content, timestamp, PrivMsgDetailItem.MSG_TYPE_HE);
			item.setSreqId(sreqId);
			PrivmsgDetailTable.insertDetailMessage(mContext, mUserId, from_userId, item);
			sendMessageBroadcast(localId, item.getType(), content, item.getFileUrl(), from_userId, null, timestamp);
			changeUserUnread();
		}
	}

	
	/**
	 * 对于普通消息，推送类型为0， 图片类型:3(常用)
	 * @param type
	 * @param content
	 * @param sendFileUrl
	 * @param from_userId
	 * @param timestamp
	 */
	private void sendMessageBroadcast(int type, final String content,
	        final String sendFileUrl, final String from_userId, final long timestamp) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("content", content);
		intent.putExtra("from_userid", from_userId);
		intent.putExtra("sendFileUrl", sendFileUrl);
		intent.putExtra("timestamp", timestamp);
		if (type < Chat.PUSH_ACTIONS.length) {
			intent.setAction(Chat.getAction(type));
		}
		broadcastManager.sendBroadcast(intent);
	}
	/**
	 * This is the full broadcast form. coordinate is null for every type except the map-image
	 * messages.
	 */
	private void sendMessageBroadcast(int localId,int type, String content, String sendFileUrl, String from_userId, double[] coordinate, String addressInfo, long timestamp)
	{
		Intent intent = new Intent();
		intent.putExtra("messageid", localId);
		intent.putExtra("type", type);
		intent.putExtra("content", content);
		intent.putExtra("from_userid", from_userId);
		intent.putExtra("sendFileUrl", sendFileUrl);
		intent.putExtra("timestamp", timestamp);
		intent.putExtra("coordinate", coordinate);
		intent.putExtra("address_info", addressInfo);
		// The action is set only when type indexes into Chat.PUSH_ACTIONS. Otherwise the intent
		// has no action, and LocalBroadcastManager matches receivers by action, so no filtered
		// receiver gets it.
		if (type < Chat.PUSH_ACTIONS.length)
		{
			intent.setAction(Chat.getAction(type));
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Delegates with an empty address, so address_info is always present as a non-null string.
	 */
	private void sendMessageBroadcast(int localId,int type, String content, String sendFileUrl, String from_userId, double[] coordinate, long timestamp)
	{
		sendMessageBroadcast(localId, type, content, sendFileUrl, from_userId, coordinate, "", timestamp);
	}
	
	/**
	 * 添加确认消息处理
	 * @param sendId 发送消息Id
	 */
	private void sendConfirmBroadcast(final String sendId)
	{
		// msg_sendid carries the acknowledged packet ID, the same value MessageSender gave its
		// listener as sendId.
		Intent intent = new Intent();
		intent.putExtra("msg_sendid", sendId);
		intent.setAction(Chat.getAction(Chat.TYPE_SEND_MSG));
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The generic count-change action is used only by the chat counter; the other counters
	 * broadcast their own actions through the overload below.
	 */
	private void notifyCountChangeBroadcast()
	{
		Intent intent  = new Intent();
		intent.setAction("conutChane_Broadcast");
		broadcastManager.sendBroadcast(intent);
	}
	private void notifyCountChangeBroadcast(String action)
	{
		Intent intent  = new Intent();
		intent.setAction(action);
		broadcastManager.sendBroadcast(intent);
	}
	/**
	 * The counter grows only while the on_msg_activity flag is false, but it is written and
	 * broadcast either way. For example, a count of 3 stays 3 while the flag is true, and
	 * receivers are still told to refresh.
	 */
	private void changeUserUnread() {
		int unCount = SharedPreferencesHelper.getInt("chat_unCount",0);
		if(!SharedPreferencesHelper.getBoolean("on_msg_activity", false)){
		  unCount++;
		}
		SharedPreferencesHelper.putString("chat_unCount",unCount);
		notifyCountChangeBroadcast();
	}
}
