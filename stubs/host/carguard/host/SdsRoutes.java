/* Stand-in app server: the paths of the sds area (see AppServer). */
package carguard.host;

public class SdsRoutes {

    static void register(AppServer server) {
    }
}
