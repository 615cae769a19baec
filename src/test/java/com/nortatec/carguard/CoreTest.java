/*
 * Exercises the app's core plumbing under Robolectric: requests sent through the base activity's
 * handler, the preferences helper, the per-user car cache and the content provider. Probe
 * subclasses HWActivity and records each request that comes back, either as a reply when it
 * reaches parseResponse or as a failure when the base class's common error check returns false.
 * Replies arrive asynchronously, so each test sends one request, then uses waitFor on the size of
 * those lists before asserting. The loading dialog opened by probeWithLoading is the shared state
 * that every finished or failed request must close.
 */
package com.nortatec.carguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Looper;

import carguard.host.HostTestBase;

import com.nortatec.cargard.R;
import com.nortatec.carguard.activity.HWActivity;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.application.AppCache;
import com.nortatec.carguard.database.AppProvider;
import com.nortatec.carguard.database.Consume;
import com.nortatec.carguard.database.ConsumeTable;
import com.nortatec.carguard.modle.TrafficCarList;
import com.nortatec.carguard.modle.TrafficQueryCar;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CoreTest extends HostTestBase {

    /** A screen on the base activity, recording what reaches it. */
    public static class Probe extends HWActivity {
        /**
         * Requests that reached parseResponse, in arrival order; tests index into it by send order
         * because each request is awaited before the next is sent.
         */
        final List<NBRequest> replies = new ArrayList<NBRequest>();
        /**
         * Requests for which the base class's error check returned false, that is, transport or
         * unreadable-response failures; refusals from the server never land here.
         */
        final List<NBRequest> failures = new ArrayList<NBRequest>();
        /**
         * Starts true and is ANDed on every reply, so a single delivery off the main looper keeps
         * it false for the rest of the test.
         */
        boolean onMainThread = true;

        /**
         * Sends through the activity's own m_handler so the result comes back to this Probe. With
         * appServer true the url is a path on the app server; with false it is an absolute address
         * used as given, as requestRoundTrip shows.
         */
        void get(String url, Map<String, ?> data, boolean appServer) {
            NBRequest request = new NBRequest();
            // The tag is checked back in requestRoundTrip to show it travels with the request into
            // the reply.
            request.setRequestTag(7);
            request.sendRequest(m_handler, url, data, "GET", "JSON", appServer);
        }

        @Override
        public boolean processCommonError(NBRequest request) {
            // The base check runs first, so whatever it does on an error (the toast and closing
            // the loading dialog that the failure test asserts) still happens; only a false result
            // is recorded.
            boolean ok = super.processCommonError(request);
            if (!ok) {
                failures.add(request);
            }
            return ok;
        }

        @Override
        public void parseResponse(NBRequest request) {
            // Checked before super so the thread recorded is the one that delivered the reply.
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            replies.add(request);
            super.parseResponse(request);
        }
    }

    /**
     * Returns a set-up Probe whose loading dialog is already showing, so a test can then assert
     * that the request closed it.
     */
    private Probe probeWithLoading() {
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        probe.showSyncNetLoading();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return probe;
    }

    @Test
    public void requestRoundTrip() throws Exception {
        Probe probe = probeWithLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        Map<String, Object> data = new HashMap<String, Object>();
        // A space, non-ASCII text and an ampersand check that parameters survive encoding; the
        // Integer count comes back as the string "3".
        data.put("city", "北京 市&");
        data.put("count", 3);
        probe.get("core/echo", data, true);
        waitFor(() -> probe.replies.size() == 1);
        NBRequest reply = probe.replies.get(0);
        assertTrue(probe.onMainThread);
        // The dialog opened before sending must be closed by the time the reply is handed over.
        assertFalse(loading.isShowing());
        assertEquals(7, reply.getRequestTag());
        // Code "0" with an empty message is what a successful app-server reply carries.
        assertEquals("0", reply.getCode());
        assertEquals("", reply.getMessage());
        assertEquals("北京 市&", reply.getBodyJSONObject().getString("city"));
        assertEquals("3", reply.getBodyJSONObject().getString("count"));

        // A refusal is a reply: it reaches the screen with the server's code and message.
        data.put("fail", "密码错误");
        // The "fail" value is expected back as the message, with code "-1", and is still delivered
        // to parseResponse rather than to failures.
        probe.get("core/echo", data, true);
        waitFor(() -> probe.replies.size() == 2);
        assertEquals("-1", probe.replies.get(1).getCode());
        assertEquals("密码错误", probe.replies.get(1).getMessage());

        // An absolute address with false is used as given and read whole.
        probe.get("https://v.juhe.cn/core/echo?key=k1", null, false);
        waitFor(() -> probe.replies.size() == 3);
        NBRequest whole = probe.replies.get(2);
        // Read whole, the echoed query parameter sits under "body" of the full object, and getCode
        // stays empty because no app-server code is taken from it.
        assertEquals("k1", whole.getJSONObject().getJSONObject("body").getString("key"));
        assertEquals("", whole.getCode());
        assertTrue(probe.failures.isEmpty());
    }

    @Test
    public void transportFailuresAreToldAndCloseTheLoading() throws Exception {
        Probe probe = probeWithLoading();
        // This route's answer cannot be read, and the test expects the service_bustle toast rather
        // than the network error one.
        probe.get("core/garbled", null, true);
        waitFor(() -> probe.failures.size() == 1);
        assertEquals(probe.getString(R.string.service_bustle), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        probe.showSyncNetLoading();
        // Binding port 0 picks a free port and closing it leaves nothing listening there, so
        // pointing the HTTPS proxy port at it makes the next request fail to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        probe.get("core/echo", null, true);
        waitFor(() -> probe.failures.size() == 2);
        // A connection failure gets the network_err toast, which tells it apart from the
        // unreadable answer above.
        assertEquals(probe.getString(R.string.network_err), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed request keeps an empty code and an empty, not null, body object.
        assertEquals("", probe.failures.get(1).getCode());
        assertEquals(0, probe.failures.get(1).getBodyJSONObject().length());
        assertTrue(probe.replies.isEmpty());
    }

    @Test
    public void preferencesKeepTheirTypesAndTheEditorIsShared() {
        // putString takes an int, a long and a boolean here, and each is read back through its
        // typed getter, so values keep their type despite the method name.
        SharedPreferencesHelper.putString("chat_unCount", 3);
        SharedPreferencesHelper.putString("u1nocheck_millis", 1400000000000L);
        SharedPreferencesHelper.putString("u1connected_device", true);
        assertEquals(3, SharedPreferencesHelper.getInt("chat_unCount", 0));
        assertEquals(1400000000000L, SharedPreferencesHelper.getLong("u1nocheck_millis", 0));
        assertTrue(SharedPreferencesHelper.getBoolean("u1connected_device", false));
        // LoginUpdateConfimActivity puts on one getEditor() call and commits on another.
        SharedPreferencesHelper.getEditor().putString("password", "654321");
        SharedPreferencesHelper.getEditor().commit();
        // This passes only if getEditor hands out the same editor each time; with a new editor per
        // call the commit would carry nothing and the default "" would come back.
        assertEquals("654321", SharedPreferencesHelper.getSharedPreferences().getString("password", ""));
    }

    @Test
    public void eachUsersCarsAreKeptApartAndAcrossARestart() {
        // The same AppCache is saved under two user ids, one list per user.
        AppCache.getInstance().saveTrafficCarList(cars("京A12345"), "u1");
        AppCache.getInstance().saveTrafficCarList(cars("沪B54321"), "u2");
        // A new process reads the app's files afresh.
        AppCache restarted = new AppCache();
        assertEquals("京A12345", restarted.getTrafficCarList("u1").getCarList().get(0).getPlateNum());
        assertEquals("沪B54321", restarted.getTrafficCarList("u2").getCarList().get(0).getPlateNum());
        // An id with nothing saved gives null rather than an empty list.
        assertNull(restarted.getTrafficCarList("u3"));
    }

    /**
     * Builds a one-car list where only the plate is set, enough for the cache round trip.
     */
    private static TrafficCarList cars(String plate) {
        TrafficQueryCar car = new TrafficQueryCar();
        car.setPlateNum(plate);
        TrafficCarList list = new TrafficCarList();
        list.getCarList().add(car);
        return list;
    }

    @Test
    public void databaseThroughTheProvider() {
        Context context = AppApplication.getAppContext();
        // Inserts eight rows dated 2014-05-01 to 2014-05-08 with mileage 100 to 800.
        for (int i = 1; i <= 8; i++) {
            Consume consume = new Consume();
            consume.setDate("2014-05-0" + i);
            consume.setMileage(100 * i);
            consume.setConsume(8.5f);
            ConsumeTable.insertConsumeMessage(context, consume);
        }
        ArrayList<Consume> rows = ConsumeTable.selectConsumeMsgByIdAsc(context);
        // Six are kept before each new one is added.
        assertEquals(7, rows.size());
        assertEquals("2014-05-08", rows.get(6).getDate());
        assertEquals(800f, rows.get(6).getMileage(), 0);

        // A cursor watching the chat table hears of rows added in bulk.
        Cursor cursor = context.getContentResolver().query(AppProvider.PRIVMSG_DETAIL_LIST_URI, null, null, null, null);
        AtomicBoolean changed = new AtomicBoolean();
        // A null handler lets onChange run on whichever thread sends the notice, hence the
        // AtomicBoolean.
        cursor.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed.set(true);
            }
        });
        ContentValues row = new ContentValues();
        row.put("userid", "u1");
        row.put("talkerid", "c1");
        row.put("content", "在吗");
        // bulkInsert reports how many rows went in: one for one ContentValues.
        assertEquals(1, context.getContentResolver().bulkInsert(AppProvider.PRIVMSG_DETAIL_LIST_URI, new ContentValues[] { row }));
        waitFor(changed::get);
        // Closing the cursor also drops the observer registered on it.
        cursor.close();
    }
}
