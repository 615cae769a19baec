/* Stand-in app server: the paths of the core area (see AppServer). */
package carguard.host;

import org.json.JSONObject;

public class CoreRoutes {

    static void register(AppServer server) {
        // The request round trip: echoes the query parameters as the body; "fail" asks for a refusal.
        server.route("core/echo", r -> r.params.containsKey("fail") ? AppServer.fail(r.p("fail"))
                : AppServer.ok(new JSONObject(r.params)));
        // A reply that is not JSON, as an overloaded server's error page.
        server.route("core/garbled", r -> "<html>503</html>");
    }
}
