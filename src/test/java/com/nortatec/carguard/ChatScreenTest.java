/*
 * Exercises the consultant chat end to end under Robolectric, against the HTTP routes and chat
 * accounts of HostTestBase's server and a ChatPeer logged in as consultant1. logIn fills the
 * static chat settings and logs XmppManager in before each test, and logOut closes the peer and
 * stops the manager after it. Each test builds PrivMsgDetailActivity through open(), drives it
 * with the click, type, longPress and pullDown helpers, and checks both the rows its adapter
 * builds and the JSON bodies the peer receives. Photo, map and card screens are built from the
 * intents the chat starts, and stored() reads back what the chat database kept.
 */
package com.nortatec.carguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.nortatec.cargard.R;
import com.nortatec.carguard.activity.ConsultantInforActivity;
import com.nortatec.carguard.activity.MapLocationActivity;
import com.nortatec.carguard.activity.PhotoViewActivity;
import com.nortatec.carguard.activity.PrivMsgDetailActivity;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.database.PrivMsgDetailItem;
import com.nortatec.carguard.database.PrivmsgDetailTable;
import com.nortatec.carguard.sysconstants.FileStorage;
import com.nortatec.carguard.sysconstants.SysConstants;
import com.nortatec.carguard.tool.SharedPreferencesHelper;
import com.nortatec.carguard.view.PullRefreshListView;
import com.nortatec.carguard.xmpp.XmppManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import carguard.host.ChatPeer;
import carguard.host.HostTestBase;

/** The chat with the service consultant: its screen, the photo viewer, the map and the card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatScreenTest.DeviceGeocoder.class)
public class ChatScreenTest extends HostTestBase {

    /** The device's geocoder: the address of the device's position (see sendMyLocation). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Returned for every lookup, whatever the coordinates or maxResults; being static it
         * outlives a single test, so a test that needs a particular address sets it before the map
         * screen asks.
         */
        static List<Address> addresses = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /**
     * The Robolectric application, fetched again before each test and handed to XmppManager and
     * the chat table.
     */
    private Context app;
    /**
     * The other end of the conversation: send() delivers a message body to u1, and next() returns
     * the next message the screen sent, which the tests parse as JSON.
     */
    private ChatPeer consultant;

    /**
     * The static settings are assigned before login() is called, and the peer is created only
     * after u1 is logged in, so every test starts with both sides connected.
     */
    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // What a login leaves behind: the chat settings from its reply, the user and the consultant.
        SysConstants.XMPP_HOST = server.store.chatHost;
        // Host, port and domain come from the server's store, the same store ChatPeer is built on,
        // so both sides reach the same accounts.
        SysConstants.XMPP_PORT = server.store.chatPort;
        SysConstants.DOMAIN = server.store.chatDomain;
        SysConstants.XMPP_USER_NAME = "u1";
        // The password is the one the store holds for u1; this key must match XMPP_USER_NAME
        // above.
        SysConstants.XMPP_USER_PASSWORD = server.store.chatAccounts.get("u1");
        SysConstants.XMPP_DISTANT_NAME = "consultant1";
        AppApplication.getIformation().setUserId("u1");
        AppApplication.getConsultant().setConsultantname("王顾问");
        SharedPreferencesHelper.putString("userid", "u1");
        XmppManager.getInstance(app).login();
        consultant = new ChatPeer(server.store, "consultant1");
    }

    /**
     * Closes the peer, then stops the manager; resendAndDelete stops the manager on its own
     * mid-test, and this call runs either way.
     */
    @After
    public void logOut() {
        consultant.close();
        XmppManager.getInstance(app).stopXmppManager();
    }

    @Test
    public void sendText() throws Exception {
        // Checks the header name, that an empty field sends nothing, that a typed message shows at
        // once with its spinner, reaches the peer as a type 0 body and turns SENT, and that a
        // newly opened screen reloads it from the database.
        ActivityController<PrivMsgDetailActivity> chat = open();
        assertEquals("王顾问", ((TextView) chat.get().findViewById(R.id.tv_name)).getText().toString());
        // Nothing is typed yet, so the click must add no row.
        click(chat.get(), R.id.btn_send); // nothing typed: nothing sent
        assertEquals(0, count(chat.get()));

        type(chat.get(), "你好，我的车该保养了");
        // Row 0 is read right after the click, before the peer has taken the message, so its
        // spinner is still visible.
        View row = row(chat.get(), 0);
        assertEquals("你好，我的车该保养了", text(row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.pb_sending).getVisibility());

        JSONObject body = new JSONObject(consultant.next().getBody());
        assertEquals(0, body.getInt("type"));
        assertEquals("u1", body.getString("from_userid"));
        assertEquals("你好，我的车该保养了", body.getString("content"));
        // The status turns SENT only once the send completes, so it is polled rather than
        // asserted.
        waitFor(() -> status(chat.get(), 0) == SENT);

        // Destroying the first screen before opening a second shows the row comes from storage,
        // not from the old adapter: one message, still SENT.
        chat.pause().stop().destroy();
        PrivMsgDetailActivity again = open().get();
        assertEquals(1, count(again));
        assertEquals(SENT, status(again, 0));
    }

    @Test
    public void receiveInOpenChat() throws Exception {
        // The full-size image the type 3 message points to; the viewer fetches it only when the
        // row is tapped.
        server.route("upload/c.jpg", r -> jpeg(Color.BLUE));
        PrivMsgDetailActivity chat = open().get();
        consultant.send("u1", from("consultant1", 0).put("content", "您好，请问有什么可以帮您？").toString());
        // A type 3 message carries its thumbnail inline as base64 in content and the full image's
        // address in sendFileUrl.
        consultant.send("u1", from("consultant1", 3).put("content", base64Thumbnail())
                .put("sendFileUrl", "https://api.service.example/upload/c.jpg").toString());
        // A type 16 message carries a point and its address text; its row shows the address.
        consultant.send("u1", from("consultant1", 16).put("latitude", 39.9).put("longitude", 116.4)
                .put("address_info", "北京市东城区").toString());
        // The three arrive over the connection, so the test waits for them to reach the list.
        waitFor(() -> count(chat) == 3);
        assertEquals("您好，请问有什么可以帮您？", text(row(chat, 0)));
        ImageView thumbnail = row(chat, 1).findViewById(R.id.Iv_sendImage);
        // A positive width means the inline base64 was decoded into a bitmap for the row.
        assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() > 0);
        assertEquals("北京市东城区", text(row(chat, 2)));

        // The image opens large, loaded from its URL.
        row(chat, 1).findViewById(R.id.ll_msg).performClick();
        // The tap starts PhotoViewActivity; startNext builds it from that intent, and the wait
        // ends once the downloaded image is set.
        PhotoViewActivity photo = startNext(chat, PhotoViewActivity.class);
        waitFor(() -> ((ImageView) photo.findViewById(R.id.photo)).getDrawable() != null);

        // The location opens the map on its point.
        row(chat, 2).findViewById(R.id.ll_msg).performClick();
        MapLocationActivity map = startNext(chat, MapLocationActivity.class);
        MapView mapView = map.findViewById(R.id.bmapsView);
        // The map keeps coordinates in millionths of a degree: 39.9 × 1,000,000 = 39900000, and
        // 116.4 gives 116400000.
        assertEquals(39900000, mapView.getMapCenter().getLatitudeE6());
        assertEquals(116400000, mapView.getMapCenter().getLongitudeE6());
        // Opened from a received location, the map hides its save button and only shows the point.
        assertEquals(View.GONE, map.findViewById(R.id.Bt_title_save).getVisibility());
    }

    @Test
    public void receiveWhileClosedThenPullForOlder() throws Exception {
        // Twenty-five texts with timestamps 1000 to 25000 ms, so their order follows their
        // numbers.
        for (int i = 1; i <= 25; i++) {
            consultant.send("u1", from("consultant1", 0).put("content", "消息" + i).put("timestamp", 1000L * i).toString());
        }
        // A cancelled booking and a type no screen knows are stored too; the chat shows them as text.
        consultant.send("u1", from("consultant1", 13).put("content", "预约已取消").put("timestamp", 26000L).toString());
        // Timestamps 26000 and 27000 place the cancelled booking and the unknown type after all 25
        // texts, making them the newest two.
        consultant.send("u1", from("consultant1", 20).put("content", "新类型").put("timestamp", 27000L).toString());
        // 25 texts plus 2 gives 27; waiting on the database shows all of them arrived while no
        // chat screen was open.
        waitFor(() -> stored().size() == 27);

        PrivMsgDetailActivity chat = open().get();
        // The screen opens on the newest ten: 消息18 to 消息25 (eight rows) plus the two later
        // messages, so row 0 is 消息18 and row 9 is the unknown type.
        assertEquals(10, count(chat));
        assertEquals("消息18", text(row(chat, 0)));
        assertEquals("新类型", text(row(chat, 9)));

        // Each pull adds up to ten older messages at the top: first 消息8 to 消息17 for 20 rows, then
        // the remaining seven, 消息1 to 消息7, for 27.
        pullDown(chat);
        assertEquals(20, count(chat));
        assertEquals("消息8", text(row(chat, 0)));
        pullDown(chat);
        assertEquals(27, count(chat));
        assertEquals("消息1", text(row(chat, 0)));
        ((PullRefreshListView) list(chat)).setMoreBtnVisibility(View.GONE); // the list has no more-button
    }

    @Test
    public void groupImageLoadsInItsPlace() throws Exception {
        // The sender manychat10000 is stored alongside the consultant, and its type 9 message is
        // an image fetched from its sendFileUrl.
        server.route("upload/g.jpg", r -> jpeg(Color.GREEN));
        consultant.send("u1", from("manychat10000", 0).put("content", "大家好").put("timestamp", 1000L).toString());
        consultant.send("u1", from("manychat10000", 9).put("sendFileUrl", "https://api.service.example/upload/g.jpg")
                .put("timestamp", 2000L).toString());
        consultant.send("u1", from("consultant1", 0).put("content", "收到").put("timestamp", 3000L).toString());
        // All three are stored before the screen opens, so the list is built from the database in
        // one go.
        waitFor(() -> stored().size() == 3);

        PrivMsgDetailActivity chat = open().get();
        row(chat, 1); // bound again, as scrolling does
        // Each poll calls row() again, so the adapter rebinds row 1 until the loaded image shows
        // in it; rows 0 and 2 are then checked to keep their texts.
        waitFor(() -> row(chat, 1).findViewById(R.id.Iv_sendImage).getVisibility() == View.VISIBLE);
        assertEquals(3, count(chat));
        assertEquals("大家好", text(row(chat, 0)));
        assertEquals("收到", text(row(chat, 2)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoNotKeptWhenItsDownloadFails() throws Exception {
        // The whole image; the socket below sends only the first half of these bytes.
        byte[] image = jpeg(Color.GREEN);
        // Port 0 takes any free port, the backlog of 1 covers the single request the viewer makes,
        // and the loopback address accepts only local connections.
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> { // the connection drops halfway through the image
                try (Socket s = host.accept()) {
                    // One read takes the request; its content is not checked.
                    s.getInputStream().read(new byte[8192]);
                    // The chunk header announces the whole image in hex, e.g. 1200 bytes as 4b0,
                    // but only half follows before the socket closes, so the reader sees the
                    // stream end inside the chunk.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + Integer.toHexString(image.length) + "\r\n").getBytes());
                    s.getOutputStream().write(image, 0, image.length / 2);
                } catch (IOException e) {
                    // Thrown on the server thread, this ends that thread only; the outcome rests
                    // on the viewer's assertions.
                    throw new UncheckedIOException(e);
                }
            }).start();
            // The photo must fail, and no cut.jpg may be left in the picture cache.
            assertLoadFailed(viewPhoto("http://127.0.0.1:" + host.getLocalPort() + "/cut.jpg"), "cut.jpg");
        }
        // Not on the server yet; once it is, the next opening fetches it.
        assertLoadFailed(viewPhoto("https://api.service.example/upload/late.jpg"), "late.jpg");
        // Routing late.jpg only after the failed attempt shows that the failure left nothing
        // behind that blocks a later download.
        server.route("upload/late.jpg", r -> image);
        assertNotNull(((ImageView) viewPhoto("https://api.service.example/upload/late.jpg").findViewById(R.id.photo))
                .getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendPhoto() throws Exception {
        // The picked image: a red JPEG in the app cache, returned to the screen as a file URI.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg(Color.RED));
        }
        ActivityController<PrivMsgDetailActivity> controller = open();
        PrivMsgDetailActivity chat = controller.get();
        // The image button opens a chooser dialog; its albums entry starts the gallery for a
        // result.
        click(chat, R.id.Iv_sendimage);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Ll_select_albums).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // receiveResult matches the gallery intent to its request and hands back the file as the
        // user's choice.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        waitFor(() -> count(chat) == 1);
        JSONObject body = new JSONObject(consultant.next().getBody());
        // Type 3, like a received image; content holds the thumbnail, so it must not be empty.
        assertEquals(3, body.getInt("type"));
        String url = body.getString("sendFileUrl");
        assertTrue(url, url.startsWith("https://api.service.example/upload/"));
        assertTrue(body.getString("content").length() > 0);
        waitFor(() -> status(chat, 0) == SENT);
        // The stand-in serves the very file the screen compressed and stored.
        try (InputStream in = new URL(url).openStream()) {
            // The uploaded bytes equal the file the stored message points to, which is the
            // screen's compressed copy rather than picked.jpg.
            assertArrayEquals(Files.readAllBytes(new File(stored().get(0).getFileUrl()).toPath()), in.readAllBytes());
        }

        row(chat, 0).findViewById(R.id.ll_msg).performClick();
        PhotoViewActivity photo = startNext(chat, PhotoViewActivity.class);
        // Tapping the sent photo opens the viewer with a decoded bitmap.
        assertTrue(((ImageView) photo.findViewById(R.id.photo)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void sendMyLocation() throws Exception {
        // Robolectric's LocationManager shadow reports GPS enabled and a fixed last known
        // position, and DeviceGeocoder gives that position its address.
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9139);
        here.setLongitude(116.4109);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区王府井大街1号");
        DeviceGeocoder.addresses = Arrays.asList(address);

        PrivMsgDetailActivity chat = open().get();
        // confirmSendLocation returns the request intent; the map is built from it, and its result
        // is handed back under that same intent.
        Intent pick = confirmSendLocation(chat);
        MapLocationActivity map = Robolectric.buildActivity(MapLocationActivity.class, pick).setup().get();
        // Save is pressed only once the map has enabled it; the map then finishes with RESULT_OK,
        // and its result intent goes back to the chat.
        waitFor(() -> map.findViewById(R.id.Bt_title_save).isEnabled());
        click(map, R.id.Bt_title_save);
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());

        JSONObject body = new JSONObject(consultant.next().getBody());
        // On the wire a location is type 16, but the stored row has type 15; coordinate[0] is
        // latitude and coordinate[1] longitude, matching the body within 1e-9.
        assertEquals(16, body.getInt("type"));
        assertEquals("北京市东城区王府井大街1号", body.getString("address_info"));
        assertEquals(39.9139, body.getDouble("latitude"), 1e-9);
        assertEquals("北京市东城区王府井大街1号", text(row(chat, 0)));
        PrivMsgDetailItem stored = stored().get(0);
        assertEquals(15, stored.getType());
        assertEquals(body.getDouble("latitude"), stored.getCoordinate()[0], 1e-9);
        assertEquals(body.getDouble("longitude"), stored.getCoordinate()[1], 1e-9);

        row(chat, 0).findViewById(R.id.ll_msg).performClick();
        MapView mapView = startNext(chat, MapLocationActivity.class).findViewById(R.id.bmapsView);
        // The expected value applies the same (int) cast to the stored latitude, so the truncation
        // matches rather than a rounded literal.
        assertEquals((int) (stored.getCoordinate()[0] * 1E6), mapView.getMapCenter().getLatitudeE6());
    }

    @Test
    public void resendAndDelete() throws Exception {
        // With the manager stopped the first send fails; the test then waits until
        // checkConnectValid reports the connection usable again before resending.
        XmppManager.getInstance(app).stopXmppManager(); // the connection is lost
        PrivMsgDetailActivity chat = open().get();
        type(chat, "在吗");
        waitFor(() -> status(chat, 0) == FAILED);
        waitFor(() -> XmppManager.getInstance(app).checkConnectValid(XmppManager.getInstance(app).getConnection()));

        AlertDialog menu = longPress(chat, 0);
        assertEquals(3, menu.getListView().getAdapter().getCount()); // copy, delete, resend
        // Item 2 is resend; the count stays 1, so a resend reuses the failed message instead of
        // adding a row.
        shadowOf(menu).clickOnItem(2);
        assertEquals("在吗", new JSONObject(consultant.next().getBody()).getString("content"));
        waitFor(() -> count(chat) == 1 && status(chat, 0) == SENT);

        // A failed location is sent again too.
        XmppManager.getInstance(app).stopXmppManager();
        // The location result is given directly as extras, coordinate as a latitude and longitude
        // pair plus address_info, without building the map screen.
        shadowOf(chat).receiveResult(confirmSendLocation(chat), Activity.RESULT_OK,
                new Intent().putExtra("coordinate", new double[] {39.9, 116.4}).putExtra("address_info", "北京市东城区"));
        waitFor(() -> count(chat) == 2 && status(chat, 1) == FAILED);
        waitFor(() -> XmppManager.getInstance(app).checkConnectValid(XmppManager.getInstance(app).getConnection()));
        shadowOf(longPress(chat, 1)).clickOnItem(2);
        assertEquals("北京市东城区", new JSONObject(consultant.next().getBody()).getString("address_info"));
        waitFor(() -> count(chat) == 2 && status(chat, 1) == SENT);

        // Delete removes the message from the list and the database.
        shadowOf(longPress(chat, 0)).clickOnItem(1);
        // Item 1 deletes the text message; the only stored row left is the location, type 15.
        waitFor(() -> count(chat) == 1);
        assertEquals(1, stored().size());
        assertEquals(15, stored().get(0).getType());
    }

    @Test
    public void consultantCard() throws Exception {
        PrivMsgDetailActivity chat = open().get();
        // The card button opens ConsultantInforActivity; its fields fill from the server's reply,
        // so the test waits for a non-empty name.
        click(chat, R.id.btn_carddetail);
        ConsultantInforActivity card = startNext(chat, ConsultantInforActivity.class);
        waitFor(() -> ((TextView) card.findViewById(R.id.consultant_tx_name)).getText().length() > 0);
        assertEquals("北京东方4S店", text(card, R.id.consultant_tx_shop));
        assertEquals("王顾问", text(card, R.id.consultant_tx_name));
        assertEquals("男", text(card, R.id.consultant_tx_sex));
        assertEquals("13911112222", text(card, R.id.consultant_tx_phone));

        // A refusal leaves the card empty, and the screen open.
        SharedPreferencesHelper.putString("userid", "nobody");
        // With the userid changed to one the server refuses, a new card screen is built directly;
        // once its loading dialog closes, the name stays empty and the screen does not finish
        // itself.
        ConsultantInforActivity refused = Robolectric.buildActivity(ConsultantInforActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog closes on the reply
        assertEquals("", text(refused, R.id.consultant_tx_name));
        assertTrue(!refused.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------

    private static final int SENT = 0;
    /**
     * These codes belong to the test alone: status() derives them from a row's icons, and SENDING
     * differs from both so a wait for SENT or FAILED keeps polling while the spinner shows.
     */
    private static final int FAILED = 1;
    private static final int SENDING = 3;

    private ActivityController<PrivMsgDetailActivity> open() {
        // setup() takes the activity through create, start and resume; a condition already true
        // makes waitFor return at its first check, so it is called only for what it runs before
        // that check.
        ActivityController<PrivMsgDetailActivity> controller = Robolectric.buildActivity(PrivMsgDetailActivity.class).setup();
        waitFor(() -> true);
        return controller;
    }

    private static ListView list(Activity chat) {
        // The message list, a ListView that also carries header views.
        return chat.findViewById(R.id.lv_privmsg);
    }

    private static int count(Activity chat) {
        ListView list = list(chat);
        // The adapter counts header views too, so they are subtracted: one header and ten messages
        // give 11 − 1 = 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** The row the list shows for its i-th message, built by the screen's adapter. */
    private static View row(Activity chat, int i) {
        ListView list = list(chat);
        ListAdapter adapter = list.getAdapter();
        // A null convertView makes the adapter build a fresh row on every call, so each call binds
        // again; the index is offset past the headers.
        return adapter.getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static int status(Activity chat, int i) {
        View row = row(chat, i);
        // The spinner is checked first, so a row showing it counts as SENDING whatever the failure
        // icon; neither icon visible means SENT.
        if (row.findViewById(R.id.pb_sending).getVisibility() == View.VISIBLE) {
            return SENDING;
        }
        return row.findViewById(R.id.iv_sendstatus).getVisibility() == View.VISIBLE ? FAILED : SENT;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_content)).setText(text);
        // The field is filled before the click because the send button takes its text from it;
        // with it empty the click sends nothing, as sendText checks.
        click(chat, R.id.btn_send);
    }

    /** Taps the location button and confirms: the map is started for its result. */
    private static Intent confirmSendLocation(Activity chat) {
        // The location button asks for confirmation first; only the positive button goes on to
        // start the map.
        click(chat, R.id.Iv_send_location);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The intent must have been started for a result and target MapLocationActivity, so the
        // caller can hand the map's result back under it.
        assertEquals(MapLocationActivity.class.getName(), pick.getComponent().getClassName());
        return pick;
    }

    private static AlertDialog longPress(Activity chat, int i) {
        // The long press goes to the bubble of a freshly bound row, and the menu it opens is the
        // latest dialog.
        row(chat, i).findViewById(R.id.ll_msg).performLongClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Drags the list down by a finger's steps, well past its header, and lets go. */
    private static void pullDown(Activity chat) {
        ListView list = list(chat);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // After the press at y 10, moves run from 30 to 790 in 20-pixel steps, 39 of them, each at
        // t + y ms; the lift comes at 800 and t + 900.
        for (int y = 30; y <= 800; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 10, 800, 0));
        waitFor(() -> true);
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call yields the
        // next screen the source started; its class must match.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    /** Opens the photo viewer on an image's URL and waits for its download to end. */
    private static PhotoViewActivity viewPhoto(String url) {
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class,
                new Intent().putExtra("fileurl", url)).setup().get();
        // The wait ends when no ProgressDialog among all dialogs shown is still showing, whether
        // the download succeeded or failed.
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        return photo;
    }

    private void assertLoadFailed(PhotoViewActivity photo, String name) {
        assertNull(((ImageView) photo.findViewById(R.id.photo)).getDrawable());
        // A failed load leaves no drawable and shows an alert with the loadfailed text; dismissing
        // it keeps it from being taken for the next call's alert.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.loadfailed), shadowOf(alert).getMessage().toString());
        alert.dismiss();
        // No file of that name may remain in the picture cache, so a cut or missing download is
        // not kept.
        assertFalse(new File(FileStorage.PICTURE_CACHE_DIR, name).exists());
    }

    private ArrayList<PrivMsgDetailItem> stored() {
        // Every message for u1 with consultant1 and with manychat10000, in the table's order;
        // tests take index 0 as the first one sent.
        return PrivmsgDetailTable.fetchUserAllDetailMsg(app, "u1", "consultant1", "manychat10000");
    }

    private static JSONObject from(String user, int type) throws Exception {
        // The timestamp defaults to now; tests that need an order put their own timestamp over it.
        return new JSONObject().put("type", type).put("from_userid", user).put("timestamp", System.currentTimeMillis());
    }

    private static byte[] jpeg(int color) {
        // A 64 × 48 bitmap of one colour, compressed at quality 90: small but a real JPEG.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static String base64Thumbnail() {
        // The blue JPEG as base64 with Base64.DEFAULT, which breaks the text into lines.
        return android.util.Base64.encodeToString(jpeg(Color.BLUE), android.util.Base64.DEFAULT);
    }
}
