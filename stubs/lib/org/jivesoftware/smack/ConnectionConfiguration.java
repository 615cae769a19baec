/*
 * Stand-in for Smack's org.jivesoftware.smack.ConnectionConfiguration: where the chat server is
 * and the domain (service name) of its accounts.
 */
package org.jivesoftware.smack;

public class ConnectionConfiguration {

    private final String host;
    private final int port;
    private final String serviceName;

    public ConnectionConfiguration(String host, int port, String serviceName) {
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getServiceName() {
        return serviceName;
    }
}
