/* Stand-in app server: the paths of the common area (see AppServer). */
package carguard.host;

public class CommonRoutes {

    static void register(AppServer server) {
    }
}
