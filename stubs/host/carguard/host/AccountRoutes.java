/*
 * Stand-in app server: the paths of the account area (see AppServer): version check, login,
 * registration with SMS codes, regions and 4S shops, profile and its changes, password change,
 * shop transfer and feedback. Each reply is computed from the Store and the request.
 */
package carguard.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountRoutes {

    /** The latest app version the server offers, with its download page; a test may raise it. */
    public static String latestVersion;
    public static String updateUrl;
    /** Feedback received: {userid, content}. */
    public static final List<String[]> feedback = new CopyOnWriteArrayList<String[]>();
    /** Phones whose SMS code was checked by validaPhoneInfo, the step before registerUser. */
    private static final Set<String> verifiedPhones = ConcurrentHashMap.newKeySet();
    private static final Random random = new Random();

    static void register(AppServer server) {
        Store store = server.store;
        latestVersion = "1.0";
        updateUrl = "http://download.carguard.example/carguard.apk";
        feedback.clear();
        verifiedPhones.clear();

        server.route("version/update", r -> AppServer.ok(new JSONObject()
                .put("flag", compareVersions(r.p("version"), latestVersion) >= 0 ? 1 : 0)
                .put("ver", latestVersion).put("url", updateUrl)));

        server.route("user/login", r -> {
            Store.User user = store.findUser(r.p("userid"));
            if (user == null) {
                return AppServer.fail("用户不存在");
            }
            if (!md5(user.password).equalsIgnoreCase(r.p("password"))) {
                return AppServer.fail("密码错误");
            }
            return AppServer.ok(loginBody(store, user));
        });

        server.route("user/createSmsCode", r -> {
            String phone = r.p("phoneNumber");
            String code = String.format("%06d", random.nextInt(1000000));
            store.smsCodes.put(phone, code);
            System.out.println("[SMS] to " + phone + ": 您的验证码是 " + code);
            return AppServer.ok(new JSONObject());
        });

        server.route("user/validaPhoneInfo", r -> {
            String phone = r.p("phoneNum");
            if (!r.p("smsCode").equals(store.smsCodes.get(phone))) {
                return AppServer.fail("验证码错误");
            }
            if (store.findUser(phone) != null) {
                return AppServer.fail("该手机号已注册");
            }
            verifiedPhones.add(phone);
            return AppServer.ok(new JSONObject());
        });

        server.route("user/registerUser", r -> {
            String phone = r.p("phoneNumber");
            Store.Station station = store.stations.get(r.p("carStation"));
            if (!verifiedPhones.contains(phone) || store.findUser(phone) != null) {
                return AppServer.fail("手机号未通过验证");
            }
            if (station == null) {
                return AppServer.fail("请选择4S店");
            }
            Store.User user = new Store.User();
            user.userid = "u" + (store.users.size() + 1);
            user.userAccount = phone;
            user.mobile = phone;
            user.password = r.p("userPassword");
            user.brand = r.p("carType");
            user.city = regionName(store, station.cityId);
            moveTo(store, user, station);
            store.addUser(user);
            verifiedPhones.remove(phone);
            return AppServer.ok(loginBody(store, user));
        });

        server.route("user/getRegionList", r -> {
            JSONArray regions = new JSONArray();
            for (Store.Region region : store.regions) {
                regions.put(new JSONObject().put("id", region.id).put("name", region.name));
            }
            return AppServer.ok(new JSONObject().put("region", regions));
        });

        server.route("user/getStationList", r -> {
            String city = r.p("cityId");
            String brand = r.p("brandName");
            JSONArray stations = new JSONArray();
            for (Store.Station station : new TreeMap<String, Store.Station>(store.stations).values()) {
                if ((city.isEmpty() || city.equals(station.cityId)) && brand.contains(station.brand)) {
                    stations.put(new JSONObject().put("id", station.id).put("name", station.name));
                }
            }
            return AppServer.ok(new JSONObject().put("station", stations));
        });

        server.route("user/viladateCardPwd", r -> {
            Store.User user = store.users.get(r.p("userid"));
            return user != null && "1".equals(user.vip) ? AppServer.ok(null) : AppServer.fail("会员卡未激活");
        });

        server.route("user/transferStation", r -> {
            Store.User user = store.users.get(r.p("userid"));
            Store.Station station = store.stations.get(r.p("carStation"));
            if (user == null || station == null) {
                return AppServer.fail("转店失败");
            }
            Store.Consultant consultant = moveTo(store, user, station);
            return AppServer.ok(new JSONObject().put("consultant_id", consultant.id)
                    .put("consultantname", consultant.name).put("consultantphone", consultant.phone)
                    .put("consultantsex", consultant.sex).put("stationName", station.name)
                    .put("consultantxmppuser", consultant.xmppUser).put("stationPhone", station.phone));
        });

        server.route("user/profile", r -> {
            Store.User user = store.users.get(r.p("userid"));
            if (user == null) {
                return AppServer.fail("用户不存在");
            }
            return AppServer.ok(new JSONObject().put("name", user.name).put("sex", user.sex)
                    .put("mobile", user.mobile).put("city", user.city).put("carnumber", user.carnumber)
                    .put("carframe", user.carframe).put("enginenum", user.enginenum)
                    .put("model", user.model).put("brand", user.brand));
        });

        server.route("user/modify", r -> {
            Store.User user = store.users.get(r.p("userid"));
            if (user == null) {
                return AppServer.fail("用户不存在");
            }
            Map<String, String> p = r.params;
            String mobile = p.get("mobile");
            if (mobile != null && !mobile.equals(user.mobile)
                    && !r.p("smsCode").equals(store.smsCodes.get(mobile))) {
                return AppServer.fail("验证码错误");
            }
            if (mobile != null) {
                user.mobile = mobile;
            }
            if (p.containsKey("name")) {
                user.name = p.get("name");
            }
            if (p.containsKey("sex")) {
                user.sex = p.get("sex");
            }
            if (p.containsKey("city")) {
                user.city = p.get("city");
            }
            return AppServer.ok(null);
        });

        server.route("user/modifypassword", r -> {
            Store.User user = store.users.get(r.p("userid"));
            if (user == null || !md5(user.password).equalsIgnoreCase(r.p("oldpassword"))) {
                return AppServer.fail("原密码错误");
            }
            user.password = r.p("neworiginalpassword");
            return AppServer.ok(null);
        });

        server.route("feedback", r -> {
            if (store.users.get(r.p("userid")) == null || r.p("content").trim().isEmpty()) {
                return AppServer.fail("反馈内容不能为空");
            }
            feedback.add(new String[] {r.p("userid"), r.p("content")});
            return AppServer.ok(null);
        });
    }

    /** The reply of login and registration: the user, the consultant and the chat account. */
    private static JSONObject loginBody(Store store, Store.User user) throws Exception {
        Store.Consultant consultant = store.consultants.get(user.consultantId);
        Store.Station station = store.stations.get(user.stationId);
        JSONObject body = new JSONObject().put("userid", user.userid).put("userAccount", user.userAccount)
                .put("mobile", user.mobile).put("name", user.name).put("sex", user.sex)
                .put("brand", user.brand).put("model", user.model).put("carnumber", user.carnumber)
                .put("enginenum", user.enginenum).put("cardpwd", user.cardpwd).put("paytime", user.paytime)
                .put("maintendate", "").put("maintenkm", "").put("vip", user.vip);
        if (consultant != null) {
            body.put("consultant", new JSONObject().put("consultantid", consultant.id)
                    .put("consultantname", consultant.name).put("consultantphone", consultant.phone)
                    .put("consultantsex", consultant.sex).put("shopname", station.name)
                    .put("consultantxmppuser", consultant.xmppUser).put("stationphone", station.phone));
        }
        body.put("xmpp", new JSONObject().put("xmpp_server_host", store.chatHost)
                .put("xmpp_c2s_port", String.valueOf(store.chatPort)).put("xmpp_domain", store.chatDomain)
                .put("xmpp_userid", user.userid).put("xmpp_password", store.chatAccounts.get(user.userid)));
        return body;
    }

    /** Puts the user under the shop and the shop's consultant, and returns that consultant. */
    private static Store.Consultant moveTo(Store store, Store.User user, Store.Station station) {
        Store.Consultant found = null;
        for (Store.Consultant consultant : new TreeMap<String, Store.Consultant>(store.consultants).values()) {
            if (found == null && station.id.equals(consultant.stationId)) {
                found = consultant;
            }
        }
        user.stationId = station.id;
        user.consultantId = found.id;
        return found;
    }

    private static String regionName(Store store, String id) {
        for (Store.Region region : store.regions) {
            if (region.id.equals(id)) {
                return region.name;
            }
        }
        return "";
    }

    /** Compares dotted version numbers part by part: "1.10" is newer than "1.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = part(x, i) - part(y, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
