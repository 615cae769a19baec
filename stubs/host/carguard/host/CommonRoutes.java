/*
 * Stand-in app server: the paths of the common area (see AppServer). It stands in for the app
 * server's weather and city list and for the traffic-violation API (/wz/citys, /wz/hpzl,
 * /wz/query), each answered from the plain data below.
 */
package carguard.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommonRoutes {

    /** Provinces and their cities for area/getcity: {id, name, city id, city name, ...}. */
    static final String[][] AREAS = {
            {"1", "北京", "101", "北京"},
            {"2", "上海", "201", "上海"},
            {"3", "河北", "301", "石家庄", "302", "保定"},
            {"4", "广东", "401", "广州", "402", "深圳"},
            {"5", "浙江", "501", "杭州", "502", "宁波"},
    };

    /** Weather per city: name, description, temperature. */
    static final String[][] WEATHER = {
            {"北京", "晴", "-3℃~8℃"}, {"上海", "多云", "6℃~12℃"}, {"石家庄", "阴", "-1℃~9℃"},
            {"保定", "雾", "-2℃~7℃"}, {"广州", "小雨", "15℃~20℃"}, {"深圳", "阵雨", "17℃~22℃"},
            {"杭州", "多云转晴", "5℃~13℃"}, {"宁波", "中雨", "7℃~11℃"},
    };

    /** Beijing's plate tail-number restriction, Sunday first (Calendar.DAY_OF_WEEK - 1). */
    static final String[] RESTRICT = {"不限行", "1和6", "2和7", "3和8", "4和9", "5和0", "不限行"};

    /**
     * Violation-API cities by province code: province, then per city: name, code, engine,
     * engineno, classa, classno, regist, registno (1 = required; N = the last N characters).
     */
    static final String[][] CITYS = {
            {"BJ", "北京", "北京", "BJ", "1", "0", "0", "0", "0", "0"},
            {"GD", "广东", "广州", "GD_GZ", "0", "0", "1", "6", "0", "0",
                    "深圳", "GD_SZ", "1", "6", "1", "6", "0", "0"},
            {"ZJ", "浙江", "杭州", "ZJ_HZ", "1", "4", "0", "0", "0", "0"},
    };

    static final String[][] PLATE_TYPES = {{"01", "大型汽车"}, {"02", "小型汽车"}, {"15", "挂车"}, {"16", "教练汽车"}};

    /** Violation records: plate, city code, date, place, act, code, points, fine, handled. */
    static final String[][] VIOLATIONS = {
            {"京A12345", "BJ", "2026-10-03 08:15:00", "北京市朝阳区建国路", "违反禁令标志指示", "1344", "3", "200", "1"},
            {"京A12345", "BJ", "2026-11-20 18:40:00", "北京市海淀区中关村大街", "机动车违反规定停放", "1039", "0", "200", "0"},
            {"京A12345", "BJ", "2026-09-11 09:05:00", "北京市东城区东直门", "不按导向车道行驶", "1208", "2", "100", "0"},
            {"粤B66666", "GD_SZ", "2026-12-01 21:30:00", "深圳市南山区深南大道", "超速行驶未达20%", "1303", "3", "200", "0"},
    };

    static void register(AppServer server) {
        server.route("weather", r -> weather(r.p("city")));
        server.route("area/getcity", r -> area(r.p("cityId")));
        server.route("wz/citys", r -> citys(r.p("key")));
        server.route("wz/hpzl", r -> plateTypes(r.p("key")));
        server.route("wz/query", CommonRoutes::query);
    }

    static JSONObject weather(String city) throws Exception {
        for (String[] w : WEATHER) {
            if (w[0].equals(city)) {
                Calendar today = Calendar.getInstance();
                JSONObject body = new JSONObject()
                        .put("city", city)
                        .put("weather1", w[1])
                        .put("temp1", w[2])
                        .put("carWash", w[1].contains("雨") ? "不宜" : "适宜")
                        .put("restricttoday", "北京".equals(city) ? RESTRICT[today.get(Calendar.DAY_OF_WEEK) - 1] : "")
                        .put("time", today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月"
                                + today.get(Calendar.DAY_OF_MONTH) + "日");
                return AppServer.ok(body);
            }
        }
        return AppServer.fail("暂无该城市的天气");
    }

    static JSONObject area(String parentId) throws Exception {
        JSONArray area = new JSONArray();
        for (String[] a : AREAS) {
            if ("0".equals(parentId)) {
                area.put(place(a[0], a[1], 1, "0"));
            } else if (a[0].equals(parentId)) {
                for (int i = 2; i < a.length; i += 2) {
                    area.put(place(a[i], a[i + 1], 2, a[0]));
                }
            }
        }
        if (!"0".equals(parentId) && area.length() == 0) {
            return AppServer.fail("没有该地区");
        }
        return AppServer.ok(new JSONObject().put("area", area));
    }

    private static JSONObject place(String id, String name, int type, String parentId) throws Exception {
        return new JSONObject().put("id", Integer.parseInt(id)).put("name", name).put("type", type)
                .put("parentId", Integer.parseInt(parentId)).put("status", 1);
    }

    /** The violation API's refusal: a result code and a reason, no result. */
    private static JSONObject refuse(String code, String reason) throws Exception {
        return new JSONObject().put("resultcode", code).put("reason", reason).put("result", JSONObject.NULL);
    }

    private static JSONObject answer(Object result) throws Exception {
        return new JSONObject().put("resultcode", "200").put("reason", "查询成功").put("result", result);
    }

    static JSONObject citys(String key) throws Exception {
        if (key.isEmpty()) {
            return refuse("101", "错误的请求KEY");
        }
        JSONObject result = new JSONObject();
        for (String[] p : CITYS) {
            JSONArray citys = new JSONArray();
            for (Map<String, String> c : cities(p).values()) {
                citys.put(new JSONObject(c));
            }
            result.put(p[0], new JSONObject().put("province", p[1]).put("citys", citys));
        }
        return answer(result);
    }

    /** A province row's cities by code, each with the API's field names. */
    private static Map<String, Map<String, String>> cities(String[] p) {
        Map<String, Map<String, String>> out = new LinkedHashMap<String, Map<String, String>>();
        String[] names = {"city_name", "city_code", "engine", "engineno", "classa", "classno", "regist", "registno"};
        for (int i = 2; i < p.length; i += names.length) {
            Map<String, String> city = new LinkedHashMap<String, String>();
            for (int j = 0; j < names.length; j++) {
                city.put(names[j], p[i + j]);
            }
            out.put(city.get("city_code"), city);
        }
        return out;
    }

    static JSONObject plateTypes(String key) throws Exception {
        if (key.isEmpty()) {
            return refuse("101", "错误的请求KEY");
        }
        JSONArray result = new JSONArray();
        for (String[] t : PLATE_TYPES) {
            result.put(new JSONObject().put("id", t[0]).put("car", t[1]));
        }
        return answer(result);
    }

    static JSONObject query(AppServer.Request r) throws Exception {
        if (r.p("key").isEmpty()) {
            return refuse("101", "错误的请求KEY");
        }
        Map<String, String> city = null;
        for (String[] p : CITYS) {
            city = city != null ? city : cities(p).get(r.p("city"));
        }
        if (city == null) {
            return refuse("202", "城市代码错误：" + r.p("city"));
        }
        String plate = r.p("hphm");
        if (plate.isEmpty()) {
            return refuse("203", "车牌号不能为空");
        }
        if ("1".equals(city.get("engine")) && r.p("engineno").isEmpty()) {
            return refuse("204", city.get("city_name") + "查询需要发动机号");
        }
        if ("1".equals(city.get("classa")) && r.p("classno").isEmpty()) {
            return refuse("205", city.get("city_name") + "查询需要车架号");
        }
        if ("1".equals(city.get("regist")) && r.p("registno").isEmpty()) {
            return refuse("206", city.get("city_name") + "查询需要登记证书号");
        }
        JSONArray lists = new JSONArray();
        for (String[] v : VIOLATIONS) {
            if (v[0].equals(plate) && v[1].equals(r.p("city"))) {
                lists.put(new JSONObject().put("date", v[2]).put("area", v[3]).put("act", v[4]).put("code", v[5])
                        .put("fen", v[6]).put("money", v[7]).put("handled", v[8]));
            }
        }
        return answer(new JSONObject().put("province", r.p("city").split("_")[0]).put("city", r.p("city"))
                .put("hphm", plate).put("hpzl", r.p("hpzl")).put("lists", lists));
    }
}
