/*
 * Exercises the XMPP chat client against the test host's chat server, covering login, consultant
 * pushes, acknowledged sends, reconnecting and conflicting logins. setUp fills in the SysConstants
 * connection values a login reply would normally set, then gets the shared XmppManager and opens a
 * ChatPeer as consultant1. It also records every local broadcast sent under the actions the client
 * uses. Pushes are JSON bodies whose type decides how XmppMsgHandler stores and counts them, so
 * tests read the private message table and the preference counters afterwards. tearDown stops the
 * manager and closes the peer so each test starts disconnected.
 */
package com.nortatec.carguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.database.DataBase;
import com.nortatec.carguard.database.PrivMsgDetailItem;
import com.nortatec.carguard.database.PrivmsgDetailTable;
import com.nortatec.carguard.service.ChangeObserver;
import com.nortatec.carguard.service.NotifyChange;
import com.nortatec.carguard.sysconstants.SysConstants;
import com.nortatec.carguard.tool.SharedPreferencesHelper;
import com.nortatec.carguard.xmpp.MessageSender;
import com.nortatec.carguard.xmpp.XmppManager;
import com.nortatec.carguard.xmpp.XmppMsgHandler;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import carguard.host.ChatPeer;
import carguard.host.HostTestBase;

@RunWith(RobolectricTestRunner.class)
public class XmppTest extends HostTestBase {

    private AppApplication app;
    private XmppManager manager;
    private ChatPeer consultant;
    /**
     * Broadcasts in arrival order; the copy-on-write list lets received() iterate while the
     * receiver may still be adding.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        app = (AppApplication) RuntimeEnvironment.getApplication();
        // what the login reply sets
        SysConstants.XMPP_HOST = server.store.chatHost;
        SysConstants.XMPP_PORT = chat.port();
        SysConstants.DOMAIN = server.store.chatDomain;
        SysConstants.XMPP_USER_NAME = "u1";
        // u1's chat password comes from the host's accounts, so the login matches what the server
        // expects.
        SysConstants.XMPP_USER_PASSWORD = server.store.chatAccounts.get("u1");
        SysConstants.XMPP_DISTANT_NAME = "consultant1";
        manager = XmppManager.getInstance(app);
        consultant = new ChatPeer(server.store, "consultant1");
        IntentFilter filter = new IntentFilter();
        // Only these actions are captured, so received() can never report any other broadcast.
        for (String action : new String[] {"ACTION_PRIV_MSG_COME", "ACTION_PUSH_EXCHANGE_REQ_AGENT",
                "ACTION_SEND_MSG", "conutChane_Broadcast", "Car_Notification_conut_Broadcast",
                "book_fallow_notification_unread_broadcast", "book_done_notification_unread_broadcast"}) {
            filter.addAction(action);
        }
        app.getLocalBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        manager.stopXmppManager();
        consultant.close();
    }

    /**
     * Builds a push body: type selects the handling, from_userid names the sender and the
     * timestamp is fixed.
     */
    private static String push(int type, String content) throws Exception {
        return new JSONObject().put("type", type).put("from_userid", "consultant1").put("content", content)
                .put("timestamp", 1700000000000L).toString();
    }

    private List<PrivMsgDetailItem> rows() {
        // Every stored row between u1 and consultant1 under the manychat10000 key, as the handler
        // writes them.
        return PrivmsgDetailTable.fetchUserAllDetailMsg(app, "u1", "consultant1", "manychat10000");
    }

    /**
     * True once any captured broadcast had this action; count and order are not checked.
     */
    private boolean received(String action) {
        for (Intent intent : broadcasts) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private boolean loggedIn() {
        // Logged in means checkConnectValid accepts the manager's current connection.
        return manager.checkConnectValid(manager.getConnection());
    }

    @Test
    public void loginAndIncomingChat() throws Exception {
        app.startXmppManager(); // on the UI thread: logs in in the background
        waitFor(this::loggedIn);
        final AtomicReference<Message> delivered = new AtomicReference<Message>();
        // An extra listener on the same connection keeps the raw message so the test can replay it
        // below.
        manager.getConnection().addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                delivered.set((Message) packet);
            }
        }, null);

        consultant.send("u1", push(0, "您好，车已修好"));
        // The row, the count broadcast and the raw packet each arrive separately, so all three are
        // awaited together.
        waitFor(() -> rows().size() == 1 && received("conutChane_Broadcast") && delivered.get() != null);
        PrivMsgDetailItem row = rows().get(0);
        assertEquals(PrivMsgDetailItem.MSG_TYPE_HE, row.getType());
        assertEquals("您好，车已修好", row.getContent());
        // A type 0 push stores one row from the consultant, counts one unread chat and posts one
        // notification, and the private-message broadcast comes first.
        assertEquals(1, SharedPreferencesHelper.getInt("chat_unCount", 0));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
        assertEquals("ACTION_PRIV_MSG_COME", broadcasts.get(0).getAction());

        // the same delivery (same sreqId) handed in again is not stored again
        new XmppMsgHandler(app).process(delivered.get());
        // Replaying the delivery adds neither a row nor an unread count.
        assertEquals(1, rows().size());
        assertEquals(1, SharedPreferencesHelper.getInt("chat_unCount", 0));
    }

    @Test
    public void pushes() throws Exception {
        // Logs in directly from the test thread rather than through app.startXmppManager.
        manager.login();
        consultant.send("u1", push(8, "您的车该年检了"));
        consultant.send("u1", push(12, "预约已跟进"));
        consultant.send("u1", push(14, "预约已完成"));
        // Type 14 is sent last, so waiting for its broadcast relies on the pushes being handled in
        // send order.
        waitFor(() -> received("book_done_notification_unread_broadcast"));
        // Types 8, 12 and 14 each raise their own unread counter; only type 8 is stored as a row,
        // as a car notification, and none counts as chat.
        assertEquals(PrivMsgDetailItem.TYPE_CAR_NOTIFICATION, rows().get(0).getType());
        assertEquals(1, rows().size());
        assertEquals(1, SharedPreferencesHelper.getInt("car_notification_unread", 0));
        assertEquals(1, SharedPreferencesHelper.getInt("book_fallow_unread", 0));
        assertEquals(1, SharedPreferencesHelper.getInt("book_done_unread", 0));
        assertEquals(0, SharedPreferencesHelper.getInt("chat_unCount", 0));
        for (String action : new String[] {"ACTION_PUSH_EXCHANGE_REQ_AGENT", "Car_Notification_conut_Broadcast",
                "book_fallow_notification_unread_broadcast"}) {
            assertTrue(action, received(action));
        }

        // A type 17 push carries a replacement consultant as JSON; handling it switches the chat
        // peer name, the cached consultant and the stored shop phone and name.
        String consultant2 = new JSONObject().put("consultant_id", "c2").put("consultantname", "李顾问")
                .put("consultantphone", "13933334444").put("consultantsex", "1").put("stationName", "北京华通4S店")
                .put("consultantxmppuser", "consultant2").put("stationPhone", "01066668888").toString();
        consultant.send("u1", push(17, consultant2));
        // shop_phone is the value awaited as the sign that the switch has been stored.
        waitFor(() -> "01066668888".equals(SharedPreferencesHelper.getString("shop_phone", "")));
        assertEquals("consultant2", SysConstants.XMPP_DISTANT_NAME);
        assertEquals("李顾问", AppApplication.getConsultant().getConsultantname());
        assertEquals("consultant2", AppApplication.getConsultant().getXmppUserid());
        assertEquals("李顾问", SharedPreferencesHelper.getString("name", ""));
    }

    @Test
    public void sentMessageConfirmedByAck() throws Exception {
        manager.login();
        // Message 500 is stored as sending before it goes out, so the Ack can later update that
        // same row.
        final PrivMsgDetailItem item = new PrivMsgDetailItem(500, "在吗", System.currentTimeMillis(),
                PrivMsgDetailItem.MSG_TYPE_ME);
        item.setSendStatus(PrivMsgDetailItem.STATUS_SEND_ING);
        PrivmsgDetailTable.insertDetailMessage(app, "u1", "consultant1", item);
        final List<Object[]> results = new ArrayList<Object[]>();
        MessageSender sender = new MessageSender("consultant1");
        sender.setSendListener(new MessageSender.SendListener() {
            @Override
            public void onSendEnd(boolean success, int tag, String sendId) {
                // as the chat screen does: keep the packet id the Ack will name
                results.add(new Object[] {success, tag, sendId});
                item.setSendId(sendId);
                PrivmsgDetailTable.updateMessageSendId(app, item);
            }
        });
        String body = push(0, "在吗");
        // the chat screen stores the send id before the Ack comes back over a real network; on
        // loopback the Ack can be quicker, so its update waits for this transaction
        SQLiteDatabase db = DataBase.getInstance(app).getWritableDatabase();
        db.beginTransaction();
        sender.sendMsg(app, "consultant1", body, 500);
        db.setTransactionSuccessful();
        db.endTransaction();

        // sendMsg reports before it returns: the listener has already run with success and the
        // packet id the consultant then receives.
        assertEquals(true, results.get(0)[0]);
        Message got = consultant.next();
        assertEquals(body, got.getBody());
        assertEquals(got.getPacketID(), results.get(0)[2]);
        waitFor(() -> received("ACTION_SEND_MSG"));
        // The Ack broadcast names that packet id, and the row it updates is now marked sent.
        assertEquals(got.getPacketID(), broadcasts.get(0).getStringExtra("msg_sendid"));
        assertEquals(PrivMsgDetailItem.STATUS_SEND_OK, rows().get(0).getSendStatus());
    }

    @Test
    public void sendWhileDisconnectedFailsAndLogsInAgain() throws Exception {
        final List<Boolean> results = new ArrayList<Boolean>();
        MessageSender sender = new MessageSender("consultant1");
        sender.setSendListener(new MessageSender.SendListener() {
            @Override
            public void onSendEnd(boolean success, int tag, String sendId) {
                results.add(success);
            }
        });
        // With no login, sendMsg reports failure through the listener at once and exactly once.
        sender.sendMsg(app, "consultant1", push(0, "在吗"), 7);
        assertEquals(1, results.size());
        assertFalse(results.get(0));
        waitFor(this::loggedIn); // the failed send started a new login
    }

    @Test
    public void secondLoginClosesFirstWithConflictOnMainThread() throws Exception {
        manager.login();
        final AtomicReference<Thread> conflictThread = new AtomicReference<Thread>();
        // This listener only records the thread on which xmppConflict is called.
        ChangeObserver.getInstance().setListener(new NotifyChange() {
            @Override
            public void notifyCountChange(String type, int msgCount, int noteCount) {
            }

            @Override
            public void quitWeb(String id) {
            }

            @Override
            public void xmppConflict() {
                conflictThread.set(Thread.currentThread());
            }
        });
        // A second session as u1 makes the server close the first with a conflict; the callback
        // must run on the main looper thread, after which the manager reports not logged in.
        ChatPeer elsewhere = new ChatPeer(server.store, "u1");
        waitFor(() -> conflictThread.get() != null);
        assertSame(Looper.getMainLooper().getThread(), conflictThread.get());
        assertFalse(loggedIn());
        elsewhere.close();
    }
}
