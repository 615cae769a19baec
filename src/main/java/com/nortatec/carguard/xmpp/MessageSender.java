/*
 * Sends text messages and files to an XMPP user over the connection held by the XmppManager that
 * AppApplication provides. For a text message, sendMsg builds a fresh Chat through getChat and
 * createChat on every call, sends one Message, and reports the outcome and its packet ID to the
 * single SendListener. sendFile uses the same connection: it registers service discovery features,
 * enables file transfer negotiation, then runs the transfer on a background thread. Both entry
 * points lock the instance, so calls on one sender run one at a time while they share the cached
 * manager and connection fields. getXmppId turns a bare user ID into the full JID that both paths
 * address.
 */
package com.nortatec.carguard.xmpp;

import android.content.Context;
import android.text.TextUtils;

import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.sysconstants.SysConstants;
import com.nortatec.carguard.tool.DebugLog;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

/**
 * 
 * 消息发送模块
 *
 */
public class MessageSender {
	private static final String TAG = "XMPP-MessageSender";
	/**
	 * getChat overwrites this field and the two below on every sendMsg; sendFile fetches a
	 * connection only when none is cached yet.
	 */
	private Chat mChat = null;
	private XMPPConnection mXmppConnection = null;
	private XmppManager mXmppManager = null;
	private String mTargetId = "";
	private SendListener mListener;
	
	public MessageSender(final String targetId) 
	{
		mTargetId = targetId;
	}

	public interface SendListener
	{
		/**
		 * success is the outcome and tag echoes the caller's tag. sendId is the sent packet's ID,
		 * or an empty string when nothing went out or sending threw.
		 */
		public void onSendEnd(boolean success, int tag, String sendId);
	}
	
	public void setSendListener(SendListener listener)
	{
		mListener = listener;
	}
	/**
	 * 获得一个聊天会话
	 * @param userid
	 * @return
	 */
	private Chat getChat(final String userid)
	{
		// The manager and connection are fetched again on each call, so a connection the manager
		// has replaced is picked up. The result is null when there is no manager or when
		// createChat could not build a chat.
		mXmppManager = AppApplication.getInstance().getXmppManager();
		if (mXmppManager != null)
		{
			mXmppConnection = mXmppManager.getConnection();
			mChat = createChat(mXmppConnection, userid, null);
			
		}
		else
		{
			mChat = null;
		}
		return mChat;
	}
	
	/**
	 * 发送文本消息，结果通过SendListener回调
	 * @param context
	 * @param userid 聊天用户id
	 * @param msg 消息内容
	 * @param tag 发送id
	 */
	public void sendMsg(Context context, final String userid, final String msg, final int tag)
	{
		synchronized(this) 
		{
			Chat chat = getChat(userid);
			boolean result = false;
			String sendId = "";
			// The null check runs first. When getChat found no manager, chat is null, so
			// checkConnectValid is never reached on a null mXmppManager.
			if (chat==null || !mXmppManager.checkConnectValid(mXmppConnection))
			{
				DebugLog.loge(TAG, "sendMsg ConnectInValid");
			}
			else
			{
				final String confirmText = toUTF8(msg);
				try
				{
					Message message = new Message();
					message.setBody(confirmText);
					// The packet ID is read before sending and handed to the listener.
					// XmppMsgHandler matches incoming Acks by packet ID.
					sendId = message.getPacketID();
					DebugLog.logd(TAG, "---------send msg Id:" + message.getPacketID() + "mag:===  " + confirmText);
					chat.sendMessage(message);
					DebugLog.logd(TAG, "---------send msg success:  message" + message.toString());
					result = true;
				}
				catch (XMPPException e)
				{
					result = false;
					DebugLog.loge(TAG, "---------send msg failed:" + sendId);
					// Clearing the ID means listeners always see an empty sendId together with
					// result false.
					sendId = "";
				}	
			}
			// The callback runs on the caller's thread, still inside the lock, for both success
			// and failure.
			if (mListener != null)
			{
				mListener.onSendEnd(result, tag, sendId);
			}
			
		}
		
	}
	
	/**
	 * 发送文件
	 * @param context
	 * @param userid 聊天用户id
	 * @param file File 
	 * @param description文件描述
	 * @param tag 发送id
	 */
	public void sendFile(Context context, final String userid, final File file, final int tag, final String description)
	{
		synchronized(this) 
		{
			// 必须获取链接
			if (mXmppConnection == null)
			{
				if (mXmppManager == null)
				{
					mXmppManager = AppApplication.getInstance().getXmppManager();
				} 
				mXmppConnection = mXmppManager.getConnection();
			}
			// A ServiceDiscoveryManager is created only when the connection has none. Features are
			// added and negotiation is enabled before any transfer is created on this connection.
			ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(mXmppConnection);
			if (sdm == null) {
				sdm = new ServiceDiscoveryManager(mXmppConnection);
			}
			sdm.addFeature("http://jabber.org/protocol/disco#info");
			sdm.addFeature("jabber:iq:privacy");
			FileTransferNegotiator.setServiceEnabled(mXmppConnection, true);
			// Create the file transfer manager
			FileTransferManager manager = new FileTransferManager(mXmppConnection);
			final OutgoingFileTransfer transfer = manager
					.createOutgoingFileTransfer(getXmppId(userid));
			// The blocking transfer runs on its own thread, so sendFile returns at once. The
			// listener is called from that thread with false and an empty ID if the transfer
			// throws.
			new Thread()
			{
				public void run()
				{
					try
					{
						// Send the file
						transfer.sendFile(file, description);
						DebugLog.logi("FileTransferListener  -----   JID  :" + transfer.getPeer());
					}
					catch (XMPPException e)
					{
							e.printStackTrace();				
							if (mListener != null)
							{
								mListener.onSendEnd(false, tag, "");
							}
					}
					DebugLog.logi("FileTransferListener  -----  description :" + description);
				}
			}.start();
		}
	}
	/**
	 * 转换为UTF-8字符串，失败时返回原字符串
	 * @param xmppChat
	 * @return
	 */
	public String toUTF8(String xmppChat)
	{
		// The input is the starting value, so it comes back unchanged when the charset is
		// unsupported.
		String utf8Msg = xmppChat;
		try
		{
			utf8Msg = changeCharset(xmppChat, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return utf8Msg;
	}

	public String changeCharset(String str, String newCharset)
	        throws UnsupportedEncodingException {
	        if (str != null) {
	        //用默认字符编码编码字符串，与系统相关
	        byte[] bs = str.getBytes();
	        return new String(bs, newCharset);    //用新的字符编码生成字符串
	        }
	        return null;
	    }

	/**
	 * 提供单聊会话管理
	 * @param connection
	 * @param userID
	 * @param listener
	 * @return
	 */
	public Chat createChat(XMPPConnection connection, String userID,
			MessageListener listener) {
		Chat chat = null;
		// With no connection or an unauthenticated one, no chat is made and the manager's reLogin
		// is started. The caller gets null, and sendMsg then reports failure.
		if (connection == null || !connection.isAuthenticated())
		{
			DebugLog.logi(TAG, "create Chat invalid");
			mXmppManager.reLogin();
		}
		else
		{
			ChatManager chatManager = connection.getChatManager();
			if (chatManager != null) {	
				String xmppId = getXmppId(userID);
				// Each call asks the ChatManager for a new chat addressed to the full JID.
				chat = chatManager.createChat(xmppId, null);
			}
		}	
		return chat;
	}
	
	/**
	 * 获取完成的用户Id
	 * @param userid：用户Id
	 * @return
	 */
	public static String getXmppId(final String userid)
	{
		String xmppId = "";
		// An empty or null ID gives an empty string. Otherwise the suffix "@" + DOMAIN + "/Spark"
		// is appended once: with domain d, "abc" becomes "abc@d/Spark". An ID that already
		// contains the suffix is returned unchanged, so passing a full JID back in is harmless.
		if (!TextUtils.isEmpty(userid))
		{
			final String domain = SysConstants.DOMAIN;
			StringBuilder builder = new StringBuilder(userid);
			String serviceSuff = "@" +  domain + "/Spark";
			if (!userid.contains(serviceSuff))
			{
				builder = builder.append(serviceSuff);
			}
			xmppId = builder.toString();
		}
		return xmppId;
	}
}
