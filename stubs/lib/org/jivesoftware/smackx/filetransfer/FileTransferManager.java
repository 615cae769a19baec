/*
 * Stand-in for Smack's org.jivesoftware.smackx.filetransfer.FileTransferManager.
 */
package org.jivesoftware.smackx.filetransfer;

import org.jivesoftware.smack.Connection;

public class FileTransferManager {

    /**
     * Ignores the connection, unlike Smack.
     */
    public FileTransferManager(Connection connection) {
    }

    public OutgoingFileTransfer createOutgoingFileTransfer(String userID) {
        return new OutgoingFileTransfer(userID);
    }
}
