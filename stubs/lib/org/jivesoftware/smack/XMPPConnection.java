/*
 * Stand-in for Smack's org.jivesoftware.smack.XMPPConnection. It talks to the chat server
 * (stubs/host ChatServer) over a TCP socket, one JSON object per line:
 *   client: {"op":"login","domain","user","password","resource"}, {"op":"message","id","to","body"}
 *   server: {"op":"success"} or {"op":"failure","error"} to a login; {"op":"ack","id"};
 *           {"op":"message","id","from","to","body","sreqId"}; {"op":"error","code"} before closing.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Ack;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamError;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Unlike Smack, no packet is read until login succeeds, and nothing here reconnects after an
 * error.
 */
public class XMPPConnection extends Connection {

    private static final int TIMEOUT = 10000;

    private Socket socket;
    private BufferedReader reader;
    private Writer writer;
    private volatile boolean connected;
    private volatile boolean authenticated;

    public XMPPConnection(ConnectionConfiguration config) {
        super(config);
    }

    public void connect() throws XMPPException {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(config.getHost(), config.getPort()), TIMEOUT);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            connected = true;
        } catch (IOException e) {
            throw new XMPPException("connection failed: " + config.getHost() + ":" + config.getPort(), e);
        }
    }

    /** Logs in and then hands the packets the server sends to the packet listeners. */
    public void login(String username, String password, String resource) throws XMPPException {
        // Unlike Smack, which throws IllegalStateException on a second login, this never checks
        // authenticated.
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        try {
            write(new JSONObject().put("op", "login").put("domain", config.getServiceName()).put("user", username)
                    .put("password", password).put("resource", resource));
            socket.setSoTimeout(TIMEOUT);
            String line = reader.readLine();
            socket.setSoTimeout(0);
            JSONObject reply = line == null ? null : new JSONObject(line);
            if (reply == null || !"success".equals(reply.optString("op"))) {
                throw new XMPPException(reply == null ? "connection closed" : reply.optString("error"));
            }
        } catch (IOException | JSONException e) {
            throw new XMPPException("login failed", e);
        }
        authenticated = true;
        Thread readerThread = new Thread("Smack Packet Reader") {
            @Override
            public void run() {
                readPackets();
            }
        };
        readerThread.setDaemon(true);
        readerThread.start();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public void sendPacket(Packet packet) {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        // Only a Message can be sent; any other packet fails here with ClassCastException, while
        // Smack sends every packet type.
        Message message = (Message) packet;
        try {
            // The write runs on the caller's thread rather than through Smack's queued writer
            // thread, so a slow socket blocks the sender.
            write(new JSONObject().put("op", "message").put("id", message.getPacketID())
                    .put("to", message.getTo()).put("body", message.getBody()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            closeOnError(new XMPPException("write failed", e));
        }
    }

    @Override
    public void disconnect() {
        // Unlike Smack, no unavailable presence is sent before the socket closes.
        if (close()) {
            for (ConnectionListener listener : connectionListeners) {
                listener.connectionClosed();
            }
        }
    }

    private synchronized void write(JSONObject json) throws IOException {
        writer.write(json.toString() + "\n");
        writer.flush();
    }

    private void readPackets() {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                JSONObject json = new JSONObject(line);
                String op = json.optString("op");
                if ("ack".equals(op)) {
                    firePacket(new Ack(json.getString("id")));
                } else if ("message".equals(op)) {
                    Message message = new Message();
                    message.setPacketID(json.optString("id"));
                    message.setFrom(json.optString("from"));
                    message.setTo(json.optString("to"));
                    message.setBody(json.has("body") ? json.getString("body") : null);
                    message.setSreqId(json.optString("sreqId"));
                    firePacket(message);
                } else if ("error".equals(op)) {
                    closeOnError(new XMPPException(new StreamError(json.optString("code"))));
                    return;
                }
            }
            closeOnError(new XMPPException("stream closed by the server"));
        } catch (IOException | JSONException e) {
            closeOnError(new XMPPException("read failed", e));
        }
    }

    private void closeOnError(XMPPException e) {
        if (close()) {
            for (ConnectionListener listener : connectionListeners) {
                listener.connectionClosedOnError(e);
            }
        }
    }

    /** Closes the socket; true for the call that closed it. */
    private synchronized boolean close() {
        if (!connected) {
            return false;
        }
        connected = false;
        authenticated = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        return true;
    }
}
