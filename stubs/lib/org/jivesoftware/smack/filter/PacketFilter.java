/*
 * Stand-in for Smack's org.jivesoftware.smack.filter.PacketFilter.
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public interface PacketFilter {

    boolean accept(Packet packet);
}
