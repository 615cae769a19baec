/*
 * Stand-in for Smack's org.jivesoftware.smack.ChatManager: creates chats on a connection.
 */
package org.jivesoftware.smack;

public class ChatManager {

    private final Connection connection;

    ChatManager(Connection connection) {
        this.connection = connection;
    }

    /** The listener is not called by this client (incoming packets go to packet listeners). */
    public Chat createChat(String userJID, MessageListener listener) {
        return new Chat(connection, userJID);
    }
}
