/*
 * Stand-in for the customized Smack org.jivesoftware.smack.packet.Message: a chat message with a
 * body and the chat server's delivery id (sreqId), which stock Smack lacks.
 */
package org.jivesoftware.smack.packet;

/**
 * Holds a single body and no type, subject or thread, unlike Smack's Message.
 */
public class Message extends Packet {

    private String body;
    private String sreqId = "";

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** The id the chat server gave this delivery; "" on a message not received from it. */
    public String getSreqId() {
        return sreqId;
    }

    public void setSreqId(String sreqId) {
        this.sreqId = sreqId;
    }

    @Override
    public String toString() {
        return "Message[" + getPacketID() + " to=" + getTo() + " from=" + getFrom() + "]";
    }
}
