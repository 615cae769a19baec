/*
 * Stand-in for Smack's org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer. The chat server
 * stand-in has no file transfer, so sending fails with an XMPPException.
 */
package org.jivesoftware.smackx.filetransfer;

import org.jivesoftware.smack.XMPPException;

import java.io.File;

public class OutgoingFileTransfer {

    private final String peer;

    OutgoingFileTransfer(String peer) {
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public void sendFile(File file, String description) throws XMPPException {
        // Ignores both arguments, where Smack checks the file and sends it.
        throw new XMPPException("file transfer is not offered by the chat server");
    }
}
