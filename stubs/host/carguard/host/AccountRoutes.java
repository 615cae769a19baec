/* Stand-in app server: the paths of the account area (see AppServer). */
package carguard.host;

public class AccountRoutes {

    static void register(AppServer server) {
    }
}
