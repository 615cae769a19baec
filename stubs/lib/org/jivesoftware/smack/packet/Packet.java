/*
 * Stand-in for Smack's org.jivesoftware.smack.packet.Packet (the app's customized XMPP client, which
 * no registry serves): a packet with an id and its addresses.
 */
package org.jivesoftware.smack.packet;

import java.util.concurrent.atomic.AtomicLong;

public abstract class Packet {

    public static final String ID_NOT_AVAILABLE = "ID_NOT_AVAILABLE";

    private static final String PREFIX = Long.toString(System.nanoTime() & 0xfffff, 36) + "-";
    private static final AtomicLong nextId = new AtomicLong();

    private String packetID = PREFIX + nextId.incrementAndGet();
    private String to;
    private String from;

    /** The raw id; never null. */
    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        // Null becomes ID_NOT_AVAILABLE, which getPacketID then returns as is, where Smack's
        // getPacketID would give null.
        this.packetID = packetID == null ? ID_NOT_AVAILABLE : packetID;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
