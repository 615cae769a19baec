/*
 * Stand-in for Smack's org.jivesoftware.smack.XMPPException: a failed connect, login or send, or a
 * stream closed by the server with a StreamError.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.StreamError;

/**
 * Lacks Smack's XMPPError field and getter.
 */
public class XMPPException extends Exception {

    private StreamError streamError;

    public XMPPException(String message) {
        super(message);
    }

    public XMPPException(String message, Throwable cause) {
        super(message, cause);
    }

    public XMPPException(StreamError streamError) {
        super(streamError.getCode());
        this.streamError = streamError;
    }

    /** The server's stream error, or null. */
    public StreamError getStreamError() {
        return streamError;
    }
}
