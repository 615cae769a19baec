/* Stand-in app server: the paths of the check area (see AppServer). */
package carguard.host;

public class CheckRoutes {

    static void register(AppServer server) {
    }
}
