/*
 * Keeps one chat connection per application. start() checks the login reply's settings and runs
 * login() on a new thread. login() replaces any old connection, connects, and logs in with a fixed
 * resource. Incoming acks and messages with a body each go to a new XmppMsgHandler. When the
 * server closes the stream with a conflict error, ChangeObserver is notified. mConnection is
 * published only after a successful login, so every checkConnectValid caller sees either a
 * logged-in connection or null.
 */
package com.nortatec.carguard.xmpp;

import android.content.Context;
import android.text.TextUtils;

import com.nortatec.carguard.service.ChangeObserver;
import com.nortatec.carguard.sysconstants.SysConstants;
import com.nortatec.carguard.tool.DebugLog;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Ack;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 
 * 聊天连接管理: 用登录返回的SysConstants配置连接、登录, 把收到的消息和确认交给XmppMsgHandler
 *
 */
public class XmppManager {
	private static final String TAG = "XMPP-Manager";
	/** 固定的资源名: 同一账号在别处登录时服务器以conflict关闭旧连接 */
	private static final String RESOURCE = "CarGuard";
	private static XmppManager mInstance = null;
	private final Context mContext;
	/**
	 * Volatile because start, getConnection and stopXmppManager read it outside the lock that
	 * login holds.
	 */
	private volatile XMPPConnection mConnection = null;

	private XmppManager(Context context)
	{
		mContext = context;
	}

	public static synchronized XmppManager getInstance(Context context)
	{
		Context appContext = context.getApplicationContext();
		// 每个Application一个实例
		if (mInstance == null || mInstance.mContext != appContext)
		{
			mInstance = new XmppManager(appContext);
		}
		return mInstance;
	}

	/**
	 * 在UI线程调用, 可重复调用: 已有登录回复的配置且未连接时, 在后台线程登录
	 */
	public void start()
	{
		// This check runs outside the lock, so two quick calls can both start threads. login is
		// synchronized and checks again, so the second thread returns once the first has
		// connected.
		if (TextUtils.isEmpty(SysConstants.XMPP_HOST) || TextUtils.isEmpty(SysConstants.XMPP_USER_NAME)
				|| checkConnectValid(mConnection))
		{
			return;
		}
		new Thread("xmpp-login")
		{
			public void run()
			{
				login();
			}
		}.start();
	}

	/**
	 * 连接并登录(阻塞, 在工作线程调用)
	 */
	public synchronized void login()
	{
		if (checkConnectValid(mConnection))
		{
			return;
		}
		// Any old connection is disconnected before a new one is built, so at most one stays open.
		stopXmppManager();
		XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(
				SysConstants.XMPP_HOST, SysConstants.XMPP_PORT, SysConstants.DOMAIN));
		connection.addPacketListener(new PacketListener()
		{
			public void processPacket(Packet packet)
			{
				// A fresh XmppMsgHandler is made for each packet, so handlers share no state
				// through this class.
				new XmppMsgHandler(mContext).process(packet);
			}
		}, new PacketFilter()
		{
			public boolean accept(Packet packet)
			{
				// Messages whose body is null are dropped here and never reach XmppMsgHandler.
				return packet instanceof Ack
						|| (packet instanceof Message && ((Message) packet).getBody() != null);
			}
		});
		connection.addConnectionListener(new ConnectionListener()
		{
			public void connectionClosed()
			{
				DebugLog.logi(TAG, "connection closed");
			}

			public void connectionClosedOnError(Exception e)
			{
				DebugLog.loge(TAG, "connection closed on error: " + e.getMessage());
				// Only a stream error with code "conflict" is reported onward. All other closings
				// are just logged, and nothing here reconnects.
				if (e instanceof XMPPException && ((XMPPException) e).getStreamError() != null
						&& "conflict".equals(((XMPPException) e).getStreamError().getCode()))
				{
					ChangeObserver.getInstance().notifyXmppConflict();
				}
			}
		});
		try
		{
			connection.connect();
			connection.login(SysConstants.XMPP_USER_NAME, SysConstants.XMPP_USER_PASSWORD, RESOURCE);
			// Assigned only after connect and login both succeed. On failure the connection is
			// disconnected and mConnection stays null, because stopXmppManager cleared it.
			mConnection = connection;
			DebugLog.logi(TAG, "login success: " + SysConstants.XMPP_USER_NAME);
		}
		catch (XMPPException e)
		{
			DebugLog.loge(TAG, "login failed: " + e.getMessage());
			connection.disconnect();
		}
	}

	/**
	 * 连接失效时重新登录(后台进行, 本次发送仍为失败)
	 */
	public void reLogin()
	{
		// Delegates to start(), so it needs the same settings, and it returns before the login
		// finishes.
		start();
	}

	public XMPPConnection getConnection()
	{
		return mConnection;
	}

	public boolean checkConnectValid(XMPPConnection connection)
	{
		// All three conditions must hold. A connection that is connected but not yet logged in
		// counts as invalid.
		return connection != null && connection.isConnected() && connection.isAuthenticated();
	}

	public void stopXmppManager()
	{
		// The field is cleared before disconnecting, so concurrent readers see null instead of a
		// connection being closed.
		XMPPConnection connection = mConnection;
		mConnection = null;
		if (connection != null)
		{
			connection.disconnect();
		}
	}
}
