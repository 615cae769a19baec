/*
 * Stand-in for the XMPP chat server, speaking the protocol of the stubs/lib chat client (one JSON
 * object per line, see org.jivesoftware.smack.XMPPConnection): checks each login against
 * Store.chatDomain and Store.chatAccounts, routes messages between users by the name before '@'
 * of their address, acks each message it takes with its packet id, gives each delivered message a
 * unique sreqId, and closes an older connection of the same account with a conflict.
 */
package carguard.host;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ChatServer {

    private final Store store;
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final String sreqPrefix = Long.toString(System.currentTimeMillis(), 36) + "-";
    private final AtomicLong nextSreqId = new AtomicLong();
    private ServerSocket serverSocket;

    public ChatServer(Store store) {
        this.store = store;
    }

    public ChatServer start() throws Exception {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread("chat-server") {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Session session = new Session(serverSocket.accept());
                        Thread thread = new Thread("chat-session") {
                            @Override
                            public void run() {
                                session.serve();
                            }
                        };
                        thread.setDaemon(true);
                        thread.start();
                    }
                } catch (IOException closed) {
                    // stop() closed the server socket
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session session : sessions.values()) {
            session.close();
        }
    }

    private static String userOf(String address) {
        int at = address.indexOf('@');
        return at < 0 ? address : address.substring(0, at);
    }

    private class Session {
        private final Socket socket;
        private final Writer writer;
        private String user;
        private String address;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void serve() {
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    JSONObject packet = new JSONObject(line);
                    String op = packet.optString("op");
                    if ("login".equals(op)) {
                        login(packet);
                    } else if ("message".equals(op) && user != null) {
                        route(packet);
                    }
                }
            } catch (IOException | JSONException e) {
                // the client went away
            } finally {
                if (user != null) {
                    sessions.remove(user, this);
                }
                close();
            }
        }

        private void login(JSONObject packet) throws JSONException {
            String name = packet.optString("user");
            if (!store.chatDomain.equals(packet.optString("domain"))) {
                send(new JSONObject().put("op", "failure").put("error", "host-unknown"));
                return;
            }
            if (!packet.optString("password").equals(store.chatAccounts.get(name))) {
                send(new JSONObject().put("op", "failure").put("error", "not-authorized"));
                return;
            }
            user = name;
            address = name + "@" + store.chatDomain + "/" + packet.optString("resource");
            // Only one session per account is kept, so a second login with a different resource
            // still ends the older one with a conflict; an XMPP server instead lets one account
            // hold several sessions that have different resources, and it raises a conflict only
            // for the same full address.
            Session older = sessions.put(name, this);
            if (older != null) {
                older.send(new JSONObject().put("op", "error").put("code", "conflict"));
                older.close();
            }
            send(new JSONObject().put("op", "success"));
        }

        private void route(JSONObject packet) throws JSONException {
            String id = packet.getString("id");
            String to = packet.optString("to");
            // Only the name before '@' picks the target, so the domain and resource in the address
            // are ignored. A message to a user with no session is dropped without an error and
            // still acked. An XMPP server, by contrast, routes by the full address and its domain,
            // and it answers a message to a nonexistent account with an error stanza.
            Session target = sessions.get(userOf(to));
            if (target != null) {
                target.send(new JSONObject().put("op", "message").put("id", id).put("from", address)
                        .put("to", to).put("body", packet.opt("body"))
                        .put("sreqId", sreqPrefix + nextSreqId.incrementAndGet()));
            }
            send(new JSONObject().put("op", "ack").put("id", id));
        }

        synchronized void send(JSONObject packet) {
            try {
                writer.write(packet.toString() + "\n");
                writer.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
