/*
 * Stand-in for Smack's org.jivesoftware.smack.ConnectionListener.
 */
package org.jivesoftware.smack;

/**
 * Lacks Smack's reconnection callbacks.
 */
public interface ConnectionListener {

    /** The connection was closed by disconnect(). */
    void connectionClosed();

    /** The server closed the stream or the socket broke; e is an XMPPException for a stream error. */
    void connectionClosedOnError(Exception e);
}
