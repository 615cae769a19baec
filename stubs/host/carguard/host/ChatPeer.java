/*
 * A chat account on the chat-server stand-in for tests, e.g. the consultant at his desk: logs in
 * with the stubs/lib client (resource "Spark", as the app addresses consultants), sends bodies to
 * a user, and keeps the messages it receives.
 */
package carguard.host;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ChatPeer {

    public final XMPPConnection connection;
    private final String domain;
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

    public ChatPeer(Store store, String user) throws XMPPException {
        domain = store.chatDomain;
        connection = new XMPPConnection(new ConnectionConfiguration(store.chatHost, store.chatPort, domain));
        connection.connect();
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                if (packet instanceof Message) {
                    received.add((Message) packet);
                }
            }
        }, null);
        connection.login(user, store.chatAccounts.get(user), "Spark");
    }

    /** Sends a body to a user (any resource). */
    public void send(String toUser, String body) {
        Message message = new Message();
        message.setTo(toUser + "@" + domain);
        message.setBody(body);
        connection.sendPacket(message);
    }

    /** The next message received; fails after ten seconds. */
    public Message next() throws InterruptedException {
        Message message = received.poll(10, TimeUnit.SECONDS);
        if (message == null) {
            throw new AssertionError("no message for the chat peer");
        }
        return message;
    }

    public void close() {
        connection.disconnect();
    }
}
