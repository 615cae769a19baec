/* Stand-in app server: the paths of the core area (see AppServer). */
package carguard.host;

public class CoreRoutes {

    static void register(AppServer server) {
    }
}
