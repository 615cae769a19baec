/* Stand-in app server: the paths of the service area (see AppServer). */
package carguard.host;

public class ServiceRoutes {

    static void register(AppServer server) {
    }
}
