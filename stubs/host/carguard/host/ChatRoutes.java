/* Stand-in app server: the paths of the chat area (see AppServer). */
package carguard.host;

public class ChatRoutes {

    static void register(AppServer server) {
    }
}
