/*
 * Drives the Common tab and the screens it opens under Robolectric, checking what the user sees
 * and which screen or result follows each click. A shadow geocoder turns a faked GPS fix into a
 * city address. placeDevice sets that fix and the @Before method clears it, so a test that needs a
 * located device must call placeDevice before building the screen that asks for the position.
 * Helpers build the tab with a saved city, reopen whatever screen an activity last started from
 * its own intent, and read or click list rows through views built by the list's adapter. Every
 * test starts logged in as one user, because saved cars are kept per user.
 */
package com.nortatec.carguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import carguard.host.HostTestBase;

import com.baidu.mapapi.map.MapView;
import com.nortatec.cargard.R;
import com.nortatec.carguard.activity.CommonActivity;
import com.nortatec.carguard.activity.CommonCityActivity;
import com.nortatec.carguard.activity.TrafficCarsActivity;
import com.nortatec.carguard.activity.TrafficViolationsList;
import com.nortatec.carguard.application.AppCache;
import com.nortatec.carguard.modle.TrafficQueryCar;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/** The Common tab: weather, city picker, saved cars and violations, traffic map, guides, phones. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommonTabTest.CityGeocoder.class)
public class CommonTabTest extends HostTestBase {

    /** The device's geocoder: the address of the device's position (see placeDevice). */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static, so it outlives each test instance and is shared by every shadowed Geocoder. An
         * empty list means no address is found for any position.
         */
        static List<Address> addresses = new ArrayList<Address>();

        /**
         * Replaces Geocoder.getFromLocation for every screen. It ignores the coordinates and
         * maxResults and returns the same list for any position.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Before
    public void loggedIn() {
        // A fresh empty list, so a city placed by an earlier test cannot leak into this one and
        // the device starts with no known address.
        CityGeocoder.addresses = new ArrayList<Address>();
        // Saved cars are stored under this userid; savedCarsAndTheirViolations switches to another
        // id to show that list is empty.
        SharedPreferencesHelper.putString("userid", "u1");
    }

    /** Puts the device at a position whose address is in the given city. */
    private static void placeDevice(double latitude, double longitude, String city) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first so the app's location request is not refused for lack of permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The GPS provider must be enabled as well as given a last known fix, so a screen reading
        // that provider gets this location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // The locality is the full city name, e.g. "北京市". The tests then expect the screens to
        // show it without the trailing 市, as "北京".
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setAddressLine(0, city + "人民路1号");
        // Every later geocoder lookup, at any coordinates, now answers with this one address.
        CityGeocoder.addresses = Arrays.asList(address);
    }

    private static CommonActivity tab(String savedCity) {
        // The saved city decides what the tab shows. An empty string leaves the tab to find its
        // city from the device's position.
        SharedPreferencesHelper.putString("city", savedCity);
        CommonActivity tab = Robolectric.buildActivity(CommonActivity.class).setup().get();
        // Non-empty weather text is taken as the sign that the tab has loaded. Callers that need a
        // particular forecast wait again for that text.
        waitFor(() -> text(tab, R.id.weather_tv).length() > 0);
        return tab;
    }

    /** The screen the given one started last, opened. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so repeated calls open successive
        // started screens in order. A null means the click started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // The cast is unchecked. If the caller asks for the wrong T, the failure only shows as a
        // ClassCastException where the result is used.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Built with the started intent, so its extras reach the new screen, and setup takes it
        // through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row each call, so texts can be read
        // before the list is laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void clickRow(ListView list, int position) {
        // Calls the list's item-click listener with the same row view, position and id a real tap
        // would give.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Opens a picker dialog of the car screen and chooses an item by its text. */
    private static void pick(Activity screen, int field, String item) {
        screen.findViewById(field).performClick();
        // The field's click is expected to show a list AlertDialog; the latest shown dialog is
        // that picker.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // indexOf gives -1 when no item has exactly this text, which the assertion reports by
        // name.
        int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(item);
        assertTrue(item + " not offered", index >= 0);
        shadowOf(dialog).clickOnItem(index);
    }

    @Test
    public void weatherForSavedCityElseLocatedCity() {
        // A saved city is shown as stored, "province city", and its forecast is the one displayed.
        CommonActivity tab = tab("广东 广州");
        assertEquals("广东 广州", text(tab, R.id.dGPSText));
        assertEquals("天气：小雨", text(tab, R.id.weather_tv));
        assertEquals("温度：15℃~20℃", text(tab, R.id.temp_tv));
        assertEquals("洗车指数：不宜", text(tab, R.id.washnum_tv));
        // No driving-restriction line is shown for this city.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.restrict_tv).getVisibility());
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so March reads 2 and the tab is expected to show "3".
        assertEquals(String.valueOf(today.get(Calendar.MONTH) + 1), text(tab, R.id.dateTv));
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), text(tab, R.id.dateTv_day));
        ImageView icon = (ImageView) tab.findViewById(R.id.dForecastImage);
        // getCreatedFromResId tells which drawable resource the weather icon was given.
        assertEquals(R.drawable.pic_rain, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // a tab closed before the device knew its position hears the shared location client no more
        SharedPreferencesHelper.putString("city", "");
        // No saved city and no position yet, so this tab is left waiting for a location.
        ActivityController<CommonActivity> closed = Robolectric.buildActivity(CommonActivity.class).setup();
        // Destroyed before the device gets a position. Its city label still reads "" after the
        // next tab is located, so a closed tab no longer receives location answers.
        closed.pause().stop().destroy();
        placeDevice(39.91, 116.40, "北京市");
        CommonActivity located = tab("");
        assertEquals("", text(closed.get(), R.id.dGPSText));
        assertEquals("北京", text(located, R.id.dGPSText));
        assertEquals("天气：晴", text(located, R.id.weather_tv));
        // Beijing gets a visible restriction line beginning with its label prefix.
        assertEquals(View.VISIBLE, located.findViewById(R.id.restrict_tv).getVisibility());
        assertTrue(text(located, R.id.restrict_tv).startsWith("限行："));
        assertEquals(R.drawable.pic_sun,
                shadowOf(((ImageView) located.findViewById(R.id.dForecastImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cityPickerGivesProvinceCityOrLocatedCity() {
        // The controller is kept so the tab can be paused and resumed around the picker's result,
        // as on a real return.
        ActivityController<CommonActivity> tabControl = Robolectric.buildActivity(CommonActivity.class);
        SharedPreferencesHelper.putString("city", "北京");
        CommonActivity tab = tabControl.setup().get();
        waitFor(() -> "天气：晴".equals(text(tab, R.id.weather_tv)));
        tab.findViewById(R.id.location_ll).performClick();
        ShadowActivity.IntentForResult request = shadowOf(tab).getNextStartedActivityForResult();
        // The picker is started for result with request code 10, and its intent is reused to build
        // each picker below.
        assertEquals(10, request.requestCode);

        CommonCityActivity picker = Robolectric.buildActivity(CommonCityActivity.class, request.intent).setup().get();
        ListView provinces = (ListView) picker.findViewById(R.id.listView);
        waitFor(() -> provinces.getAdapter() != null);
        // Six rows: a "locate current city" row at 0, then five provinces with the last at 5.
        assertEquals(6, provinces.getAdapter().getCount());
        assertEquals("定位当前城市", rowText(provinces, 0, R.id.textview));
        assertEquals("浙江", rowText(provinces, 5, R.id.textview));
        clickRow(provinces, 5); // the last province
        ListView cities = (ListView) picker.findViewById(R.id.subListView);
        waitFor(() -> cities.getAdapter() != null);
        assertEquals("宁波", rowText(cities, 1, R.id.textview1));
        clickRow(cities, 1);
        assertTrue(picker.isFinishing());
        // The picker answers with result code 4 and a "city" extra of the form "province city",
        // then closes.
        assertEquals(4, shadowOf(picker).getResultCode());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("浙江 宁波", chosen.getStringExtra("city"));

        // pause, receiveResult, resume mirrors a real return. The tab then loads the new city's
        // weather and saves the city to preferences.
        tabControl.pause();
        shadowOf(tab).receiveResult(request.intent, 4, chosen);
        tabControl.resume();
        waitFor(() -> "天气：中雨".equals(text(tab, R.id.weather_tv)));
        assertEquals("浙江 宁波", text(tab, R.id.dGPSText));
        assertEquals("浙江 宁波", SharedPreferencesHelper.getString("city", ""));

        // Built while the geocoder still has no address, so the locate row cannot give a city.
        ActivityController<CommonCityActivity> unlocatedControl = Robolectric.buildActivity(CommonCityActivity.class, request.intent).setup();
        CommonCityActivity unlocated = unlocatedControl.get();
        ListView first = (ListView) unlocated.findViewById(R.id.listView);
        waitFor(() -> first.getAdapter() != null);
        clickRow(first, 0); // the device knows no position yet
        // A failed locate shows this toast and leaves the picker open with no result.
        waitFor(() -> unlocated.getString(R.string.toast_notify_locate_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unlocated.isFinishing());
        // Closed before the device is located, so it can be checked afterwards for a late answer.
        unlocatedControl.pause().stop().destroy();

        // With a position placed, the locate row finishes the picker with the located city, "上海市"
        // shown as "上海".
        placeDevice(31.23, 121.47, "上海市");
        CommonCityActivity locate = Robolectric.buildActivity(CommonCityActivity.class, request.intent).setup().get();
        ListView rows = (ListView) locate.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null);
        clickRow(rows, 0);
        waitFor(locate::isFinishing);
        assertEquals(4, shadowOf(locate).getResultCode());
        assertEquals("上海", shadowOf(locate).getResultIntent().getStringExtra("city"));
        // The closed picker's result code stays RESULT_CANCELED even after the device is located,
        // so it never answers once destroyed.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unlocated).getResultCode()); // closed: no answer
    }

    /** The add-car screen from the car list, once it has the API's cities and plate types. */
    private static Activity addCarScreen(Activity cars) throws Exception {
        cars.findViewById(R.id.btn_save).performClick();
        Activity add = open(cars).get();
        // The province, city and plate-type pickers fill from these cached API lists, so filling
        // the form waits until both are loaded.
        waitFor(() -> AppCache.getInstance().getCityList() != null && AppCache.getInstance().getCarTypeList() != null);
        return add;
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void savedCarsAndTheirViolations() throws Exception {
        CommonActivity tab = tab("北京");
        tab.findViewById(R.id.rl_traffic_query).performClick();
        ActivityController<TrafficCarsActivity> carsControl = open(tab);
        TrafficCarsActivity cars = carsControl.get();
        ListView list = (ListView) cars.findViewById(R.id.car_list);
        // This user starts with no saved cars.
        assertEquals(0, list.getAdapter().getCount());

        // The first car keeps the default city and plate type; only the plate and engine number
        // are typed.
        Activity add = addCarScreen(cars); // 北京 and 小型汽车 are the defaults
        type(add, R.id.car_number, "京A12345");
        type(add, R.id.engine_num, "E12345");
        add.findViewById(R.id.search).performClick();
        assertTrue(add.isFinishing());

        add = addCarScreen(cars);
        // A blank plate is refused with a toast, and the screen stays open.
        add.findViewById(R.id.search).performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        pick(add, R.id.province, "广东");
        pick(add, R.id.city, "深圳");
        pick(add, R.id.car_type, "小型汽车");
        // Once this city and plate type are picked, the engine field's hint asks for the last six
        // digits. The car below is still saved with only a frame number.
        assertEquals("输入发动机号后6位", ((EditText) add.findViewById(R.id.engine_num)).getHint().toString());
        type(add, R.id.car_number, "粤B66666");
        type(add, R.id.car_frame, "F12345");
        add.findViewById(R.id.search).performClick();
        assertTrue(add.isFinishing());
        // pause then resume makes the list reload the saved cars, newest last.
        carsControl.pause().resume();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("粤B66666", rowText(list, 1, R.id.traffic_list_item_plate));
        assertEquals("广东 深圳", rowText(list, 1, R.id.traffic_list_item_city));

        // this user's cars only, and still there when the list is opened again
        SharedPreferencesHelper.putString("userid", "u2");
        // A new list screen for another user shows none of the first user's cars.
        ListView other = (ListView) Robolectric.buildActivity(TrafficCarsActivity.class).setup().get().findViewById(R.id.car_list);
        assertEquals(0, other.getAdapter().getCount());
        SharedPreferencesHelper.putString("userid", "u1");
        // A freshly built screen for the first user shows both cars again, so they come from
        // storage rather than the earlier screen.
        ListView again = (ListView) Robolectric.buildActivity(TrafficCarsActivity.class).setup().get().findViewById(R.id.car_list);
        assertEquals(2, again.getAdapter().getCount());

        // violations: the count, unhandled first, each group newest first
        clickRow(list, 0);
        Activity result = open(cars).get();
        ListView records = (ListView) result.findViewById(R.id.rule_break_list);
        waitFor(() -> records.getAdapter() != null);
        // Three records: the two unhandled ones first, newest first, then the handled one.
        assertEquals("3", text(result, R.id.rule_break_list_num));
        assertEquals("2026-11-20 18:40", rowText(records, 0, R.id.rule_break_list_date));
        assertEquals("未处理", rowText(records, 0, R.id.rule_break_list_handled));
        assertEquals("0", rowText(records, 0, R.id.rule_break_list_score));
        assertEquals("200", rowText(records, 0, R.id.rule_break_list_money));
        assertEquals("北京市海淀区中关村大街", rowText(records, 0, R.id.rule_break_list_area));
        assertEquals("2026-09-11 09:05", rowText(records, 1, R.id.rule_break_list_date));
        assertEquals("未处理", rowText(records, 1, R.id.rule_break_list_handled));
        assertEquals("已处理", rowText(records, 2, R.id.rule_break_list_handled));
        assertEquals("3", rowText(records, 2, R.id.rule_break_list_score));

        // 深圳 needs the engine number: the API's reason; the car edited in place then queries
        clickRow(list, 1);
        // The second car has a frame number but no engine number. The query is refused and the
        // API's reason is shown as a toast.
        Activity refused = open(cars).get();
        waitFor(() -> "深圳查询需要发动机号".equals(ShadowToast.getTextOfLatestToast()));
        // The refused screen's button opens the same car's form with its fields filled in.
        refused.findViewById(R.id.btn_save).performClick();
        Activity edit = open(refused).get();
        assertEquals("深圳", text(edit, R.id.city));
        type(edit, R.id.engine_num, "E66666");
        edit.findViewById(R.id.search).performClick();
        assertTrue(edit.isFinishing());
        carsControl.pause().resume();
        // Still two cars, so saving an edited car replaces it instead of adding one.
        assertEquals(2, list.getAdapter().getCount());
        clickRow(list, 1);
        Activity fixed = open(cars).get();
        ListView fixedRecords = (ListView) fixed.findViewById(R.id.rule_break_list);
        waitFor(() -> fixedRecords.getAdapter() != null);
        assertEquals("1", text(fixed, R.id.rule_break_list_num));
        assertEquals("深圳市南山区深南大道", rowText(fixedRecords, 0, R.id.rule_break_list_area));
    }

    @Test
    public void violationQueryOfPlateWithoutRecords() {
        // A car built directly and passed as the "car" extra, with its list position, skips the
        // car list.
        TrafficQueryCar car = new TrafficQueryCar();
        car.setPlateNum("京B00000");
        car.setCityCode("BJ");
        car.setCarTypeCode("2");
        car.setEngineNum("E1");
        Activity result = Robolectric.buildActivity(TrafficViolationsList.class,
                new Intent().putExtra("car", car).putExtra("position", 0)).setup().get();
        waitFor(() -> "未查到相关违章记录！".equals(ShadowToast.getTextOfLatestToast()));
        // When no records are found, the toast is the only output and the list gets no adapter.
        assertEquals(null, ((ListView) result.findViewById(R.id.rule_break_list)).getAdapter());
    }

    @Test
    public void trafficMapOpensOnCurrentPosition() throws Exception {
        CommonActivity tab = tab("北京");
        placeDevice(31.23, 121.47, "上海市");
        tab.findViewById(R.id.rl_traffic_map).performClick();
        Activity map = open(tab).get();
        MapView view = (MapView) map.findViewById(R.id.bmapView);
        // The map center is in microdegrees. Both sides use the same truncating cast of degrees ×
        // 1E6, e.g. 31.23 gives about 31230000. The map must center on the placed fix, not on the
        // saved city.
        waitFor(() -> view.getMapCenter().getLatitudeE6() == (int) (31.23 * 1E6));
        assertEquals((int) (121.47 * 1E6), view.getMapCenter().getLongitudeE6());
    }

    /** Each row of a guide list opens its own asset page, headed by the row's title. */
    private static void eachRowItsPage(Activity screen, ListView rows, int titles, int textId) throws Exception {
        // The rows must match this string array in both count and order.
        String[] names = screen.getResources().getStringArray(titles);
        assertEquals(names.length, rows.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], rowText(rows, i, textId));
            clickRow(rows, i);
            // Each row click starts a new screen. open takes its intent, so the next pass gets the
            // next row's page.
            Activity page = open(screen).get();
            String url = shadowOf((WebView) page.findViewById(R.id.con_wb)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///android_asset/"));
            // Removing the asset URL prefix leaves the asset path that AssetManager.open expects.
            try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
                // The "\\A" delimiter makes the Scanner read the whole page as one token, which
                // must contain the row's title as an h2 heading.
                assertTrue(url, new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h2>" + names[i] + "</h2>"));
            }
        }
    }

    /**
     * Searches the view tree depth-first in child order and returns the first Button whose text
     * matches exactly, or null when none does.
     */
    private static Button buttonWithText(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            // Only ViewGroups are searched further; any other view ends that branch.
            Button found = child instanceof ViewGroup ? buttonWithText((ViewGroup) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void emergencyTrafficLawAndClaimsGuides() throws Exception {
        CommonActivity tab = tab("北京");
        tab.findViewById(R.id.rl_emergency_refuge).performClick();
        Activity emergency = open(tab).get();
        eachRowItsPage(emergency, (ListView) emergency.findViewById(R.id.commm_list_item_id),
                R.array.emergencyrefuge_array, R.id.common_text);

        // The traffic-law entry is found by its label text, not by an id.
        buttonWithText((ViewGroup) tab.getWindow().getDecorView(), tab.getString(R.string.read_traffic)).performClick();
        Activity laws = open(tab).get();
        eachRowItsPage(laws, (ListView) laws.findViewById(R.id.commm_list_item_id), R.array.traffic_array, R.id.common_text);

        ListView claims = (ListView) tab.findViewById(R.id.claims_list_item_id);
        // The claims list sits on the tab itself, so its pages are opened from the tab.
        eachRowItsPage(tab, claims, R.array.claims_array, R.id.common_text);
        // After the loop has opened every page, row 2 is clicked again to check the extras it
        // sends: its title as "str" and its index as "position".
        clickRow(claims, 2);
        Intent claim = shadowOf(tab).getNextStartedActivity();
        assertEquals("理赔定损", claim.getStringExtra("str"));
        assertEquals(2, claim.getIntExtra("position", -1));
    }

    @Test
    public void phoneListDialsTheInsurer() throws Exception {
        CommonActivity tab = tab("北京");
        tab.findViewById(R.id.rl_traffic_phone).performClick();
        Activity phones = open(tab).get();
        ListView rows = (ListView) phones.findViewById(R.id.commm_list_item_id);
        assertEquals("中国平安", rowText(rows, 1, R.id.phone_tv1));
        clickRow(rows, 1);
        // The second row, an insurer, starts a dial intent. ACTION_DIAL only opens the dialer with
        // the number filled in, so no call permission is needed.
        Intent dial = shadowOf(phones).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95511", dial.getDataString());
    }
}
