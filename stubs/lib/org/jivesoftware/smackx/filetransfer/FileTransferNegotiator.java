/*
 * Stand-in for Smack's org.jivesoftware.smackx.filetransfer.FileTransferNegotiator. The chat server
 * stand-in has no file transfer; this only takes the call.
 */
package org.jivesoftware.smackx.filetransfer;

import org.jivesoftware.smack.Connection;

public class FileTransferNegotiator {

    /**
     * Empty; Smack toggles file-transfer discovery features.
     */
    public static void setServiceEnabled(Connection connection, boolean enabled) {
    }
}
