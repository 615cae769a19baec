/*
 * Stand-in app server's in-memory data: users, 4S shops, consultants, regions, SMS codes. Seed
 * data is plain data here; each area keeps its own further data in its *Routes class.
 */
package carguard.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    public static class User {
        public String userid, userAccount, mobile, password, name = "", sex = "0", city = "",
                carnumber = "", carframe = "", enginenum = "", model = "", brand = "", cardpwd = "",
                paytime = "", vip = "1", stationId, consultantId;
    }

    public static class Consultant {
        public String id, name, phone, sex, xmppUser, stationId;
    }

    public static class Station {
        public String id, name, cityId, brand, phone;
    }

    public static class Region {
        public String id, name;
    }

    /** Where the chat server listens; handed out in the login reply. */
    public String chatHost = "127.0.0.1";
    public int chatPort;
    public String chatDomain = "carguard";
    /** Chat accounts the chat server accepts: xmpp user name to password. */
    public final Map<String, String> chatAccounts = new ConcurrentHashMap<String, String>();
    public final Map<String, User> users = new ConcurrentHashMap<String, User>();
    public final Map<String, Consultant> consultants = new ConcurrentHashMap<String, Consultant>();
    public final Map<String, Station> stations = new ConcurrentHashMap<String, Station>();
    public final List<Region> regions = new ArrayList<Region>();
    /** The last SMS code sent to each phone, as an SMS gateway would deliver it. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();

    public Store() {
        region("1", "北京");
        region("2", "上海");
        station("101", "北京东方4S店", "1", "大众", "01088886666");
        station("102", "北京华通4S店", "1", "丰田", "01066668888");
        station("201", "上海浦东4S店", "2", "大众", "02155557777");
        consultant("c1", "王顾问", "13911112222", "0", "consultant1", "101");
        consultant("c2", "李顾问", "13933334444", "1", "consultant2", "102");
        consultant("c3", "张顾问", "13955556666", "0", "consultant3", "201");
        User user = new User();
        user.userid = "u1";
        user.userAccount = "13800000001";
        user.mobile = "13800000001";
        user.password = "123456";
        user.name = "测试车主";
        user.city = "北京";
        user.carnumber = "京A12345";
        user.model = "速腾";
        user.brand = "大众";
        user.stationId = "101";
        user.consultantId = "c1";
        addUser(user);
    }

    public void addUser(User user) {
        users.put(user.userid, user);
        chatAccounts.put(user.userid, user.password);
    }

    /** A user by id, account or mobile, as login takes any of them. */
    public User findUser(String key) {
        for (User user : users.values()) {
            if (key.equals(user.userid) || key.equals(user.userAccount) || key.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    private void region(String id, String name) {
        Region region = new Region();
        region.id = id;
        region.name = name;
        regions.add(region);
    }

    private void station(String id, String name, String cityId, String brand, String phone) {
        Station station = new Station();
        station.id = id;
        station.name = name;
        station.cityId = cityId;
        station.brand = brand;
        station.phone = phone;
        stations.put(id, station);
    }

    private void consultant(String id, String name, String phone, String sex, String xmppUser, String stationId) {
        Consultant consultant = new Consultant();
        consultant.id = id;
        consultant.name = name;
        consultant.phone = phone;
        consultant.sex = sex;
        consultant.xmppUser = xmppUser;
        consultant.stationId = stationId;
        consultants.put(id, consultant);
        chatAccounts.put(xmppUser, "pw-" + xmppUser);
    }
}
