/*
 * Stand-in app server: the paths of the sds area (see AppServer). Stands in for the SDS collector
 * (both of the hosts the code names): it keeps every crash or exception report posted to
 * sds-api/report/ and answers sds-api/application/ with the versions registered for an app.
 */
package carguard.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SdsRoutes {

    /** Every report posted, with all its fields, in the order received. */
    public static final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();
    /** How many times the application info was asked for. */
    public static final AtomicInteger applicationRequests = new AtomicInteger();
    /** Versions per appIdText, as the collector's "version" entries. */
    private static final Map<String, JSONArray> versions = new ConcurrentHashMap<String, JSONArray>();

    static void register(AppServer server) {
        reports.clear();
        applicationRequests.set(0);
        versions.clear();
        server.route("sds-api/report/", r -> {
            reports.add(new HashMap<String, String>(r.params));
            return new JSONObject().put("result", "OK");
        });
        server.route("sds-api/application/", r -> {
            applicationRequests.incrementAndGet();
            JSONArray list = versions.get(r.p("appIdText"));
            JSONObject results = new JSONObject().put("results_returned", list == null ? 0 : 1);
            if (list != null) {
                results.put("application", new JSONObject().put("version", list).put("notification", new JSONArray()));
            }
            return new JSONObject().put("results", results);
        });
    }

    /** Registers a version of an app: versionupCd "1" normal, "2" forced, "9" stop of service. */
    public static void registerVersion(String appIdText, String version, String versionupCd, String message)
            throws Exception {
        versions.computeIfAbsent(appIdText, k -> new JSONArray()).put(new JSONObject()
                .put("app_version", version).put("versionup_cd", versionupCd).put("versionup_message", message));
    }
}
