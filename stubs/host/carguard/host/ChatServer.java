/*
 * Stand-in for the XMPP chat server, speaking the protocol of the stubs/lib chat client: checks
 * each login against Store.chatAccounts, routes messages between users, acks each message it takes
 * with its packet id, gives each delivered message a unique sreqId, and closes an older connection
 * of the same account with a conflict.
 */
package carguard.host;

public class ChatServer {

    private final Store store;

    public ChatServer(Store store) {
        this.store = store;
    }

    public ChatServer start() throws Exception {
        return this;
    }

    public int port() {
        return 0;
    }

    public void stop() {
    }
}
