/*
 * Stand-in for Smack's org.jivesoftware.smackx.ServiceDiscoveryManager: one per connection. The chat
 * server stand-in does no service discovery, so features are not announced.
 */
package org.jivesoftware.smackx;

import org.jivesoftware.smack.Connection;

import java.util.Map;
import java.util.WeakHashMap;

public class ServiceDiscoveryManager {

    private static final Map<Connection, ServiceDiscoveryManager> instances =
            new WeakHashMap<Connection, ServiceDiscoveryManager>();

    public ServiceDiscoveryManager(Connection connection) {
        synchronized (instances) {
            instances.put(connection, this);
        }
    }

    public static ServiceDiscoveryManager getInstanceFor(Connection connection) {
        synchronized (instances) {
            return instances.get(connection);
        }
    }

    /**
     * Empty body; Smack would record the feature and announce it in disco#info replies.
     */
    public void addFeature(String feature) {
    }
}
