/*
 * Exercises the car-check tab against ObdAdapter, built on the shadowed BluetoothAdapter, and the
 * routes HostTestBase's server records in CheckRoutes: pairing and reconnecting, popups after
 * failed connections, the key wheel and its pages, live and meter values, fuel consumption and its
 * chart, travel notes, fault examinations and their reports, and the idle-days reminder. setUp
 * aligns Robolectric's clock with the wall clock, enables Bluetooth, sets user u1 and resets the
 * once-per-process check through newProcess. Every screen is built through start(), which records
 * its controller so stop() and tearDown can destroy it. Delayed work runs only when the main
 * looper is idled, so waits pair idleFor with waitFor.
 */
package com.nortatec.carguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import carguard.host.CheckRoutes;
import carguard.host.HostTestBase;
import carguard.host.ObdAdapter;

import com.nortatec.cargard.R;
import com.nortatec.carguard.activity.CheckActivity;
import com.nortatec.carguard.activity.CheckAnimationActivity;
import com.nortatec.carguard.activity.DeviceListActivity;
import com.nortatec.carguard.activity.MainActivity;
import com.nortatec.carguard.activity.PrivMsgDetailActivity;
import com.nortatec.carguard.activity.ShowCheckFaultReport;
import com.nortatec.carguard.activity.ShowFaultItemReport;
import com.nortatec.carguard.activity.ShowFaultReport;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.database.ConsumeTable;
import com.nortatec.carguard.database.FaultTable;
import com.nortatec.carguard.database.TravelNoteTable;
import com.nortatec.carguard.modle.PersonalInformation;
import com.nortatec.carguard.sysconstants.SysConstants;
import com.nortatec.carguard.tool.DateUtil;
import com.nortatec.carguard.tool.SharedPreferencesHelper;
import com.nortatec.carguard.view.ChartView;
import com.nortatec.carguard.view.RotateCircleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckTabTest extends HostTestBase {

    /**
     * Controllers of every screen start() built, kept so stop() can destroy one activity and
     * tearDown the ones still alive.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    private BluetoothAdapter bluetooth;
    /**
     * The adapter the tab connects to; tests set what it reports (tp, vss, faults, trips) and read
     * back the commands it received.
     */
    private ObdAdapter obd;

    @Before
    public void setUp() throws Exception {
        // the app reads the time both through System (Robolectric's clock) and Calendar (the wall clock)
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        // Robolectric's default adapter, enabled here; connectsWhenBluetoothWasStillOffAtStart
        // turns it off again itself.
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        obd = new ObdAdapter(bluetooth);
        PersonalInformation me = new PersonalInformation();
        me.setUserId("u1");
        AppApplication.setIformation(me);
        SharedPreferencesHelper.putString("userid", "u1");
        // Reset last, after the user is set, so each test begins like a fresh process.
        newProcess();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Screens already destroyed by stop() are skipped; the adapter stops only after every
            // screen is gone.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        obd.stop();
    }

    // ---- jobs ----

    @Test
    public void connectPicksTheAdapterOnceThenReconnectsByItself() throws Exception {
        // With no saved address the first tap only asks to pair and opens the device list; once
        // the adapter is picked, its address is saved.
        obd.attach();
        CheckActivity check = start(CheckActivity.class, null);
        check.findViewById(R.id.bb_autocheck_start_check).performClick();
        assertEquals(text(R.string.toast_bluetooth_topair), ShadowToast.getTextOfLatestToast());
        pickAdapter(check);
        waitFor(() -> ("连接到蓝牙设备 " + ObdAdapter.NAME).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ObdAdapter.ADDRESS, SharedPreferencesHelper.getString(SysConstants.BLUETOOTH_DEVICE_ADDRESS, ""));
        waitFor(check::hasHeartbeat); // the reader passes the adapter's lines on

        // After a new process, with the address saved and the device shadows reset, the tab
        // connects by itself once 3 s of clock have run, and starts no device list.
        stop(check);
        ShadowBluetoothDevice.reset();
        obd.attach();
        newProcess();
        CheckActivity again = start(CheckActivity.class, null);
        idleFor(3000);
        waitFor(again::hasHeartbeat);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void failedConnectionOffersTheAdapterUntilAlreadyBought() throws Exception {
        // Every connection fails. A failure clears the saved address and, until the user says the
        // adapter is bought, shows a popup offering a call or the counsellor; so each later tap
        // goes through the device list again.
        obd.refuseConnections();
        SharedPreferencesHelper.putString(SysConstants.BLUETOOTH_DEVICE_ADDRESS, ObdAdapter.ADDRESS);
        CheckActivity check = start(CheckActivity.class, null);

        check.findViewById(R.id.bb_autocheck_start_check).performClick();
        View popup = waitForPopup();
        // The default "x" tells a cleared address, which reads "", from one never saved.
        assertEquals("", SharedPreferencesHelper.getString(SysConstants.BLUETOOTH_DEVICE_ADDRESS, "x"));
        popup.findViewById(R.id.btn_dialog_call_phone).performClick();
        Intent dial = shadowOf(check).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        check.findViewById(R.id.bb_autocheck_start_check).performClick();
        pickAdapter(check);
        popup = waitForPopup();
        popup.findViewById(R.id.btn_dialog_call_counsellor).performClick();
        assertEquals(PrivMsgDetailActivity.class.getName(),
                shadowOf(check).getNextStartedActivity().getComponent().getClassName());

        check.findViewById(R.id.bb_autocheck_start_check).performClick();
        pickAdapter(check);
        // Pressing isbuy closes the popup; after that, the next failure brings only the toast.
        waitForPopup().findViewById(R.id.btn_dialog_isbuy).performClick();
        assertFalse(latestPopup().isShowing());

        check.findViewById(R.id.bb_autocheck_start_check).performClick();
        pickAdapter(check);
        waitFor(() -> "无法连接设备".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // idle() runs whatever the failure posted, so a popup posted late would be showing before
        // this check.
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void connectsWhenBluetoothWasStillOffAtStart() throws Exception {
        // Bluetooth starts off; the tab shows a dialog until the adapter is on, and with the
        // address saved the tap then connects.
        shadowOf(bluetooth).setEnabled(false);
        obd.attach();
        SharedPreferencesHelper.putString(SysConstants.BLUETOOTH_DEVICE_ADDRESS, ObdAdapter.ADDRESS);
        CheckActivity check = start(CheckActivity.class, null);
        Dialog opening = ShadowDialog.getLatestDialog();
        waitFor(() -> !opening.isShowing()); // the adapter came on
        check.findViewById(R.id.bb_autocheck_start_check).performClick();
        waitFor(check::hasHeartbeat);
    }

    /** A phone whose Bluetooth does not come on: enable() refuses, or it turns on a while and falls back to off. */
    @Implements(BluetoothAdapter.class)
    public static class BluetoothThatStaysOff extends ShadowBluetoothAdapter {
        /**
         * Read by enable(): false makes it refuse, true makes the adapter report turning on for a
         * while.
         */
        static boolean starts;
        /**
         * Countdown of getState calls that still answer STATE_TURNING_ON.
         */
        private int turning;

        @Implementation
        protected boolean enable() {
            // Arms five TURNING_ON answers when enable succeeds, none when it refuses.
            turning = starts ? 5 : 0;
            return starts;
        }

        @Implementation
        protected int getState() {
            // Post-decrement: with turning 5, calls one to five return STATE_TURNING_ON (5 > 0
            // down to 1 > 0), the sixth returns STATE_OFF, and the count keeps falling so later
            // calls stay OFF. With starts false it is OFF from the first call.
            return turning-- > 0 ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_OFF;
        }
    }

    @Test
    @Config(shadows = BluetoothThatStaysOff.class)
    public void openingBluetoothGivesUpWhenItDoesNotComeOn() throws Exception {
        // The shadow applies to this test only; for each way of failing the opening dialog must
        // close, so the tab stops waiting for an adapter that never turns on. Screens from both
        // rounds stay alive until tearDown.
        for (boolean starts : new boolean[] {false, true}) {
            BluetoothThatStaysOff.starts = starts;
            start(CheckActivity.class, null);
            Dialog opening = ShadowDialog.getLatestDialog();
            waitFor(() -> !opening.isShowing());
        }
    }

    @Test
    public void wheelKeysShowTheirPagesAndTheWheelHides() throws Exception {
        CheckActivity check = connected();
        // The wheel shows when the tab opens; any key tap hides it.
        RotateCircleView wheel = (RotateCircleView) check.findViewById(R.id.rotate_circle_view);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // Pairs of key number and a view only its page contains: key 5 meter, 4 realtime, 3
        // consumption, 2 travel notes, 6 the page with the check button.
        int[][] pages = {{5, R.id.carcheck_meterdata_pointer1}, {4, R.id.realtime_TP}, {3, R.id.consumption_ADST},
            {2, R.id.lv_travel_record}, {6, R.id.bb_autocheck_start_check}};
        for (int[] page : pages) {
            tapKey(check, page[0]);
            assertEquals(View.GONE, wheel.getVisibility());
            assertNotNull("key " + page[0], page(check).findViewById(page[1]));
        }
        // Each arrow click toggles the wheel.
        check.findViewById(R.id.check_btn_arrow).performClick();
        assertEquals(View.VISIBLE, wheel.getVisibility());
        check.findViewById(R.id.check_btn_arrow).performClick();
        assertEquals(View.GONE, wheel.getVisibility());
        // A downward finger move shows the wheel and an upward one hides it; the 50-pixel move
        // from 400 to 350 is too short and changes nothing.
        swipe(check, 200, 400); // finger moves down
        assertEquals(View.VISIBLE, wheel.getVisibility());
        swipe(check, 400, 200); // finger moves up
        assertEquals(View.GONE, wheel.getVisibility());
        swipe(check, 400, 350); // too short
        assertEquals(View.GONE, wheel.getVisibility());
    }

    @Test
    public void realtimeAndMeterPagesShowTheAdapterValues() throws Exception {
        // Only throttle and speed are set; the other expected values are what ObdAdapter reports
        // when left alone.
        obd.tp = 50;
        obd.vss = 120;
        CheckActivity check = connected();
        tapKey(check, 4);
        waitFor(() -> "50%".equals(text(check, R.id.realtime_TP)));
        assertEquals("45%", text(check, R.id.realtime_LOD));
        assertEquals("120km/h", text(check, R.id.realtime_VSS));
        assertEquals("8.5", text(check, R.id.realtime_MPG));
        assertEquals(View.VISIBLE, check.findViewById(R.id.realtime_pic_VSS).getVisibility());

        tapKey(check, 5);
        // The meter page fills from its own updates, so it is waited for again; the third pointer
        // having an animation shows that needle moves.
        waitFor(() -> "13.8v".equals(text(check, R.id.meterdata_tx_bat)));
        assertEquals("86.0C", text(check, R.id.meterdata_tx_ect));
        assertEquals("2100RPM", text(check, R.id.meterdata_tx_rpm));
        assertNotNull(check.findViewById(R.id.carcheck_meterdata_pointer3).getAnimation());
    }

    @Test
    public void consumptionPageShowsFuelCostChartAndReportsTheOdometer() throws Exception {
        CheckActivity check = connected();
        // On connecting, the tab reports the odometer to the server, 12000 for u1, and stores one
        // consumption record; both are awaited before the page opens.
        waitFor(() -> Integer.valueOf(12000).equals(CheckRoutes.of(server).mileage.get("u1")));
        waitFor(() -> ConsumeTable.selectConsumeMsgByIdAsc(check).size() == 1);
        tapKey(check, 3);
        // With no fuel price set, opening the page asks for one by toast.
        assertEquals(text(R.string.toast_notify_setprice), ShadowToast.getTextOfLatestToast());
        // The stored record gives 8.00 L over 100.0 km, i.e. 8.0 L/100km.
        waitFor(() -> "8.0L/100km".equals(text(check, R.id.consumption_AVM)));
        assertEquals("100.0km", text(check, R.id.consumption_ADST));
        assertEquals("8.00L", text(check, R.id.consumption_TFUE));

        // Words, a lone dot and two dots are each rejected with the failed toast.
        for (String bad : new String[] {"七块五", ".", "7.5.0"}) {
            setPrice(check, bad);
            assertEquals(text(R.string.toast_notify_setprice_failed), ShadowToast.getTextOfLatestToast());
        }
        setPrice(check, "7.5");
        // Cost per km = 8.0 L/100km × 7.5 ÷ 100 = 0.60.
        waitFor(() -> "0.60元/公里".equals(text(check, R.id.consumption_fee)));

        // A 50 km trip on 3 L today; after reconnecting, a second record is stored, the chart's
        // single point is 100 × 3 / 50 = 6.0 L/100km, and the reported odometer grows to 12050.
        obd.trip(DateUtil.shortCurrentDay(), "080000", "090000", 50, 60, 3);
        stop(check);
        CheckActivity next = connected();
        waitFor(() -> ConsumeTable.selectConsumeMsgByIdAsc(next).size() == 2);
        tapKey(next, 3);
        // The chart is the page's last child; its Data array holds the plotted values as strings.
        ChartView chart = (ChartView) ((ViewGroup) page(next)).getChildAt(((ViewGroup) page(next)).getChildCount() - 1);
        assertEquals(1, chart.Data.length);
        assertEquals(100 * 3 / 50f, Float.parseFloat(chart.Data[0]), 0.01);
        waitFor(() -> Integer.valueOf(12050).equals(CheckRoutes.of(server).mileage.get("u1")));

        // a chart with no points, or with a point that is not a number, still draws
        Canvas canvas = new Canvas(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888));
        // On a blank 500 × 500 canvas, drawing must not throw for an empty series or for a point
        // "-" that does not parse.
        chart.SetInfo(new String[0], new String[0], new String[0]);
        chart.draw(canvas);
        chart.SetInfo(new String[] {"05.01"}, new String[] {"", "0", "2", "4", "6", "8", "10"}, new String[] {"-"});
        chart.draw(canvas);
    }

    @Test
    public void travelNotesListTodaysAndYesterdaysTripsOnce() throws Exception {
        // One trip yesterday evening and one this morning, so both days' histories hold data.
        obd.trip(DateUtil.shortYesTerDay(), "183000", "191500", 21.5, 45, 1.8);
        obd.trip(DateUtil.shortCurrentDay(), "073000", "081000", 18.2, 40, 1.5);
        CheckActivity check = connected();
        tapKey(check, 2);
        waitFor(() -> !text(check, R.id.tv_check_travel_mileage_sum).isEmpty());
        // Totals shown on the travel page; the list below gets a new adapter once per day asked
        // for.
        assertEquals("12039km", text(check, R.id.tv_check_travel_mileage_sum));
        assertEquals("11.30L", text(check, R.id.tv_check_travel_oil_sum));
        assertEquals("3小时54分钟", text(check, R.id.tv_check_travel_time_sum));
        ListView list = (ListView) check.findViewById(R.id.lv_travel_record);
        waitForReloads(list, 2); // ATHIS=<today>, then ATHIS=<yesterday>
        assertEquals(2, list.getAdapter().getCount());

        // Leaving for the check page and back asks for both days again, four ATHIS commands in
        // all, yet the table and the list still hold two notes, so fetched trips are not added
        // twice.
        tapKey(check, 6);
        tapKey(check, 2); // asks for both days again
        ListView again = (ListView) check.findViewById(R.id.lv_travel_record);
        waitForReloads(again, 2);
        assertEquals(2, TravelNoteTable.getAllTravelNote4User(check, "u1").size());
        assertEquals(2, again.getAdapter().getCount());
        assertEquals(4, obd.received.stream().filter(c -> c.startsWith("ATHIS=")).count());
    }

    @Test
    public void examinationWithFaultsReportsEachFaultAndKeepsTheHistory() throws Exception {
        // Three codes: two with known definitions and U1234 with none.
        obd.faults.add("P0300");
        obd.faults.add("P0420");
        obd.faults.add("U1234");
        CheckActivity check = connected();
        ShowCheckFaultReport report = examine(check);
        // Three faults give three stars, shown both in the score text and on the report's rating
        // bar.
        assertEquals("3星", scoreDigits(check));
        // The report's list becomes a ScrollView with one container whose children are the fault
        // items in order.
        waitFor(() -> report.findViewById(R.id.show_faultreport_list) instanceof ScrollView
                && ((ScrollView) report.findViewById(R.id.show_faultreport_list)).getChildCount() == 1);
        ViewGroup items = (ViewGroup) ((ScrollView) report.findViewById(R.id.show_faultreport_list)).getChildAt(0);
        assertEquals(3, items.getChildCount());
        assertEquals("P0300", text(items.getChildAt(0), R.id.item_faultCode_content));
        assertEquals("检测到随机/多缸失火", text(items.getChildAt(0), R.id.item_faultDefine_content));
        // An unknown code shows the no-detail text as its definition.
        assertEquals(text(R.string.error_no_detail), text(items.getChildAt(2), R.id.item_faultDefine_content));
        assertEquals(3f, ((RatingBar) report.findViewById(R.id.ratingbar_health)).getRating(), 0);
        // The server's log for u1 holds the codes each followed by a comma, and the fault table
        // one row per code.
        waitFor(() -> "[P0300,P0420,U1234,]".equals(String.valueOf(CheckRoutes.of(server).faultLogs.get("u1"))));
        assertEquals(3, FaultTable.selectFaultMsgByTime(check).size());

        // back on the tab the history lists the check; its row opens that check's report
        shadowOf(check).receiveResult(new Intent(check, ShowCheckFaultReport.class), Activity.RESULT_OK, null);
        idle();
        ListView history = (ListView) check.findViewById(R.id.carcheck_faultlist);
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(null, 0, 0);
        Intent past = shadowOf(check).getNextStartedActivity();
        ShowFaultReport pastReport = start(ShowFaultReport.class, past);
        ViewGroup pastItems = (ViewGroup) ((ScrollView) pastReport.findViewById(R.id.show_faultreport_list)).getChildAt(0);
        assertEquals(3, pastItems.getChildCount());
        // The row's intent carries the check's FaultTime, equal to the stored faults' time, and
        // the past report lists the same three faults.
        assertEquals(FaultTable.selectFaultMsgByTime(check).get(0).getFaultTime(), past.getStringExtra("FaultTime"));

        // a fault opens its details
        pastItems.getChildAt(1).performClick();
        // The second item passes P0420 as FaultCode to the details screen, which fills one entry
        // from it.
        Intent detail = shadowOf(pastReport).getNextStartedActivity();
        assertEquals("P0420", detail.getStringExtra("FaultCode"));
        ShowFaultItemReport item = start(ShowFaultItemReport.class, detail);
        ScrollView one = (ScrollView) item.findViewById(R.id.show_faultreport_list);
        waitFor(() -> one.getChildCount() == 1);
        assertEquals("排放系统", text(one, R.id.item_faultContent_content));
    }

    @Test
    public void examinationWithoutFaultsGivesFiveStars() throws Exception {
        // With no faults: five stars, the no-fault text and an empty list.
        CheckActivity check = connected();
        ShowCheckFaultReport report = examine(check);
        assertEquals("5星", scoreDigits(check));
        assertEquals(5f, ((RatingBar) report.findViewById(R.id.ratingbar_health)).getRating(), 0);
        assertEquals(text(R.string.show_check_fault_no_fault), text(report, R.id.show_faultreport_num));
        assertEquals(0, ((ScrollView) report.findViewById(R.id.show_faultreport_list)).getChildCount());
    }

    @Test
    public void reminderAfterFifteenDaysOncePerDayOpensTheCheckTab() throws Exception {
        // The reminder reads keys prefixed with the user id; u1nocheck_days holds a date 16 days
        // back, from which the tab counts 16 idle days.
        SharedPreferencesHelper.putString("u1nocheck_days", daysAgo(16));
        CheckActivity check = start(CheckActivity.class, null);
        NotificationManager nm = (NotificationManager) check.getSystemService(Context.NOTIFICATION_SERVICE);
        // Past 15 days the tab posts one notification whose intent opens MainActivity on tab 0.
        assertEquals(1, shadowOf(nm).size());
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("jump_to_maintab", -1));
        assertTrue(text(check, R.id.tv_autocheck_oncheck_days).startsWith("休车天数16天"));

        // cancelAll empties the shadow's list, so size() counts only new notifications; a second
        // opening the same day posts none.
        nm.cancelAll();
        stop(check);
        start(CheckActivity.class, null);
        assertEquals(0, shadowOf(nm).size());

        // Moving the last shown time back a day allows one more notification.
        SharedPreferencesHelper.putString("u1show_nocheck_notification", System.currentTimeMillis() - 86400000L);
        start(CheckActivity.class, null);
        assertEquals(1, shadowOf(nm).size());

        // At 14 days none is posted even though a day has passed, so 14 days is below the limit.
        SharedPreferencesHelper.putString("u1nocheck_days", daysAgo(14));
        SharedPreferencesHelper.putString("u1show_nocheck_notification", System.currentTimeMillis() - 86400000L);
        nm.cancelAll();
        start(CheckActivity.class, null);
        assertEquals(0, shadowOf(nm).size());
    }

    // ---- helpers ----

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; the controller is recorded before idle() runs the
        // screen's posted work, so tearDown destroys it even if a later assertion fails.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    private void stop(Activity activity) {
        for (ActivityController<?> c : started) {
            // Matched by identity; the controller stays in the list, and tearDown skips it as
            // destroyed.
            if (c.get() == activity) {
                c.pause().stop().destroy();
            }
        }
    }

    /** A new app process: the once-per-process automatic device check runs again. */
    private static void newProcess() throws Exception {
        // checkBluetoothTimes is static, so setInt with a null target resets it for the class, and
        // the automatic check runs on the next start.
        Field times = CheckActivity.class.getDeclaredField("checkBluetoothTimes");
        times.setAccessible(true);
        times.setInt(null, 0);
    }

    /** The adapter was picked before: the tab connects to it by itself 3 s after start. */
    private CheckActivity connected() throws Exception {
        // The device shadows are reset before attach so the adapter registers anew; the saved
        // address and the reset counter make the tab connect by itself.
        ShadowBluetoothDevice.reset();
        obd.attach();
        SharedPreferencesHelper.putString(SysConstants.BLUETOOTH_DEVICE_ADDRESS, ObdAdapter.ADDRESS);
        newProcess();
        CheckActivity check = start(CheckActivity.class, null);
        idleFor(3000);
        waitFor(check::hasHeartbeat);
        return check;
    }

    /** The device list opens; the user picks the stand-in adapter. */
    private void pickAdapter(CheckActivity check) {
        Intent list = shadowOf(check).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
        DeviceListActivity devices = start(DeviceListActivity.class, list);
        ListView view = (ListView) devices.findViewById(R.id.new_devices);
        // The first new device is listed as name, line break, address; picking it finishes the
        // list.
        assertEquals(ObdAdapter.NAME + "\n" + ObdAdapter.ADDRESS, view.getAdapter().getItem(0));
        view.performItemClick(null, 0, 0);
        assertTrue(devices.isFinishing());
        // The list's result code and intent go back to the tab under the intent that started the
        // list.
        shadowOf(check).receiveResult(list, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
    }

    private ShowCheckFaultReport examine(CheckActivity check) {
        // The check button starts the animation screen, and the tab sends ATDTC to the adapter,
        // which is awaited before that screen is built.
        check.findViewById(R.id.bb_autocheck_start_check).performClick();
        Intent anim = shadowOf(check).getNextStartedActivity();
        assertEquals(CheckAnimationActivity.class.getName(), anim.getComponent().getClassName());
        waitFor(() -> obd.received.contains("ATDTC"));
        CheckAnimationActivity animation = start(CheckAnimationActivity.class, anim);
        // Each poll runs half a second of clock; the screen finishes once all items are shown and
        // the fault answer is taken.
        waitFor(() -> {
            idleFor(500);
            return animation.isFinishing(); // all items shown and the $OBD-DTC answer taken
        });
        // An OK result from the animation makes the tab start the report, which is built and
        // returned.
        shadowOf(check).receiveResult(anim, Activity.RESULT_OK, null);
        Intent report = shadowOf(check).getNextStartedActivity();
        assertEquals(ShowCheckFaultReport.class.getName(), report.getComponent().getClassName());
        return start(ShowCheckFaultReport.class, report);
    }

    /** Lets the clock run until the list has been given a new adapter n times (one per ATHIS batch). */
    private static void waitForReloads(ListView list, int n) {
        // Single-element arrays, because the lambda can capture only effectively final locals; a
        // reload is counted whenever the adapter's identity differs from the last one seen.
        Object[] last = {list.getAdapter()};
        int[] reloads = {0};
        waitFor(() -> {
            idleFor(500);
            if (list.getAdapter() != last[0]) {
                last[0] = list.getAdapter();
                reloads[0]++;
            }
            return reloads[0] == n;
        });
    }

    private String scoreDigits(CheckActivity check) {
        // Drops the first seven characters of the score text, leaving e.g. "3星".
        return text(check, R.id.tv_autocheck_check_score).substring(7);
    }

    private void tapKey(CheckActivity check, int key) {
        RotateCircleView wheel = (RotateCircleView) check.findViewById(R.id.rotate_circle_view);
        // A hidden wheel is first shown by the arrow; idle() then lets it lay out, so its width is
        // known.
        if (wheel.getVisibility() != View.VISIBLE) {
            check.findViewById(R.id.check_btn_arrow).performClick();
        }
        idle();
        float r = wheel.getWidth() / 2f;
        assertTrue(r > 0);
        // The wheel has seven keys of 360/7 ≈ 51.43° each, counted clockwise from the top (−90°)
        // and shifted by its rotation; the touch goes to the middle of the key's sector at 0.6 of
        // the radius. For key 4 with no rotation: −90 + 3.5 × 51.43 = 90°, so x = r and y = 1.6 r,
        // straight below the centre.
        double mid = Math.toRadians(-90 + (key - 0.5) * 360.0 / 7 + wheel.getRotateDegree());
        float x = (float) (r + 0.6 * r * Math.cos(mid));
        float y = (float) (r + 0.6 * r * Math.sin(mid));
        // Down and up at the same point, with no move between, make a tap.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void swipe(CheckActivity check, float fromY, float toY) {
        // Events go straight to the activity's onTouchEvent, only down and up, so only the
        // vertical distance between them decides.
        check.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        check.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private void setPrice(CheckActivity check, String price) {
        check.findViewById(R.id.consumption_btn_setprice).performClick();
        // The price dialog is the latest one; its positive button applies the text entered.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.consumption_input_price)).setText(price);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private View page(CheckActivity check) {
        // page() always reads the inner layout's first child as the page now shown.
        return ((LinearLayout) check.findViewById(R.id.check_layout_inner)).getChildAt(0);
    }

    private PopupWindow latestPopup() {
        // The latest popup window the application's shadow recorded, or null if there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private View waitForPopup() {
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        // Waits until a popup is showing, then returns its content view so its buttons can be
        // clicked.
        return latestPopup().getContentView();
    }

    private static String daysAgo(int days) {
        // days × 86400000 ms before now, e.g. 16 days = 1,382,400,000 ms, formatted in the default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every main-looper task that is due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the clock forward by millis, running delayed tasks as they fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
