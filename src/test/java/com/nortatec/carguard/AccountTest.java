/*
 * Drives the real screens through Robolectric for start-up, login, registration, tab switching and
 * the chat conflict. Each step checks what a user would see, as well as the requests and data the
 * test server (server, from HostTestBase) recorded. Helpers type into fields, click views, and
 * wait for dialogs, toasts and started screens. Started screens are then built by hand from the
 * captured intents, because Robolectric does not run them on its own. Most tests log in first with
 * PHONE and "123456". The assertions expect that account to map to chat user "u1" and consultant
 * "c1".
 */
package com.nortatec.carguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.activity.CarBandActivity;
import com.nortatec.carguard.activity.LoginActivity;
import com.nortatec.carguard.activity.MainActivity;
import com.nortatec.carguard.activity.RegisterActivity;
import com.nortatec.carguard.activity.RegisterActivity2;
import com.nortatec.carguard.activity.XmppConflictDialogActivity;
import com.nortatec.carguard.modle.CarBrand;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.sysconstants.SysConstants;
import com.nortatec.carguard.xmpp.XmppManager;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import carguard.host.AccountRoutes;
import carguard.host.AppServer;
import carguard.host.ChatPeer;
import carguard.host.HostTestBase;
import carguard.host.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, login, registration, the main tabs and the chat conflict, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends HostTestBase {

    /**
     * The account whose password is "123456" in the test server's data, as the login tests assert.
     */
    static final String PHONE = "13800000001";

    // ---- helpers -------------------------------------------------------------------------

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick runs the view's click listener at once on the test thread.
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The alert dialog shown since the last reset, once it shows. */
    static AlertDialog waitForDialog() {
        // Only the latest dialog is checked, so a test resets ShadowAlertDialog before expecting a
        // new dialog while an older one may still be showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        // String.valueOf makes a dialog with no message compare as "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static void waitForToast(String text) {
        // Only the newest toast counts, so an earlier toast with the same text cannot satisfy a
        // later wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent waitForStart(Activity from, Class<?> screen) {
        // Peeking lets the wait leave the intent in place. getNextStartedActivity then takes it
        // off, so each start can be awaited only once.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started screen is checked by class name on the intent's component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the app is logged in to the chat stand-in with the account of the login reply. */
    static void waitForChat(String user) {
        // Checks first that the login reply set the chat account, then waits for a connected and
        // authenticated connection.
        assertEquals(user, SysConstants.XMPP_USER_NAME);
        XmppManager xmpp = AppApplication.getInstance().getXmppManager();
        waitFor(() -> xmpp.checkConnectValid(xmpp.getConnection()));
    }

    /** The intent of the tab the tab host shows (Robolectric's tab host starts no child). */
    static Intent currentTab(MainActivity tabs) {
        TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
        // Reads the current tab spec's content intent, because no child screen runs for the tab.
        return shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
    }

    /** Waits for a screen started for a result and returns the intent that started it. */
    static Intent waitForStartForResult(Activity from, Class<?> screen) {
        waitForStart(from, screen);
        // Robolectric keeps starts-for-result in a separate list, so it still holds this start
        // after waitForStart took the plain one. Its intent is later paired with receiveResult.
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** Fails unless the last request to the path carried its data in a POST body, none in its address. */
    static void assertSentInBody(AppServer server, String path) {
        // reduce((a, b) -> b) keeps the last matching request. get() throws if the path was never
        // requested, which fails the test.
        AppServer.Request sent = server.requests.stream().filter(r -> r.path.equals(path)).reduce((a, b) -> b).get();
        assertEquals("POST", sent.method);
        // A null query means the address carried no parameters.
        assertNull(sent.query);
    }

    /** Logs in through the login screen and returns the intent that opens the tabs. */
    static Intent logIn(String account, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The typing waits until the screen's start-up replies have come in.
        waitForReplies();
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        Intent main = waitForStart(login, MainActivity.class);
        // The login screen must finish itself once it has started the tabs.
        assertTrue(login.isFinishing());
        return main;
    }

    // ---- start and version check ---------------------------------------------------------

    @Test
    public void launcherOpensLoginAndOffersOnlyANewerVersion() {
        // Resolves the manifest's launcher entry, the same way the home screen does.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        waitForReplies();
        // With the server's default latest version, no update dialog shows, and the account field
        // is empty because nothing is saved yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", text(login, R.id.et_account));

        // Raising the server's latest version to "1.1" makes the next login screen show the update
        // dialog, which cannot be cancelled.
        AccountRoutes.latestVersion = "1.1";
        Robolectric.setupActivity(LoginActivity.class);
        AlertDialog dialog = waitForDialog();
        assertEquals(str(R.string.versionupdate), shadowOf(dialog).getTitle());
        assertEquals(str(R.string.update_has_new_message), message(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
    }

    // ---- log in --------------------------------------------------------------------------

    @Test
    public void rightPasswordOpensTabsAndChatAndTheAccountIsPrefilledNextTime() {
        Intent main = logIn(PHONE, "123456");
        // The login request must send its data in a POST body, not in the address.
        assertSentInBody(server, "user/login");
        // The saved "password" preference must not hold the plain password.
        assertFalse(SharedPreferencesHelper.getString("password", "").contains("123456"));

        MainActivity tabs = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The tabs open on CheckActivity.
        assertEquals("com.nortatec.carguard.activity.CheckActivity", currentTab(tabs).getComponent().getClassName());
        waitForChat("u1");
        // The consultant id from the login reply is saved.
        assertEquals("c1", SharedPreferencesHelper.getString("consultantid", ""));

        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        // A second login screen prefills the saved account but leaves the password empty.
        assertEquals(PHONE, text(again, R.id.et_account));
        assertEquals("", text(again, R.id.et_password));
    }

    @Test
    public void loginRefusals() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        waitForReplies();
        // An empty account is refused with a dialog before the password is looked at.
        click(login, R.id.btn_login);
        assertEquals(str(R.string.unameNull), message(waitForDialog()));

        type(login, R.id.et_account, PHONE);
        click(login, R.id.btn_login);
        // With an account but no password, the password dialog appears.
        assertEquals(str(R.string.upwdNull), message(waitForDialog()));

        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        waitForReplies();
        // A wrong password shows the server's own message text, starts no screen, and leaves the
        // login screen open.
        assertEquals("密码错误", message(waitForDialog()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginOfAUserWithoutConsultantOpensTheTabs() {
        // Without the user's consultant in the store, login still opens the tabs. The "c1" default
        // passed to getString proves the saved consultantid is an empty string, not a missing
        // value.
        server.store.consultants.remove("c1");
        logIn(PHONE, "123456");
        assertEquals("", SharedPreferencesHelper.getString("consultantid", "c1"));
    }

    // ---- register ------------------------------------------------------------------------

    @Test
    public void registerCreatesAndLogsInTheUser() {
        String phone = "13900000009";
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.btn_register);
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
                waitForStart(login, RegisterActivity.class)).setup().get();

        // A ten-digit number is refused with a toast before any code is requested.
        type(reg, R.id.reg_phone_num, "2390000000");
        click(reg, R.id.reg_btn_get_code);
        waitForToast(str(R.string.reg_phonenum_error));

        type(reg, R.id.reg_phone_num, phone);
        click(reg, R.id.reg_btn_get_code);
        Button getCode = (Button) reg.findViewById(R.id.reg_btn_get_code);
        // A valid number disables the button and starts a countdown whose text ends in "秒后重新发送".
        waitFor(() -> !getCode.isEnabled() && getCode.getText().toString().endsWith("秒后重新发送"));
        waitFor(() -> server.store.smsCodes.containsKey(phone));
        // The real code is read from the server's store instead of from any message.
        String code = server.store.smsCodes.get(phone);

        // Each row holds the password, the confirmation and the expected toast, checked in order:
        // empty, five characters, and mismatched.
        Object[][] refused = {
                {"", "", R.string.reg_pwd_empty},
                {"abc12", "abc12", R.string.reg_pwd_length},
                {"abc123", "abc124", R.string.reg_pwd_disaccord},
        };
        for (Object[] c : refused) {
            type(reg, R.id.reg_pwd, (String) c[0]);
            type(reg, R.id.reg_confirm_pwd, (String) c[1]);
            click(reg, R.id.reg_next_step);
            waitForToast(str((Integer) c[2]));
        }
        type(reg, R.id.reg_pwd, "abc123");
        type(reg, R.id.reg_confirm_pwd, "abc123");
        click(reg, R.id.reg_next_step);
        // Valid passwords with no code entered give the empty-code toast.
        waitForToast(str(R.string.reg_vercode_empty));

        // Picks a code certain to differ from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        type(reg, R.id.reg_verify_code, code.equals("000000") ? "111111" : "000000");
        click(reg, R.id.reg_next_step);
        waitForToast("验证码错误");

        type(reg, R.id.reg_verify_code, code);
        click(reg, R.id.reg_next_step);
        Intent step2 = waitForStart(reg, RegisterActivity2.class);
        // The phone number is handed to the second step as the "phoneNum" extra.
        assertEquals(phone, step2.getStringExtra("phoneNum"));
        RegisterActivity2 reg2 = Robolectric.buildActivity(RegisterActivity2.class, step2).setup().get();

        // A tap refused by the screen's own checks leaves the button working.
        click(reg2, R.id.reg_register);
        waitForToast(str(R.string.reg_car_series_empty));

        click(reg2, R.id.reg_car_series);
        Intent pick = waitForStartForResult(reg2, CarBandActivity.class);
        CarBandActivity band = Robolectric.buildActivity(CarBandActivity.class, pick).setup().get();
        ListView series = (ListView) band.findViewById(R.id.listview);
        // The fourth entry of the car list is expected to be 大众速腾, filed under the letter 大.
        CarBrand picked = (CarBrand) series.getItemAtPosition(3);
        assertEquals("大众速腾", picked.getName());
        assertEquals("大", picked.getLetter());
        // Clicking the entry must finish the picker. Its result is then passed back by hand with
        // receiveResult.
        shadowOf(series).performItemClick(3);
        assertTrue(band.isFinishing());
        shadowOf(reg2).receiveResult(pick, Activity.RESULT_OK, shadowOf(band).getResultIntent());
        assertEquals("大众速腾", text(reg2, R.id.reg_car_series));

        click(reg2, R.id.reg_register);
        waitForToast(str(R.string.reg_car_shop_empty));

        // Reset so that waitForDialog waits for the city dialog and not an older one. The first
        // city is 北京, and its first shop is 北京东方4S店.
        ShadowAlertDialog.reset();
        click(reg2, R.id.reg_choose_city);
        shadowOf(waitForDialog()).clickOnItem(0);
        assertEquals("北京", text(reg2, R.id.reg_choose_city));
        ShadowAlertDialog.reset();
        click(reg2, R.id.reg_choose_4s);
        shadowOf(waitForDialog()).clickOnItem(0);
        assertEquals("北京东方4S店", text(reg2, R.id.reg_choose_4s));

        click(reg2, R.id.reg_register);
        // A complete form opens the tabs directly, with no separate login.
        waitForStart(reg2, MainActivity.class);
        assertSentInBody(server, "user/registerUser");
        assertFalse(SharedPreferencesHelper.getString("password", "").contains("abc123"));
        Store.User user = server.store.findUser(phone);
        // The server stores the new user with the plain password, the chosen series and consultant
        // "c1". On the device, only the mobile preference keeps the phone, and the saved password
        // is not plain.
        assertEquals("abc123", user.password);
        assertEquals("大众速腾", user.brand);
        assertEquals("c1", user.consultantId);
        assertEquals(phone, SharedPreferencesHelper.getString("mobile", ""));
        // The chat login uses the new user's id from the server.
        waitForChat(user.userid);
    }

    // ---- main tabs -----------------------------------------------------------------------

    @Test
    public void tabButtonsJumpsAndBack() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, logIn(PHONE, "123456")).setup();
        MainActivity tabs = controller.get();
        TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
        String[] screens = {"CheckActivity", "ServiceActivity", "CommonActivity", "SetActivity"};
        int[] buttons = {R.id.tab_check, R.id.tab_serv, R.id.tab_common, R.id.tab_setting};
        // Buttons are clicked from last to first, so every click moves away from the tab already
        // showing, starting at tab 0.
        for (int i = buttons.length - 1; i >= 0; i--) {
            click(tabs, buttons[i]);
            assertEquals(i, host.getCurrentTab());
            assertEquals("com.nortatec.carguard.activity." + screens[i], currentTab(tabs).getComponent().getClassName());
        }

        Intent jump = new Intent(tabs, MainActivity.class).putExtra("jump_to_maintab", 2);
        // A new intent with jump_to_maintab 2 switches the running screen to the third tab.
        controller.newIntent(jump);
        assertEquals(2, host.getCurrentTab());

        // Back on the tabs moves the task to the background instead of finishing it.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(tabs).isTaskMovedToBack());
    }

    // ---- chat conflict -------------------------------------------------------------------

    @Test
    public void sameAccountElsewhereShowsConflictAndOkReturnsToLogin() throws Exception {
        Intent main = logIn(PHONE, "123456");
        MainActivity tabs = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitForChat("u1");

        // A second chat login as "u1" is expected to close the app's connection with a conflict.
        // The tabs must then start the conflict screen and finish.
        ChatPeer elsewhere = new ChatPeer(server.store, "u1");
        Intent conflict = waitForStart(tabs, XmppConflictDialogActivity.class);
        assertTrue(tabs.isFinishing());
        elsewhere.close();

        // Reset so that the wait returns the conflict screen's dialog.
        ShadowAlertDialog.reset();
        XmppConflictDialogActivity dialogScreen =
                Robolectric.buildActivity(XmppConflictDialogActivity.class, conflict).setup().get();
        AlertDialog dialog = waitForDialog();
        assertEquals(str(R.string.tv_xmppconfilict), message(dialog));
        // The OK button must start the login screen and finish the conflict screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(dialogScreen, LoginActivity.class);
        assertTrue(dialogScreen.isFinishing());
    }
}
