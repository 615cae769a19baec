/*
 * Stand-in app server: the paths of the chat area (see AppServer): the consultant card, and the
 * chat's image upload, whose files are then served at the URL the upload answers.
 */
package carguard.host;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatRoutes {

    private static final AtomicInteger uploads = new AtomicInteger();

    static void register(AppServer server) {
        Store store = server.store;
        server.route("user/profileconsultant", r -> {
            Store.User user = store.users.get(r.p("userid"));
            Store.Consultant consultant = user == null ? null : store.consultants.get(user.consultantId);
            if (consultant == null) {
                return AppServer.fail("没有找到您的服务顾问");
            }
            Store.Station station = store.stations.get(consultant.stationId);
            return AppServer.ok(new JSONObject().put("consultant", new JSONObject()
                    .put("shopname", station == null ? "" : station.name)
                    .put("consultantname", consultant.name)
                    .put("consultantsex", consultant.sex)
                    .put("consultantphone", consultant.phone)));
        });
        server.route("servlet/upload", r -> {
            byte[] image = part(r, "img");
            if (store.users.get(r.p("userid")) == null || image == null || image.length == 0) {
                return AppServer.fail("上传失败");
            }
            String path = "upload/" + uploads.incrementAndGet() + ".jpg";
            server.route(path, get -> image);
            return AppServer.ok(new JSONObject().put("fileUrl", "https://" + r.host + "/" + path));
        });
    }

    /** The content of one multipart/form-data part, or null. */
    private static byte[] part(AppServer.Request r, String name) {
        if (r.contentType == null || !r.contentType.contains("boundary=")) {
            return null;
        }
        byte[] delimiter = ("--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9).trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] header = ("name=\"" + name + "\"").getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int at = indexOf(r.body, delimiter, 0); at >= 0; ) {
            int next = indexOf(r.body, delimiter, at + delimiter.length);
            int start = indexOf(r.body, blank, at);
            if (next < 0 || start < 0 || start > next) {
                return null;
            }
            int named = indexOf(r.body, header, at);
            if (named >= 0 && named < start) {
                // The part's data ends before the CRLF that precedes the next delimiter.
                return Arrays.copyOfRange(r.body, start + blank.length, next - 2);
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] sought, int from) {
        outer:
        for (int i = from; i <= data.length - sought.length; i++) {
            for (int j = 0; j < sought.length; j++) {
                if (data[i + j] != sought[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
