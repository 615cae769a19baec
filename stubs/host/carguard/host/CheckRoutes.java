/* Stand-in app server: the paths of the check area (see AppServer). */
package carguard.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class CheckRoutes {

    /** The server's fault-code table: code, definition, category, description. */
    static final String[][] FAULT_CODES = {
        {"P0101", "空气流量计电路范围/性能故障", "进气系统", "空气流量计信号超出正常范围，可能导致加速无力、油耗升高。"},
        {"P0171", "系统过稀（第1排）", "燃油系统", "混合气过稀，检查进气泄漏、喷油嘴及燃油压力。"},
        {"P0300", "检测到随机/多缸失火", "点火系统", "发动机多个气缸失火，检查火花塞、点火线圈和喷油嘴。"},
        {"P0420", "催化转化器效率低于阈值（第1排）", "排放系统", "三元催化器转化效率下降，尾气排放可能超标。"},
        {"P0562", "系统电压过低", "电源系统", "蓄电池或发电机电压偏低，检查蓄电池和充电系统。"},
    };

    private static final Map<AppServer, CheckRoutes> ALL = new WeakHashMap<AppServer, CheckRoutes>();

    /** Mileage reported per user (book/updatemileage). */
    public final Map<String, Integer> mileage = new ConcurrentHashMap<String, Integer>();
    /** Fault logs submitted per user (user/addcarfault), each the codes of one check. */
    public final Map<String, List<String>> faultLogs = new ConcurrentHashMap<String, List<String>>();

    public static synchronized CheckRoutes of(AppServer server) {
        return ALL.get(server);
    }

    static void register(AppServer server) {
        CheckRoutes check = new CheckRoutes();
        synchronized (CheckRoutes.class) {
            ALL.put(server, check);
        }
        server.route("fault/query", r -> {
            JSONObject body = new JSONObject();
            for (String code : r.p("errorcode").split(",")) {
                if (!code.trim().isEmpty()) {
                    body.put(code, check.define(code.trim()));
                }
            }
            return AppServer.ok(body);
        });
        server.route("user/addcarfault", r -> {
            if (!server.store.users.containsKey(r.p("userid"))) {
                return AppServer.fail("用户不存在");
            }
            check.faultLogs.computeIfAbsent(r.p("userid"), u -> new ArrayList<String>()).add(r.p("errorlog"));
            return AppServer.ok(null);
        });
        server.route("book/updatemileage", r -> {
            if (!server.store.users.containsKey(r.p("userid"))) {
                return AppServer.fail("用户不存在");
            }
            check.mileage.put(r.p("userid"), Integer.valueOf(r.p("currentkm")));
            return AppServer.ok(null);
        });
    }

    private JSONArray define(String code) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] row : FAULT_CODES) {
            if (row[0].equalsIgnoreCase(code)) {
                list.put(new JSONObject().put("errprname", row[1]).put("category", row[2]).put("description", row[3]));
            }
        }
        return list;
    }
}
