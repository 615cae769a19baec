/*
 * Stand-in for Smack's org.jivesoftware.smack.Connection: the listeners and chats of a connection to
 * the chat server; XMPPConnection does the talking.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Connection {

    protected final ConnectionConfiguration config;
    protected final Map<PacketListener, PacketFilter> packetListeners =
            new ConcurrentHashMap<PacketListener, PacketFilter>();
    protected final CopyOnWriteArrayList<ConnectionListener> connectionListeners =
            new CopyOnWriteArrayList<ConnectionListener>();
    private final ChatManager chatManager = new ChatManager(this);

    protected Connection(ConnectionConfiguration config) {
        this.config = config;
    }

    public ChatManager getChatManager() {
        return chatManager;
    }

    /** Every received packet the filter accepts (a null filter accepts all) goes to the listener. */
    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        packetListeners.put(listener, filter == null ? new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                return true;
            }
        } : filter);
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.addIfAbsent(listener);
    }

    public abstract boolean isConnected();

    public abstract boolean isAuthenticated();

    public abstract void sendPacket(Packet packet);

    public abstract void disconnect();

    /** A listener's exception is printed and the others still get the packet, as in Smack. */
    protected void firePacket(Packet packet) {
        for (Map.Entry<PacketListener, PacketFilter> entry : packetListeners.entrySet()) {
            try {
                if (entry.getValue().accept(packet)) {
                    entry.getKey().processPacket(packet);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
