/*
 * Stand-in for Smack's org.jivesoftware.smack.Chat: a conversation with one participant.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

public class Chat {

    private final Connection connection;
    private final String participant;

    Chat(Connection connection, String participant) {
        this.connection = connection;
        this.participant = participant;
    }

    public String getParticipant() {
        return participant;
    }

    /** Sends to the participant; IllegalStateException when the connection is closed, as in Smack. */
    public void sendMessage(Message message) throws XMPPException {
        // Only the recipient is set here, while Smack's Chat also sets the chat type and the
        // chat's thread id on the message.
        message.setTo(participant);
        connection.sendPacket(message);
    }
}
