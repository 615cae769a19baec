/*
 * Stand-in for Smack's org.jivesoftware.smack.PacketListener.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

public interface PacketListener {

    void processPacket(Packet packet);
}
