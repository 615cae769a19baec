/*
 * Drives the Settings tab end to end under Robolectric against the test host from HostTestBase.
 * Each test starts logged in as the seed phone number and walks a settings row into its screen. A
 * row tap is turned into a real activity built from the intent the tap recorded. The test acts on
 * that activity through the AccountTest helpers, then checks both the UI and the host's Store.User
 * record, which the host updates in place. Screens started for a result go through openForResult,
 * which keeps the request so returnResult can hand the child's result back; call them in that
 * order, on the same pair.
 */
package com.nortatec.carguard;

import static com.nortatec.carguard.AccountTest.PHONE;
import static com.nortatec.carguard.AccountTest.click;
import static com.nortatec.carguard.AccountTest.logIn;
import static com.nortatec.carguard.AccountTest.message;
import static com.nortatec.carguard.AccountTest.str;
import static com.nortatec.carguard.AccountTest.text;
import static com.nortatec.carguard.AccountTest.type;
import static com.nortatec.carguard.AccountTest.waitForDialog;
import static com.nortatec.carguard.AccountTest.waitForStart;
import static com.nortatec.carguard.AccountTest.waitForStartForResult;
import static com.nortatec.carguard.AccountTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.activity.CommonCityActivity;
import com.nortatec.carguard.activity.ConsultantInforActivity;
import com.nortatec.carguard.activity.LoginActivity;
import com.nortatec.carguard.activity.LoginUpdateConfimActivity;
import com.nortatec.carguard.activity.MainActivity;
import com.nortatec.carguard.activity.ModifyShopActivity;
import com.nortatec.carguard.activity.PersonalSetActivity;
import com.nortatec.carguard.activity.PersonalSetActivity2;
import com.nortatec.carguard.activity.RecommendedFeedbackActivity;
import com.nortatec.carguard.activity.SetActivity;
import com.nortatec.carguard.activity.UpdateNameActivity;
import com.nortatec.carguard.activity.UpdatePhoneActivity;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.sysconstants.SysConstants;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import carguard.host.AccountRoutes;
import carguard.host.HostTestBase;
import carguard.host.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Settings tab and its screens, after logging in as the seed user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HostTestBase {

    /**
     * The logged-in main screen; openSettings makes it the parent of settings, and the logout test
     * checks that it finishes.
     */
    private MainActivity tabs;
    private SetActivity settings;
    /**
     * Live store record of the seed user u1; assertions read its fields directly to see what the
     * app's requests changed on the server side.
     */
    private Store.User user;

    @Before
    public void openSettings() {
        // logIn yields the intent the login flow started, so the main screen is built as it would
        // be after a successful login with the seed password.
        tabs = Robolectric.buildActivity(MainActivity.class, logIn(PHONE, "123456")).setup().get();
        click(tabs, R.id.tab_setting);
        // The settings screen is built from the intent that the tab switch produced, as returned
        // by currentTab, rather than being created by the tab host.
        settings = Robolectric.buildActivity(SetActivity.class, AccountTest.currentTab(tabs)).setup().get();
        shadowOf(settings).setParent(tabs);
        user = server.store.users.get("u1");
        // Clears dialogs recorded during login so that waitForDialog in a test sees only dialogs
        // opened by the settings screens.
        ShadowAlertDialog.reset();
    }

    /** Taps a settings row and opens the screen it starts. */
    private <T extends Activity> T openRow(int row, Class<T> screen) {
        ListView list = (ListView) settings.findViewById(R.id.set_list_item_id);
        shadowOf(list).performItemClick(row);
        // waitForStart waits until settings has started the given class and returns that intent;
        // building from it keeps the extras the app sent.
        return Robolectric.buildActivity(screen, waitForStart(settings, screen)).setup().get();
    }

    /**
     * Request of the most recent openForResult call; returnResult matches the child's result
     * against it, so it only serves the last child opened.
     */
    private Intent request;

    /**
     * Waits for from to start screen for a result, keeps that request and builds the child from
     * it.
     */
    private <T extends Activity> T openForResult(Activity from, Class<T> screen) {
        request = waitForStartForResult(from, screen);
        return Robolectric.buildActivity(screen, request).setup().get();
    }

    private void returnResult(Activity from, Activity screen) {
        // Feeds the child's result code and intent to the parent's onActivityResult; the child
        // must have set its result, normally by finishing, before this runs.
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void personalInformationShowsAndChangesTheProfile() {
        PersonalSetActivity personal = openRow(0, PersonalSetActivity.class);
        ListView rows = (ListView) personal.findViewById(R.id.per_set_list_item_id);
        // The profile list is filled only after the server reply, so the adapter is null until
        // then.
        waitFor(() -> rows.getAdapter() != null);
        // Adapter positions used below: 0 the seed phone, 1 the name, 2 the sex label, 3 the
        // mobile number, 4 the city and 5 the plate.
        assertEquals(PHONE, rows.getAdapter().getItem(0));
        assertEquals("测试车主", rows.getAdapter().getItem(1));
        assertEquals(str(R.string.man), rows.getAdapter().getItem(2));
        assertEquals("京A12345", rows.getAdapter().getItem(5));

        // name
        shadowOf(rows).performItemClick(1);
        UpdateNameActivity name = openForResult(personal, UpdateNameActivity.class);
        assertEquals("测试车主", text(name, R.id.please_et));
        // An empty name is refused with a toast and the screen stays open; only a non-empty name
        // is sent to the server.
        type(name, R.id.please_et, "");
        click(name, R.id.updatename_save_btn);
        waitForToast(str(R.string.toast_notify_input_empty));
        type(name, R.id.please_et, "新名字");
        click(name, R.id.updatename_save_btn);
        // The screen finishes only after the server accepted the name, so the store already holds
        // it before the parent hears of it.
        waitFor(name::isFinishing);
        assertEquals("新名字", user.name);
        // Returning the result makes the personal screen reload, so row 1 shows the new name once
        // the replies are processed.
        returnResult(personal, name);
        waitForReplies();
        assertEquals("新名字", rows.getAdapter().getItem(1));

        // sex
        shadowOf(rows).performItemClick(2);
        AlertDialog sex = waitForDialog();
        // Choice index 1 is saved as sex "1"; the following name check shows that the sex update
        // did not overwrite the earlier name change.
        shadowOf(sex).clickOnItem(1);
        sex.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForReplies();
        assertEquals("1", user.sex);
        assertEquals("新名字", user.name);
        AccountTest.assertSentInBody(server, "user/modify");

        // city, as the city screen returns it
        shadowOf(rows).performItemClick(4);
        Intent cityRequest = waitForStartForResult(personal, CommonCityActivity.class);
        assertTrue(cityRequest.getBooleanExtra("from_PersonalSet", false));
        // The city screen is not driven; its reply is imitated with result code 4 and a city
        // extra, which the personal screen forwards to the server.
        shadowOf(personal).receiveResult(cityRequest, 4, new Intent().putExtra("city", "上海"));
        waitForReplies();
        assertEquals("上海", user.city);

        // phone, with its SMS code
        String phone = "13700000007";
        shadowOf(rows).performItemClick(3);
        UpdatePhoneActivity update = openForResult(personal, UpdatePhoneActivity.class);
        assertEquals(PHONE, text(update, R.id.phone_et));
        type(update, R.id.phone_et, phone);
        click(update, R.id.btn_get_code);
        Button getCode = (Button) update.findViewById(R.id.btn_get_code);
        // Asking for a code starts the resend countdown: the button text ends with the resend
        // suffix and the button is no longer clickable.
        waitFor(() -> getCode.getText().toString().endsWith(str(R.string.interval_resend)));
        assertTrue(!getCode.isClickable());
        // A wrong code gets a server error dialog and leaves the stored mobile unchanged; the
        // valid code is then read from the host's smsCodes for the new number.
        type(update, R.id.et_verify_code, "x");
        click(update, R.id.phone_save_btn);
        waitForReplies();
        assertEquals("验证码错误", message(waitForDialog()));
        assertEquals(PHONE, user.mobile);
        type(update, R.id.et_verify_code, server.store.smsCodes.get(phone));
        click(update, R.id.phone_save_btn);
        waitFor(update::isFinishing);
        assertEquals(phone, user.mobile);
        // The new number is also saved under the mobile preference, which the login screen
        // pre-fills its account field from, as checked at the end.
        assertEquals(phone, SharedPreferencesHelper.getString("mobile", ""));
        returnResult(personal, update);
        waitForReplies();
        assertEquals(phone, rows.getAdapter().getItem(3));

        Robolectric.setupActivity(LoginActivity.class);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(phone, text(login, R.id.et_account));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        LoginUpdateConfimActivity change = openRow(2, LoginUpdateConfimActivity.class);
        assertEquals(PHONE, text(change, R.id.user_et));
        // Each refused entry pairs with the prompt at the same index: wrong old password, a new
        // password containing a space, and a mismatched confirmation.
        String[][] refused = {
                {"111111", "abc123", "abc123"},
                {"123456", "abc 12", "abc 12"},
                {"123456", "abc123", "abc124"},
        };
        int[] prompts = {R.string.password_error, R.string.password_empty_error, R.string.password_different_error};
        for (int i = 0; i < refused.length; i++) {
            type(change, R.id.oldPWD_et, refused[i][0]);
            type(change, R.id.newPWD_et, refused[i][1]);
            type(change, R.id.conf_newPWD_et, refused[i][2]);
            click(change, R.id.updatelogin_save_btn);
            waitForToast(str(prompts[i]));
        }
        // The form still holds the last refused entry, so correcting only the confirmation makes
        // it valid.
        type(change, R.id.conf_newPWD_et, "abc123");
        click(change, R.id.updatelogin_save_btn);
        waitForStart(change, LoginActivity.class);
        waitForToast(str(R.string.changesuccess));
        assertEquals("abc123", user.password);
        AccountTest.assertSentInBody(server, "user/modifypassword");
        // The password preference must not contain the new password's text.
        assertTrue(!SharedPreferencesHelper.getString("password", "").contains("abc123"));

        // Logging in again with the new password only works if the host's record was really
        // changed.
        logIn(PHONE, "abc123");
    }

    @Test
    public void changeShopChangesTheConsultant() {
        // Row 1 is the shop change screen; picking the second city loads that city's shops from
        // the host, and its shop list has exactly one entry.
        ModifyShopActivity shop = openRow(1, ModifyShopActivity.class);
        click(shop, R.id.reg_choose_city);
        shadowOf(waitForDialog()).clickOnItem(1);
        waitForReplies();
        // Reset so waitForDialog returns the shop list and not the city dialog still recorded.
        ShadowAlertDialog.reset();
        click(shop, R.id.reg_choose_4s);
        AlertDialog shops = waitForDialog();
        assertEquals(1, shadowOf(shops).getItems().length);
        shadowOf(shops).clickOnItem(0);
        assertEquals("上海浦东4S店", text(shop, R.id.reg_choose_4s));
        click(shop, R.id.updatename_save_btn);
        waitFor(shop::isFinishing);
        waitForToast(str(R.string.modify_4s_success));
        // Saving moves the user to consultant c3 on the server and updates the cached consultant,
        // the chat peer name and the stored shop phone.
        assertEquals("c3", user.consultantId);
        assertEquals("张顾问", AppApplication.getConsultant().getConsultantname());
        assertEquals("consultant3", SysConstants.XMPP_DISTANT_NAME);
        assertEquals("02155557777", SharedPreferencesHelper.getString("shop_phone", ""));
    }

    @Test
    public void changeShopThenAnotherCitySavesNoShop() {
        ModifyShopActivity shop = openRow(1, ModifyShopActivity.class);
        click(shop, R.id.reg_choose_city);
        shadowOf(waitForDialog()).clickOnItem(1);
        waitForReplies();
        ShadowAlertDialog.reset();
        click(shop, R.id.reg_choose_4s);
        shadowOf(waitForDialog()).clickOnItem(0);
        ShadowAlertDialog.reset();
        // Picking another city after a shop drops that shop, so saving still closes the screen but
        // leaves the seed consultant c1 in place.
        click(shop, R.id.reg_choose_city);
        shadowOf(waitForDialog()).clickOnItem(0);
        waitForReplies();
        click(shop, R.id.updatename_save_btn);
        waitForReplies();
        assertTrue(shop.isFinishing());
        assertEquals("c1", user.consultantId);
    }

    @Test
    public void personalCardOpensThePhoneScreenWithoutAProfile() {
        // With the seed user removed, the profile request finds no record, so the card has no
        // number to pass and starts the phone screen without a phoneNum extra.
        server.store.users.remove("u1");
        PersonalSetActivity2 card = Robolectric.setupActivity(PersonalSetActivity2.class);
        waitForReplies();
        click(card, R.id.Rl_phone_info);
        assertNull(waitForStartForResult(card, UpdatePhoneActivity.class).getStringExtra("phoneNum"));
    }

    @Test
    public void consultantInformationFeedbackUpdateAndAbout() {
        ConsultantInforActivity consultant = openRow(3, ConsultantInforActivity.class);
        // The consultant name is filled in only after the reply arrives.
        waitFor(() -> text(consultant, R.id.consultant_tx_name).length() > 0);
        assertEquals("王顾问", text(consultant, R.id.consultant_tx_name));

        RecommendedFeedbackActivity feedback = openRow(4, RecommendedFeedbackActivity.class);
        // Empty feedback is refused with a toast; the filled-in text is recorded by AccountRoutes
        // as element 1 of the first entry.
        click(feedback, R.id.recommend_btn_sava);
        waitForToast(str(R.string.toast_notify_input_empty));
        type(feedback, R.id.recommend_edit, "希望增加保养提醒");
        click(feedback, R.id.recommend_btn_sava);
        waitFor(feedback::isFinishing);
        assertEquals("希望增加保养提醒", AccountRoutes.feedback.get(0)[1]);

        ListView list = (ListView) settings.findViewById(R.id.set_list_item_id);
        ShadowAlertDialog.reset();
        // Row 5 checks for updates: while the host's latest version matches the app, no dialog
        // appears; raising latestVersion brings up the new-version prompt.
        shadowOf(list).performItemClick(5);
        waitForReplies();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        AccountRoutes.latestVersion = "1.0.1";
        shadowOf(list).performItemClick(5);
        assertEquals(str(R.string.update_has_new_message), message(waitForDialog()));

        ShadowAlertDialog.reset();
        shadowOf(list).performItemClick(6);
        AlertDialog about = waitForDialog();
        TextView version = (TextView) shadowOf(about).getView().findViewById(R.id.tv_about_version);
        // The about dialog shows the version label followed by the app's version 1.0.
        assertEquals(str(R.string.version) + "1.0", version.getText().toString());
    }

    @Test
    public void logoutReturnsToLoginWhoseBackOffersToExit() {
        // Waits for the chat login so that logout has a live connection to close.
        AccountTest.waitForChat("u1");
        click(settings, R.id.exit);
        waitForStart(settings, LoginActivity.class);
        // Logout finishes the tab host as well and leaves the XMPP manager with no connection.
        assertTrue(tabs.isFinishing());
        assertNull(AppApplication.getInstance().getXmppManager().getConnection());

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        waitForReplies();
        // Back on the login screen asks for confirmation instead of leaving, and only the positive
        // button finishes it.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = waitForDialog();
        assertEquals(str(R.string.ok_exit), message(exit));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(login::isFinishing);
    }
}
