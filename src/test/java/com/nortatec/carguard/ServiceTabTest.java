/*
 * Drives the service tab end to end: ServiceActivity badges, one-key booking and rescue, my
 * bookings, evaluations, repair records, car notices and the adviser chat. login runs before each
 * test and writes the preferences, the AppApplication consultant and user, and the SysConstants
 * chat settings of a logged-in session for user u1, pointed at the test chat port. Server data
 * lives in ServiceRoutes over server.store and is read under a lock on the route object; pushes go
 * straight to XmppMsgHandler.process as if from the chat server. Screens a click starts are taken
 * from the shadow's started-activity queue and built by open, so a test can walk from tab to list
 * to detail.
 */
package com.nortatec.carguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import carguard.host.ChatPeer;
import carguard.host.HostTestBase;
import carguard.host.ServiceRoutes;
import carguard.host.Store;

import com.nortatec.cargard.R;
import com.nortatec.carguard.activity.KeyAppointActivity;
import com.nortatec.carguard.activity.KeyRescueActivity;
import com.nortatec.carguard.activity.MyAppointActivity;
import com.nortatec.carguard.activity.NotifyActivity;
import com.nortatec.carguard.activity.NotityServiceInformation;
import com.nortatec.carguard.activity.PrivMsgDetailActivity;
import com.nortatec.carguard.activity.RepairActivity;
import com.nortatec.carguard.activity.SerEvaluationActivity;
import com.nortatec.carguard.activity.SerEvalutionSubActivity;
import com.nortatec.carguard.activity.ServiceActivity;
import com.nortatec.carguard.activity.SetCompanyActivity;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.database.PrivMsgDetailItem;
import com.nortatec.carguard.database.PrivmsgDetailTable;
import com.nortatec.carguard.modle.Consultant;
import com.nortatec.carguard.sysconstants.SysConstants;
import com.nortatec.carguard.tool.SharedPreferencesHelper;
import com.nortatec.carguard.xmpp.XmppManager;
import com.nortatec.carguard.xmpp.XmppMsgHandler;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest extends HostTestBase {

    /**
     * Route state for this test's store; its bookings and records lists are where the screens'
     * server requests land.
     */
    private ServiceRoutes area;
    /**
     * Counter for pushes in one test; it gives each push its own id and timestamp.
     */
    private int sreq;

    /** The session as login leaves it for the seed user u1 and consultant c1. */
    @Before
    public void login() {
        area = ServiceRoutes.of(server.store);
        SharedPreferencesHelper.putString("userid", "u1");
        SharedPreferencesHelper.putString("mobile", "13800000001");
        SharedPreferencesHelper.putString("consultantid", "c1");
        SharedPreferencesHelper.putString("xmpp_userid", "u1");
        SharedPreferencesHelper.putString("xmpp_password", "123456");
        SharedPreferencesHelper.putString("xmpp_server_host", "127.0.0.1");
        // The port is stored as a string, like the other chat settings.
        SharedPreferencesHelper.putString("xmpp_c2s_port", String.valueOf(chat.port()));
        SharedPreferencesHelper.putString("xmpp_domain", "carguard");
        SharedPreferencesHelper.putString("shop", "北京东方4S店");
        SharedPreferencesHelper.putString("name", "王顾问");
        SharedPreferencesHelper.putString("phone", "13911112222");
        SharedPreferencesHelper.putString("sex", "0");
        SharedPreferencesHelper.putString("shop_phone", "01088886666");
        // Mirrors the same consultant on the application object that the preferences above
        // describe.
        Consultant consultant = AppApplication.getConsultant();
        consultant.setConsultantid("c1");
        consultant.setConsultantname("王顾问");
        consultant.setConsultantphone("13911112222");
        consultant.setShopname("北京东方4S店");
        // consultant1 matches the sender of every push, XMPP_DISTANT_NAME and the ChatPeer in the
        // chat test.
        consultant.setXmppUserid("consultant1");
        AppApplication.getIformation().setUserId("u1");
        AppApplication.getIformation().setName("测试车主");
        // The chat settings are statics on SysConstants, so they are set directly to match the
        // preferences.
        SysConstants.XMPP_USER_NAME = "u1";
        SysConstants.XMPP_DISTANT_NAME = "consultant1";
        SysConstants.XMPP_HOST = "127.0.0.1";
        SysConstants.XMPP_PORT = chat.port();
        SysConstants.DOMAIN = "carguard";
        SysConstants.XMPP_USER_PASSWORD = "123456";
    }

    /** A push as the chat server delivers it to the app's message handler. */
    private void push(int type, String content) throws Exception {
        Message message = new Message();
        // Pre-increment makes the first push "s1", then "s2" and so on.
        message.setSreqId("s" + (++sreq));
        // type selects the kind of notice. The timestamp is offset by sreq so two pushes in the
        // same millisecond still order by send, which the newest-first list relies on.
        message.setBody(new JSONObject().put("type", type).put("content", content)
                .put("from_userid", "consultant1").put("timestamp", System.currentTimeMillis() + sreq).toString());
        // process runs on the test thread; carNoticesListNewestFirstAndShowTheText reads the
        // unread count right after push without waiting.
        new XmppMsgHandler(AppApplication.getInstance()).process(message);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * A null count means the badge must be hidden; otherwise it must show exactly that text.
     */
    private static void assertBadge(Activity activity, int id, String count) {
        TextView badge = (TextView) activity.findViewById(id);
        if (count == null) {
            assertEquals(View.GONE, badge.getVisibility());
        } else {
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals(count, badge.getText().toString());
        }
    }

    /** The screen the last click started, checked by class and then started itself. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each open consumes one started
        // screen in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the same intent carries its extras, such as a record id, into the new
        // screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A ProgressDialog is also an AlertDialog, so it counts as no message; waits then match
        // only the real message dialog and not a loading one.
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    private List<ServiceRoutes.Booking> bookings() {
        // The server adds bookings from another thread, so the list is copied under the same lock.
        synchronized (area) {
            return new ArrayList<ServiceRoutes.Booking>(area.bookings);
        }
    }

    @Test
    public void badgesRiseOnPushesAndClearWhenTheScreensOpen() throws Exception {
        ActivityController<ServiceActivity> controller = Robolectric.buildActivity(ServiceActivity.class).setup();
        ServiceActivity tab = controller.get();
        assertEquals("服务", text(tab, R.id.tv_center));
        assertBadge(tab, R.id.ser_car_notify_tv, null);

        // Each type feeds one badge below: 8 car notices, 12 my bookings, 14 (sent twice)
        // evaluations, 0 adviser chat.
        push(8, "您的爱车该保养了");
        push(12, "预约已跟进");
        push(14, "服务已完成");
        push(14, "保养已完成");
        push(0, "您好，我是您的服务顾问");
        // The tab updates asynchronously; the chat badge comes from the last push, so the wait is
        // on it.
        waitFor(() -> tab.findViewById(R.id.ser_adviso_tv).getVisibility() == View.VISIBLE);
        assertBadge(tab, R.id.ser_car_notify_tv, "1");
        assertBadge(tab, R.id.ser_my_reser_tv, "1");
        // Two done-service pushes make the evaluation count 2.
        assertBadge(tab, R.id.ser_evaluation_tv, "2");
        assertBadge(tab, R.id.ser_adviso_tv, "1");

        click(tab, R.id.ser_car_notify_btn);
        open(tab, NotifyActivity.class);
        click(tab, R.id.ser_my_reser_btn);
        open(tab, MyAppointActivity.class);
        click(tab, R.id.ser_adviso_btn);
        open(tab, PrivMsgDetailActivity.class);
        click(tab, R.id.ser_evaluation_btn);
        SerEvaluationActivity evaluations = open(tab, SerEvaluationActivity.class);
        ListView list = (ListView) evaluations.findViewById(R.id.evalut_list_view);
        // The default list holds one record, the one opened next to take the done count down.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        open(evaluations, SerEvalutionSubActivity.class);

        // Pausing and resuming makes the tab read its counts again, which is when the opened
        // screens' clears show.
        controller.pause().resume();
        assertBadge(tab, R.id.ser_car_notify_tv, null);
        assertBadge(tab, R.id.ser_my_reser_tv, null);
        assertBadge(tab, R.id.ser_adviso_tv, null);
        // one record opened: the done count goes down by one
        assertBadge(tab, R.id.ser_evaluation_tv, "1");
    }

    @Test
    public void oneKeyBookingRecordsEachKindThenDialsOrShowsTheMessage() {
        KeyAppointActivity screen = Robolectric.buildActivity(KeyAppointActivity.class).setup().get();
        assertEquals("一键预约", text(screen, R.id.tv_center));

        // adviso_ll records booking type 1 and then opens the dialler on the consultant's phone.
        click(screen, R.id.adviso_ll);
        // The dialler starts only after the booking reply comes back, hence the wait.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13911112222", dial.getDataString());

        // shop_ll records type 2 and dials the shop_phone preference.
        click(screen, R.id.shop_ll);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("tel:01088886666", shadowOf(screen).getNextStartedActivity().getDataString());

        // call_ll records type 3 and shows the server's message instead of dialling.
        click(screen, R.id.call_ll);
        waitFor(() -> bookings().size() == 3 && dialogMessage() != null);
        assertEquals("已通知服务顾问，请保持电话畅通", dialogMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
        List<ServiceRoutes.Booking> made = bookings();
        // Bookings arrive in click order, so types 1, 2, 3 match the three clicks.
        assertEquals("1", made.get(0).type);
        assertEquals("2", made.get(1).type);
        assertEquals("3", made.get(2).type);
        // The booking carries the userid from preferences.
        assertEquals("u1", made.get(2).userid);
    }

    @Test
    public void oneKeyRescueCallsSendsLocationAndEditsTheCompany() {
        KeyRescueActivity screen = Robolectric.buildActivity(KeyRescueActivity.class).setup().get();
        // With no saved company, each column lists one line per entry, each ended by a newline:
        // two rescue lines plus fixed emergency numbers.
        assertEquals("4008108208\n4006695566\n", text(screen, R.id.notity_phone_left));
        assertEquals("中国汽车救援\n大众道路救援\n", text(screen, R.id.notity_name_left));
        assertEquals("110\n120\n122\n", text(screen, R.id.notity_num_left));
        assertEquals("报警\n急救\n交通事故\n", text(screen, R.id.notity_address_left));

        // Here the adviser is called directly with ACTION_CALL rather than opening the dialler.
        click(screen, R.id.call_advisor);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13911112222", call.getDataString());
        click(screen, R.id.call_shop);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("tel:01088886666", shadowOf(screen).getNextStartedActivity().getDataString());
        // Both calls recorded a booking, the shop one as type 2.
        assertEquals(2, bookings().size());
        assertEquals("2", bookings().get(1).type);

        // The inform button opens the chat at once, with no server request to wait for.
        click(screen, R.id.call_infrom);
        assertEquals(PrivMsgDetailActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen, R.id.notity_ll); // no saved contact: the first rescue number
        assertEquals("tel:4008108208", shadowOf(screen).getNextStartedActivity().getDataString());

        // The edit button finishes this screen and starts SetCompanyActivity.
        click(screen, R.id.rescue_img_right);
        assertTrue(screen.isFinishing());
        SetCompanyActivity company = open(screen, SetCompanyActivity.class);
        // The name is checked before the phone; each empty field shows its own dialog and keeps
        // the screen open.
        click(company, R.id.set_company_btn_save);
        assertEquals("请输入救援公司名称", dialogMessage());
        ((EditText) company.findViewById(R.id.set_company_ev)).setText("平安救援");
        click(company, R.id.set_company_btn_save);
        assertEquals("请输入救援公司电话", dialogMessage());
        assertFalse(company.isFinishing());
        ((EditText) company.findViewById(R.id.set_company_phone_ev)).setText("95511");
        // With both fields filled the screen finishes and starts a fresh KeyRescueActivity showing
        // the saved contact.
        click(company, R.id.set_company_btn_save);
        assertTrue(company.isFinishing());
        KeyRescueActivity again = open(company, KeyRescueActivity.class);
        // The saved contact replaces the rescue list as a single line with no trailing newline,
        // while the emergency numbers stay the same.
        assertEquals("95511", text(again, R.id.notity_phone_left));
        assertEquals("平安救援", text(again, R.id.notity_name_left));
        assertEquals("110\n120\n122\n", text(again, R.id.notity_num_left));
        // notity_ll now calls the saved number instead of the first rescue number.
        click(again, R.id.notity_ll);
        Intent contact = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, contact.getAction());
        assertEquals("tel:95511", contact.getDataString());
    }

    @Test
    public void myBookingsListsDatesAndTypesAndMarksThemRead() {
        // Starting at 2 makes the reset to 0 on opening visible.
        SharedPreferencesHelper.putString("book_fallow_unread", 2);
        ServiceRoutes.Booking booking = new ServiceRoutes.Booking();
        booking.userid = "u1";
        booking.type = "2";
        booking.createtime = "2014-05-06 09:30";
        booking.booktime = "2014-05-08 10:00";
        ServiceRoutes.Booking undated = new ServiceRoutes.Booking();
        undated.userid = "u1";
        undated.type = "1";
        // This booking has no booktime and a createtime shorter than a date.
        undated.createtime = "2014-05";
        // Bookings are added under the same lock the server uses.
        synchronized (area) {
            area.bookings.add(booking);
            area.bookings.add(undated);
        }
        MyAppointActivity screen = Robolectric.buildActivity(MyAppointActivity.class).setup().get();
        // The unread count is already 0 once setup returns, before the list has loaded.
        assertEquals(0, SharedPreferencesHelper.getInt("book_fallow_unread", -1));
        ListView list = (ListView) screen.findViewById(R.id.lv_appoint);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The date is the label plus the first ten characters of createtime: "2014-05-06 09:30"
        // gives "2014-05-06".
        assertEquals("预约日期2014-05-06", ((TextView) row.findViewById(R.id.my_appoint_date_id)).getText().toString());
        assertEquals("2014-05-08 10:00", ((TextView) row.findViewById(R.id.my_appoint_time_id)).getText().toString());
        // Type "2" shows as the maintenance label.
        assertEquals("保养", ((TextView) row.findViewById(R.id.my_appoint_type_id)).getText().toString());
        row = list.getAdapter().getView(1, null, list); // a creation time shorter than a date
        assertEquals("预约日期2014-05", ((TextView) row.findViewById(R.id.my_appoint_date_id)).getText().toString());

        click(screen, R.id.universal_btn_back);
        assertTrue(screen.isFinishing());
        // The booking's read flag is set on the server by a request from the screen, so the test
        // waits for it after leaving.
        waitFor(() -> booking.read);
    }

    @Test
    public void evaluationsListBothKindsAndARatingIsStored() {
        ActivityController<SerEvaluationActivity> controller = Robolectric.buildActivity(SerEvaluationActivity.class).setup();
        SerEvaluationActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.evalut_list_view);
        // The repair tab is shown first; its row 0 is not yet scored.
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("维修记录2014-05-06", ((TextView) row.findViewById(R.id.case_list_item_time)).getText().toString());
        assertEquals("未评分", ((TextView) row.findViewById(R.id.case_list_item_fen)).getText().toString());

        // Switching to maintenance changes the rows of the same list, so the adapter is read
        // again.
        click(screen, R.id.rbtn_mainten);
        row = list.getAdapter().getView(0, null, list);
        assertEquals("保养记录2014-06-12", ((TextView) row.findViewById(R.id.case_list_item_time)).getText().toString());
        assertEquals("已评分", ((TextView) row.findViewById(R.id.case_list_item_fen)).getText().toString());
        list.performItemClick(null, 0, 0);
        SerEvalutionSubActivity scored = open(screen, SerEvalutionSubActivity.class);
        waitFor(() -> text(scored, R.id.pro_con_id).length() > 0);
        // An already scored record hides the save button and shows its stored quality rating of 4.
        assertEquals(View.GONE, scored.findViewById(R.id.maint_save).getVisibility());
        assertEquals(4f, ((RatingBar) scored.findViewById(R.id.subevaluate_ratingbar_quality)).getRating(), 0);

        click(screen, R.id.rbtn_repair);
        list.performItemClick(null, 0, 0);
        SerEvalutionSubActivity sub = open(screen, SerEvalutionSubActivity.class);
        waitFor(() -> text(sub, R.id.pro_con_id).length() > 0);
        assertEquals("测试车主", text(sub, R.id.name_id));
        assertEquals("京A12345", text(sub, R.id.car_num_id));
        assertEquals("更换刹车片", text(sub, R.id.pro_con_id));
        assertEquals("维修", text(sub, R.id.pro_type_id));
        // Saving with no rating given only shows a toast.
        click(sub, R.id.maint_save);
        assertEquals("请先为本次服务打分", ShadowToast.getTextOfLatestToast());

        RatingBar quality = (RatingBar) sub.findViewById(R.id.subevaluate_ratingbar_quality);
        RatingBar service = (RatingBar) sub.findViewById(R.id.subevaluate_ratingbar_level);
        quality.setRating(3);
        // The listener is called by hand with fromUser true, so the screen takes the change as the
        // user's own and not only as setRating's.
        quality.getOnRatingBarChangeListener().onRatingChanged(quality, 3, true);
        service.setRating(5);
        service.getOnRatingBarChangeListener().onRatingChanged(service, 5, true);
        click(sub, R.id.maint_save);
        waitFor(sub::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // records.get(0) is the repair record just rated; the server stored the flag and both star
        // counts.
        ServiceRoutes.Record record = area.records.get(0);
        assertEquals(1, record.scored);
        assertEquals(3, record.qualitystar);
        assertEquals(5, record.servicestar);

        // The list started the detail for a result. Handing back even RESULT_CANCELED makes it
        // reload, and the wait ends when row 0 shows as scored.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> "已评分".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.case_list_item_fen)).getText().toString()));
    }

    @Test
    public void repairRecordShowsTheOwnerAndTheCar() {
        // Frame and engine numbers are set on the stored user before the screen loads, so they
        // come from the server reply.
        Store.User owner = server.store.findUser("u1");
        owner.carframe = "LFV2A21K8E3012345";
        owner.enginenum = "E12345";
        // The "id" extra selects record r1.
        RepairActivity screen = Robolectric.buildActivity(RepairActivity.class, new Intent().putExtra("id", "r1")).setup().get();
        waitFor(() -> text(screen, R.id.pro_con_id).length() > 0);
        assertEquals("测试车主", text(screen, R.id.name_id));
        assertEquals("京A12345", text(screen, R.id.car_num_id));
        assertEquals("大众", text(screen, R.id.cars_id));
        assertEquals("北京", text(screen, R.id.city_id));
        assertEquals("LFV2A21K8E3012345", text(screen, R.id.chassis_num_id));
        assertEquals("E12345", text(screen, R.id.engines_num_id));
        assertEquals("速腾", text(screen, R.id.models_id));
    }

    @Test
    public void carNoticesListNewestFirstAndShowTheText() throws Exception {
        SharedPreferencesHelper.putString("car_notification_unread", 0);
        push(8, "您的爱车该保养了");
        push(8, "年检即将到期");
        // Each car-notice push raises the unread count at once, from 0 to 2.
        assertEquals(2, SharedPreferencesHelper.getInt("car_notification_unread", 0));

        NotifyActivity screen = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        assertEquals("车辆通知", text(screen, R.id.tv_center));
        // Opening the list resets the count to 0 and marks every stored notice for u1 read.
        assertEquals(0, SharedPreferencesHelper.getInt("car_notification_unread", -1));
        ListView list = (ListView) screen.findViewById(R.id.notity_list_item_id);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Newest first: the second push has the later timestamp, so it is row 0.
        assertEquals("年检即将到期", ((TextView) first.findViewById(R.id.notity_title)).getText().toString());
        for (PrivMsgDetailItem item : PrivmsgDetailTable.fetchCarNotification4User(screen, "u1")) {
            assertEquals(PrivMsgDetailItem.STATUS_READ, item.getSendStatus());
        }

        list.performItemClick(first, 0, 0);
        NotityServiceInformation detail = open(screen, NotityServiceInformation.class);
        assertEquals("年检即将到期", text(detail, R.id.notify_inform_tv));
    }

    @Test
    public void adviserButtonOpensTheChatWithTheConsultant() throws Exception {
        // Logs in to the chat server first so the message sent below actually goes out; ChatPeer
        // then receives as consultant1.
        XmppManager.getInstance(AppApplication.getInstance()).login();
        ChatPeer consultant = new ChatPeer(server.store, "consultant1");
        try {
            Activity tab = Robolectric.buildActivity(ServiceActivity.class).setup().get();
            click(tab, R.id.ser_adviso_btn);
            PrivMsgDetailActivity chat = open(tab, PrivMsgDetailActivity.class);
            assertEquals("王顾问", text(chat, R.id.tv_name));
            ((EditText) chat.findViewById(R.id.et_content)).setText("请帮我预约保养");
            click(chat, R.id.btn_send);
            // next returns the next message delivered to the consultant, whose JSON body holds the
            // typed text.
            assertEquals("请帮我预约保养", new JSONObject(consultant.next().getBody()).getString("content"));
        } finally {
            // Closing the peer and stopping the manager in finally keeps the chat connection from
            // lasting into later tests.
            consultant.close();
            XmppManager.getInstance(AppApplication.getInstance()).stopXmppManager();
        }
    }

    @Test
    public void refusalsFromTheServer() {
        // An id the server does not know makes it refuse both requests below.
        SharedPreferencesHelper.putString("userid", "nobody");
        // booking: the message is shown, and after OK the adviser is dialled all the same
        KeyAppointActivity booking = Robolectric.buildActivity(KeyAppointActivity.class).setup().get();
        click(booking, R.id.adviso_ll);
        waitFor(() -> dialogMessage() != null);
        assertEquals("用户不存在", dialogMessage());
        // While the message shows, nothing has been dialled yet.
        assertNull(shadowOf(booking).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(booking).peekNextStartedActivity() != null);
        assertEquals("tel:13911112222", shadowOf(booking).getNextStartedActivity().getDataString());

        // A refused booking leaves nothing stored on the server.
        assertTrue(bookings().isEmpty());

        // a record the server does not know closes its screen
        Intent intent = new Intent().putExtra("id", "r9").putExtra("userid", "u1").putExtra("notscored", true);
        SerEvalutionSubActivity record = Robolectric.buildActivity(SerEvalutionSubActivity.class, intent).setup().get();
        waitFor(record::isFinishing);
        // The test expects the general network error toast for this refusal, not the server's own
        // message.
        assertEquals("网络错误，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
