/*
 * Stand-in for the customized Smack org.jivesoftware.smack.packet.Ack: the chat server's receipt
 * for a message it took; its packet id is that message's id.
 */
package org.jivesoftware.smack.packet;

public class Ack extends Packet {

    public Ack(String ackedPacketId) {
        setPacketID(ackedPacketId);
    }
}
