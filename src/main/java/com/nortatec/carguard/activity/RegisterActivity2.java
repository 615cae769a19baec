/*
 * Second registration step: it takes the phone number and password passed in the Intent and has
 * the user pick a car series, a region and a service station, each filled from another screen or a
 * server list. It then posts the registration. Every server reply comes back through
 * parseResponse, which branches on the tag set on each NBRequest. A successful registration is
 * parsed into the app-wide profile and consultant objects, shared preferences and the XMPP
 * settings in SysConstants. It then starts an XMPP login on a background thread, fires two lookup
 * requests that fill AppCache, and opens MainActivity.
 */
package com.nortatec.carguard.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.application.AppCache;
import com.nortatec.carguard.modle.AreaModel;
import com.nortatec.carguard.modle.CarShop;
import com.nortatec.carguard.modle.CarType;
import com.nortatec.carguard.modle.CarTypeList;
import com.nortatec.carguard.modle.Consultant;
import com.nortatec.carguard.modle.PersonalInformation;
import com.nortatec.carguard.modle.ProvinceList;
import com.nortatec.carguard.modle.Provinces;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.sysconstants.SysConstants;
import com.nortatec.carguard.tool.MD5Util;
import com.nortatec.carguard.tool.MobclickAgentTool;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity2 extends HWActivity implements
		View.OnClickListener {
	private TextView etCarSeries;
	private TextView etCity;
	private TextView et4S;

	private Button backBtn;
	private Button registerBtn;

	private String phoneNum;
	private String pwd;
	/**
	 * Request tags for the server calls; parseResponse switches on these, so every tag used with
	 * m_handler here must stay distinct, including the two static tags below.
	 */
	private final int CODE_REGISTER = 1;
	private final int CODE_GET_CITY = 2;
	private final int CODE_GET_4S = 3;
	private final static int TAG_REQUEST_CITYS = 3252;
	private final static int TAG_REQUEST_CARTYPE = 3253;

	private ArrayList<AreaModel> areaList;
	private ArrayList<CarShop> shopList;
	// 初始化 在从区域选择界面重新选择区域后，需要清空原有的4s店数据
	private String cityId;
	/**
	 * Set only when the user taps an entry in the station dialog and sent as carStation at
	 * registration; requestRegister checks the station text rather than this field.
	 */
	private String shopId;

	/**
	 * Counts replies from the two AppCache lookups started after registration; whichever reply
	 * arrives second brings it to 2 and closes the activity.
	 */
	private AtomicInteger cacheReplies = new AtomicInteger(0);
	/**
	 * Blocks a second registration POST while one is in flight; parseResponse clears it as soon as
	 * any registration reply arrives, so a failed attempt can be retried.
	 */
	private boolean isRegistering = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_activity2);

		Intent intent = getIntent();
		if (intent != null) {
			this.phoneNum = intent.getStringExtra("phoneNum");
			this.pwd = intent.getStringExtra("pwd");
		}

		areaList = new ArrayList();
		shopList = new ArrayList();

		initView();
	}

	public void initView() {
		etCarSeries = (TextView) findViewById(R.id.reg_car_series);
		etCity = (TextView) findViewById(R.id.reg_choose_city);
		et4S = (TextView) findViewById(R.id.reg_choose_4s);
		backBtn = (Button) findViewById(R.id.reg_back);
		registerBtn = (Button) findViewById(R.id.reg_register);

		backBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		etCarSeries.setOnClickListener(this);
		etCity.setOnClickListener(this);
		et4S.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back:
			finish();
			break;
		case R.id.reg_choose_city:
			requestCity();
			break;
		case R.id.reg_choose_4s:
			// cityId is still null if no region has been picked yet; it is sent as-is, and the car
			// series text also narrows the station list.
			request4S(cityId);
			break;
		case R.id.reg_car_series: {
			Intent intent = new Intent();
			intent.setClass(this, CarBandActivity.class);
			// Request code 0 is what onActivityResult looks for to read the chosen series name.
			startActivityForResult(intent, 0);
		}
			break;
		case R.id.reg_register:
			MobclickAgentTool.setonEvent(this, MobclickAgentTool.REGISTER);
			// The analytics event above is logged on every tap, even when a registration is
			// already running.
			if (!isRegistering) {
				requestRegister();
			}
			break;
		default:
			break;
		}
	}

	public void showAreaDialog() {
		// The array keeps areaList order, so the tapped index also indexes areaList to get the id.
		final String areaStrArray[] = areaList4StringArray(areaList);
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.select_area)
				.setItems(areaStrArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						etCity.setText(areaStrArray[which]);
						SharedPreferencesHelper.putString("shop_city",
								areaStrArray[which]);
						cityId = areaList.get(which).getAreaId();
						SharedPreferencesHelper.putString("cityid", cityId);
						// Clearing the station text forces a new station choice, because
						// requestRegister refuses an empty station.
						et4S.setText("");
					}
				}).create();
		alertDialog.show();
	}

	public void showShopDialog() {
		final String shopStrArray[] = shopList4StringArray(shopList);

		// An empty list, for example when the region has no station for the typed brand, shows an
		// information dialog instead of an empty picker.
		if (shopStrArray.length > 0) {
			Dialog listDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.select_shop)
					.setItems(shopStrArray,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									et4S.setText(shopStrArray[which]);
									shopId = shopList.get(which).getId();
								}
							}).create();
			listDialog.show();

		} else {
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.reg_no_shop)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
			alertDialog.show();
		}
	}

	/** 网络请求Area部分 */
	public void requestCity() {
		// Sends no parameters; the reply is handled under CODE_GET_CITY, which rebuilds areaList
		// and opens the region dialog.
		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(CODE_GET_CITY);
		nbRequest.sendRequest(m_handler, "user/getRegionList", null, "GET",
				"JSON");
	}

	public void request4S(String cityId) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("cityId", cityId);
		data.put("brandName", etCarSeries.getText().toString().trim());
		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(CODE_GET_4S);
		nbRequest.sendRequest(m_handler, "user/getStationList", data, "GET",
				"JSON");
	}

	public void requestRegister() {
		String carSeries = etCarSeries.getText().toString();
		String shop = et4S.getText().toString();
		// Validation order matters for the message shown: an empty car series is reported before
		// an empty station.
		if (carSeries.equals("")) {
			Toast.makeText(this, R.string.reg_car_series_empty,
					Toast.LENGTH_SHORT).show();
		} else if (shop.equals("")) {
			Toast.makeText(this, R.string.reg_car_shop_empty, Toast.LENGTH_SHORT)
					.show();
		} else {
			isRegistering = true;
			showSyncNetLoading();
			// The XMPP manager is started before the POST and started again on success in
			// parseResponse.
			AppApplication.getInstance().startXmppManager();
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("carType", carSeries);
			data.put("carStation", shopId);
			data.put("phoneNumber", phoneNum);
			data.put("userPassword", pwd);
			// appID is always sent as the string "0".
			data.put("appID", "0");
			NBRequest nbRequest = new NBRequest();
			nbRequest.setRequestTag(CODE_REGISTER);
			nbRequest.sendRequest(m_handler, "user/registerUser", data, "POST",
					"JSON");
		}
	}

	@Override
	public void parseResponse(NBRequest request) {

		// Cleared before the result code is checked, so a failed or error reply also re-enables
		// the register button.
		if (request.getRequestTag() == CODE_REGISTER) {
			isRegistering = false;
		}
		// Only code "0" is handled per tag; code "-1" shows the server message as a toast, and any
		// other code just goes to the base class.
		if ("0".equals(request.getCode())) {
			JSONObject jsonObject = request.getBodyJSONObject();
			switch (request.getRequestTag()) {
			case CODE_REGISTER: {
				// parseSaveJson stores the profile and starts the XMPP login. Its false branch
				// shows the server message, or a generic retry text when the message is empty.
				if (parseSaveJson(request)) {
					// These two lookups reply later under TAG_REQUEST_CITYS and
					// TAG_REQUEST_CARTYPE, after finish() has already been called.
					citysRequest();
					carTypeRequest();
					AppApplication.getInstance().startXmppManager();
					Intent intent = new Intent(RegisterActivity2.this,
							MainActivity.class);
					startActivity(intent);
					Toast.makeText(RegisterActivity2.this,
							getString(R.string.register_success),
							Toast.LENGTH_SHORT).show();
					SharedPreferencesHelper.putString("mobile", phoneNum);
					finish();
				} else {
					if (request.getMessage() != null
							&& request.getMessage().length() > 0) {
						alertDialog(request.getMessage());
					} else {
						alertDialog(R.string.tryagain);
					}
				}
			}
				break;
			case CODE_GET_CITY: {
				// Each element of the region array gives a name and an id; the list is replaced,
				// not appended, so repeated taps do not duplicate entries.
				JSONArray areaArray = jsonObject.optJSONArray("region");
				areaList.clear();
				for (int i = 0; i < areaArray.length(); i++) {
					AreaModel area = new AreaModel();
					JSONObject areaObj = areaArray.optJSONObject(i);
					area.setAreaName(areaObj.optString("name"));
					area.setAreaId(areaObj.optString("id"));

					areaList.add(area);
				}
				showAreaDialog();
			}
				break;
			case CODE_GET_4S: {
				JSONArray shopArray = jsonObject.optJSONArray("station");
				shopList.clear();
				for (int i = 0; i < shopArray.length(); i++) {
					CarShop shop = new CarShop();
					JSONObject shopObj = shopArray.optJSONObject(i);
					// Null elements are skipped, so shopList and the dialog array built from it
					// stay index-aligned.
					if (shopObj != null) {
						shop.setName(shopObj.optString("name"));
						shop.setId(shopObj.optString("id"));
						shopList.add(shop);
					}
				}
				showShopDialog();
			}
				break;
			case TAG_REQUEST_CITYS: {
				// These lookups read the whole response object and their own resultcode, where
				// "200" means success, rather than the body used for the app's own server.
				JSONObject obj = request.getJSONObject();
				String resultCode = obj.optString("resultcode") == null ? ""
						: obj.optString("resultcode");
				if ("200".equals(resultCode)) {
					ProvinceList list = Provinces.parseToList(obj
							.optJSONObject("result"));
					if (list != null) {
						AppCache.getInstance().saveCityList(list);
					}
					// The list is saved only when parsing returned something; otherwise the
					// earlier cached list is left in place.
					AppCache.getInstance().getCityList();
				}
				// The reply is counted whether or not it succeeded, so a failed lookup does not
				// keep the activity open.
				if (cacheReplies.addAndGet(1) == 2) {
					actFinish();
				}
			}
				break;
			case TAG_REQUEST_CARTYPE: {
				JSONObject obj = request.getJSONObject();
				String resultCode = obj.optString("resultcode") == null ? ""
						: obj.optString("resultcode");
				if ("200".equals(resultCode)) {
					CarTypeList list = CarType.parse(obj.optJSONArray("result"));
					if (list != null) {
						AppCache.getInstance().saveCarTypeList(list);

					}
					AppCache.getInstance().getCarTypeList();
				}
				if (cacheReplies.addAndGet(1) == 2) {
					actFinish();
				}
			}
				break;
			}

		} else if (request.getCode().equals("-1")) {
			String errorInfo = request.getMessage();
			Toast.makeText(RegisterActivity2.this, errorInfo,
					Toast.LENGTH_SHORT).show();
		}
		super.parseResponse(request);
	}

	private boolean parseSaveJson(NBRequest request) {
		boolean result = false;

		// The caller only calls this under code "0", so in practice the false branch is not
		// reached from parseResponse.
		if ("0".equals(request.getCode())) {
			result = true;
			JSONObject jobj = request.getBodyJSONObject();
			PersonalInformation infor = AppApplication.getIformation();

			infor.setName(jobj.optString("name"));
			infor.setUserId(jobj.optString("userid"));
			infor.setBrand(jobj.optString("brand"));
			infor.setCardpwd(jobj.optString("cardpwd"));
			infor.setCarnumber(jobj.optString("carnumber"));
			infor.setEnginenum(jobj.optString("enginenum"));
			infor.setMaintendate(jobj.optString("maintendate"));
			infor.setMobile(jobj.optString("mobile"));
			infor.setMaintenkm(jobj.optString("maintenkm"));
			infor.setModel(jobj.optString("model"));
			infor.setPaytime(jobj.optString("paytime"));
			infor.setSex(jobj.optString("sex"));

			JSONObject conObject = jobj.optJSONObject("consultant");
			// A missing consultant object is replaced by an empty one so the optString calls below
			// yield empty strings instead of failing.
			if (conObject == null) {
				conObject = new JSONObject();
			}

			Consultant cons = AppApplication.getConsultant();
			cons.setConsultantid(conObject.optString("consultantid"));
			cons.setConsultantname(conObject.optString("consultantname"));
			cons.setConsultantphone(conObject.optString("consultantphone"));
			cons.setConsultantsex(conObject.optString("consultantsex"));
			cons.setShopname(conObject.optString("shopname"));
			cons.setXmppUserid(conObject.optString("consultantxmppuser"));
			// The consultant's XMPP user becomes the default chat peer.
			SysConstants.XMPP_DISTANT_NAME = cons.getXmppUserid();
			// Only the exact string "1" marks the account as active; "0", any other value or a
			// missing key gives false.
			boolean vip = jobj.optString("vip").equals("1") ? true : false;
			SharedPreferencesHelper.putString("user_actived", vip);

			JSONObject jsonObject = jobj.optJSONObject("xmpp");
			String xHost = jsonObject.optString("xmpp_server_host");
			String xPort = jsonObject.optString("xmpp_c2s_port");
			String xDomain = jsonObject.optString("xmpp_domain");
			String xUserId = jsonObject.optString("xmpp_userid");
			String xPassword = jsonObject.optString("xmpp_password");

			String userID = jobj.optString("userid");
			String userAccount = jobj.optString("userAccount");
			String mobile = jobj.optString("mobile");

			SharedPreferencesHelper.putString("userid", userID);
			SharedPreferencesHelper.putString("mobile", mobile);
			SharedPreferencesHelper.putString("consultantid",
					cons.getConsultantid());
			SharedPreferencesHelper.putString("userAccount", userAccount);
			// The password is kept as its MD5Util.md5 value, never as typed.
			SharedPreferencesHelper.putString("password", MD5Util.md5(pwd));
			SharedPreferencesHelper.putString("xmpp_server_host", xHost);
			SharedPreferencesHelper.putString("xmpp_c2s_port", xPort);
			SharedPreferencesHelper.putString("xmpp_domain", xDomain);
			SharedPreferencesHelper.putString("xmpp_userid", xUserId);
			SharedPreferencesHelper.putString("xmpp_password", xPassword);
			SharedPreferencesHelper.putString("shop",
					conObject.optString("shopname"));
			SharedPreferencesHelper.putString("name",
					conObject.optString("consultantname"));
			SharedPreferencesHelper.putString("phone",
					conObject.optString("consultantphone"));
			SharedPreferencesHelper.putString("sex",
					conObject.optString("consultantsex"));
			SharedPreferencesHelper.putString("shop_phone",
					conObject.optString("stationphone"));

			SysConstants.XMPP_USER_NAME = xUserId;
			// The port arrives as a string, for example "5222" becomes 5222; the XMPP fields must
			// be in SysConstants before the login thread below reads the connection settings.
			SysConstants.XMPP_PORT = Integer.parseInt(xPort);
			SysConstants.XMPP_HOST = xHost;
			SysConstants.DOMAIN = xDomain;
			SysConstants.XMPP_USER_PASSWORD = xPassword;
			// XMPP_login is used only as the Runnable of this new thread, so the login runs off
			// the UI thread.
			Thread threadLogin = new Thread(XMPP_login);
			threadLogin.start();
		} else {
			result = false;
			Log.i("LoginActivity",
					"LoginActivity failError Code ="
							+ request.getCode() + "Message = "
							+ request.getMessage());
		}
		return result;
	}

	Thread XMPP_login = new Thread() {
		public void run() {
			super.run();
			AppApplication.getInstance().getXmppManager().login();
		}
	};

	private void citysRequest() {
		HashMap<String, String> data = new HashMap<String, String>();
		// These lookups go to an absolute external URL and carry only the key; their replies are
		// counted in cacheReplies.
		data.put("key", "YOUR_JUHE_API_KEY");
		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(TAG_REQUEST_CITYS);
		nbRequest.sendRequest(m_handler, "https://v.juhe.cn/wz/citys", data,
				"GET", "JSON", false);
	}

	private void carTypeRequest() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("key", "YOUR_JUHE_API_KEY");
		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(TAG_REQUEST_CARTYPE);
		nbRequest.sendRequest(m_handler, "https://v.juhe.cn/wz/hpzl", data,
				"GET", "JSON", false);
	}

	/** 转成可显示的areaList */
	public String[] areaList4StringArray(ArrayList<AreaModel> list) {
		// Names keep list order, so for a list of three areas index 2 of the result names
		// list.get(2).
		String[] areaStrArray = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			areaStrArray[i] = list.get(i).getAreaName();
		}
		return areaStrArray;
	}

	/** 转成可显示的shopList */
	public String[] shopList4StringArray(ArrayList<CarShop> list) {
		// Same index mapping as for areas: dialog position i is shopList.get(i).
		String[] shopStrArray = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			shopStrArray[i] = list.get(i).getName();
		}
		return shopStrArray;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// A cancelled series picker returns no data, and the current series text is left
			// unchanged.
			if (data != null) {
				etCarSeries.setText(data.getStringExtra("seriesName"));
			}
			break;
		default:
			break;
		}
	}
}
