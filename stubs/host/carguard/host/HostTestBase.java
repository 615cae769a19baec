/*
 * Base of the tests and the launcher: starts the app-server and chat-server stand-ins in-process
 * and points Java's proxy settings at the app server, as a device's network would reach the hosts
 * the app names, and trusts the stand-in's certificate for those hosts.
 */
package carguard.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.nortatec.carguard.database.AppProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

public abstract class HostTestBase {

    protected AppServer server;
    protected ChatServer chat;

    @Before
    public void startHosts() throws Exception {
        server = new AppServer().start();
        chat = new ChatServer(server.store).start();
        server.store.chatPort = chat.port();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        System.setProperty("javax.net.ssl.trustStore", AppServer.KEY_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", AppServer.KEY_STORE_PASSWORD);
        emptyDatabase();
    }

    /** The app keeps one database per process (a static DataBase); each test starts with it empty. */
    private static void emptyDatabase() {
        for (Uri uri : new Uri[] { AppProvider.CHAT_URI, AppProvider.PRIVMSG_DETAIL_LIST_URI, AppProvider.FAULT_URI,
                AppProvider.CONSUME_URI, AppProvider.TRAVEL_NOTE_URI }) {
            RuntimeEnvironment.getApplication().getContentResolver().delete(uri, null, null);
        }
    }

    @After
    public void stopHosts() {
        waitForReplies();
        chat.stop();
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        for (AppServer.Request request : server.requests) {
            assertTrue("sent in clear: " + request.host + "/" + request.path, request.secure);
        }
    }

    /**
     * Runs what the main thread has queued (a dialog's button click, say), then waits until every
     * request the app sent has been answered and handled.
     */
    public static void waitForReplies() {
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && "NBRequest".equals(t.getName())));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
