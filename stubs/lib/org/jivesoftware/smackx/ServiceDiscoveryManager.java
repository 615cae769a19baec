/*
 * Stand-in for Smack's org.jivesoftware.smackx.ServiceDiscoveryManager: the features a connection
 * announces. The chat server stand-in does no service discovery, so nothing reads them.
 */
package org.jivesoftware.smackx;

import org.jivesoftware.smack.Connection;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ServiceDiscoveryManager {

    private static final Map<Connection, ServiceDiscoveryManager> instances =
            new WeakHashMap<Connection, ServiceDiscoveryManager>();

    private final Set<String> features = new CopyOnWriteArraySet<String>();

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

    public void addFeature(String feature) {
        features.add(feature);
    }
}
