/*
 * Stand-in app server: the paths of the service area (see AppServer): one-key bookings, the
 * user's bookings, the repair and maintenance records to evaluate and their scores. Each server's
 * Store has its own bookings and records; the seed user u1 has two records to start with.
 */
package carguard.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ServiceRoutes {

    public static class Booking {
        public String userid, type, createtime, booktime, status = "1";
        public volatile boolean read;
    }

    public static class Record {
        public String id, userid, time, content, money, technician;
        /** 1 repair, 2 maintenance. */
        public int projecttype, qualitystar, servicestar, scored;
    }

    private static final Map<Store, ServiceRoutes> AREAS = new WeakHashMap<Store, ServiceRoutes>();

    public final List<Booking> bookings = new ArrayList<Booking>();
    public final List<Record> records = new ArrayList<Record>();

    /** The service data of one stand-in server. */
    public static synchronized ServiceRoutes of(Store store) {
        return AREAS.computeIfAbsent(store, s -> new ServiceRoutes());
    }

    private ServiceRoutes() {
        record("r1", "u1", 1, "2014-05-06 10:20", "更换刹车片", "680", "刘师傅");
        Record done = record("r2", "u1", 2, "2014-06-12 14:00", "首次保养，更换机油机滤", "420", "陈师傅");
        done.qualitystar = 4;
        done.servicestar = 5;
        done.scored = 1;
    }

    public Record record(String id, String userid, int projecttype, String time, String content, String money, String technician) {
        Record record = new Record();
        record.id = id;
        record.userid = userid;
        record.projecttype = projecttype;
        record.time = time;
        record.content = content;
        record.money = money;
        record.technician = technician;
        records.add(record);
        return record;
    }

    private synchronized Record findRecord(String id) {
        for (Record record : records) {
            if (record.id.equals(id)) {
                return record;
            }
        }
        return null;
    }

    static void register(AppServer server) {
        Store store = server.store;
        ServiceRoutes area = of(store);

        server.route("book/onekeybook", r -> {
            if (store.findUser(r.p("userid")) == null) {
                return AppServer.fail("用户不存在");
            }
            if (!r.p("type").matches("[123]")) {
                return AppServer.fail("预约类型错误");
            }
            Booking booking = new Booking();
            booking.userid = r.p("userid");
            booking.type = r.p("type");
            booking.createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            booking.booktime = booking.createtime;
            synchronized (area) {
                area.bookings.add(booking);
            }
            JSONObject answer = AppServer.ok(null);
            return answer.put("message", "3".equals(booking.type) ? "已通知服务顾问，请保持电话畅通" : "预约已记录");
        });

        server.route("book/mybook", r -> {
            String userid = r.p("userid");
            if (store.findUser(userid) == null) {
                return AppServer.fail("用户不存在");
            }
            JSONObject body = new JSONObject();
            synchronized (area) {
                if ("3".equals(r.p("status"))) {
                    JSONArray repairs = new JSONArray();
                    JSONArray maintains = new JSONArray();
                    for (Record record : area.records) {
                        if (record.userid.equals(userid)) {
                            JSONObject row = new JSONObject().put("recordid", record.id)
                                    .put("time", record.time).put("scored", record.scored);
                            (record.projecttype == 1 ? repairs : maintains).put(row);
                        }
                    }
                    body.put("repairlist", repairs).put("maintainlist", maintains);
                } else {
                    JSONArray mylist = new JSONArray();
                    for (Booking booking : area.bookings) {
                        if (booking.userid.equals(userid) && booking.status.equals(r.p("status"))) {
                            mylist.put(new JSONObject().put("createtime", booking.createtime)
                                    .put("booktime", booking.booktime).put("type", booking.type));
                        }
                    }
                    body.put("mylist", mylist);
                }
            }
            return AppServer.ok(body);
        });

        server.route("book/updatetoreaded", r -> {
            if (store.findUser(r.p("userid")) == null) {
                return AppServer.fail("用户不存在");
            }
            synchronized (area) {
                for (Booking booking : area.bookings) {
                    if (booking.userid.equals(r.p("userid"))) {
                        booking.read = true;
                    }
                }
            }
            return AppServer.ok(null);
        });

        server.route("book/queryrecord", r -> {
            Record record = area.findRecord(r.p("recordid"));
            Store.User user = record == null ? null : store.findUser(record.userid);
            if (user == null) {
                return AppServer.fail("记录不存在");
            }
            JSONObject owner = new JSONObject().put("sex", "1".equals(user.sex) ? 1 : 2).put("name", user.name)
                    .put("brands", user.brand).put("city", user.city).put("number", user.carnumber)
                    .put("frame", user.carframe).put("enginenum", user.enginenum).put("models", user.model)
                    .put("mobile", user.mobile);
            JSONObject project = new JSONObject().put("qualitystar", record.qualitystar)
                    .put("servicestar", record.servicestar).put("content", record.content)
                    .put("money", record.money).put("projecttechnician", record.technician)
                    .put("projecttype", record.projecttype);
            return AppServer.ok(new JSONObject().put("user", owner).put("projectinfo", project));
        });

        server.route("score", r -> {
            Record record = area.findRecord(r.p("recordid"));
            if (record == null || !record.userid.equals(r.p("userid"))) {
                return AppServer.fail("记录不存在");
            }
            synchronized (area) {
                record.qualitystar = Integer.parseInt(r.p("qualityScore"));
                record.servicestar = Integer.parseInt(r.p("serviceScore"));
                record.scored = 1;
            }
            return AppServer.ok(null);
        });
    }
}
