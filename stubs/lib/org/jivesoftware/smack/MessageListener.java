/*
 * Stand-in for Smack's org.jivesoftware.smack.MessageListener.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

public interface MessageListener {

    void processMessage(Chat chat, Message message);
}
