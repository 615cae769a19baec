/*
 * Stand-in for Smack's org.jivesoftware.smack.packet.StreamError: the condition with which the chat
 * server closed the stream ("conflict" when the same account logged in elsewhere).
 */
package org.jivesoftware.smack.packet;

/**
 * Has only the code and no text, unlike Smack.
 */
public class StreamError {

    private final String code;

    public StreamError(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
