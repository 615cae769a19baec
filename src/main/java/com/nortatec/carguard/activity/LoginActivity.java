/*
 * Runs the sign-in screen: it checks for an app update, pre-fills the account field from stored
 * preferences, and sends the entered id with an MD5 hash of the password to "user/login". Every
 * network reply comes back through parseResponse and is routed by its request tag. A successful
 * login copies the profile, consultant and XMPP settings into the application objects,
 * SharedPreferences and SysConstants, and starts the XMPP login on a background thread. It then
 * requests the city and plate-type lists for AppCache and opens MainActivity. The cacheReplies
 * counter is shared by the two list replies.
 */
package com.nortatec.carguard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nortatec.cargard.R;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.application.AppCache;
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
import com.nortatec.carguard.tool.Tool;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * @ClassName LoginActivity
 * @Description 登录页面
 * 
 */
public class LoginActivity extends HWActivity {
	/**
	 * Request parameter names and reply field names used by the version check.
	 */
	public static final String URL = "url";
	public static final String DEVICE = "device";
	private static final String TYPE = "type";
	public static final String VERSION = "version";
	private EditText mEditNum;
	private EditText mEditPwd;
	private Button loginBtn;
	private Button regBtn;
	/**
	 * Tags route replies in parseResponse; the login request sets no tag, so its reply is handled
	 * by the default branch, which covers every tag other than these three.
	 */
	private static final int TAG_VERSION_UPDATE = 3251;
	private static final int TAG_REQUEST_CITYS = 3252;
	private static final int TAG_REQUEST_CARTYPE = 3253;
	public static final String VER = "ver";
	public static final String FLAG = "flag";
	private String password;
	private String userid;
	/**
	 * Only this flag value suppresses the update dialog; any other value, including 0 when the
	 * reply has no flag field (optInt defaults to 0), shows it.
	 */
	private static final int NO_UPDATE = 0x01;

	/**
	 * Used only as a Runnable: each successful login wraps it in a new Thread in parseSaveJson, so
	 * the XMPP login runs off the UI thread.
	 */
	Thread XMPP_login = new Thread(){

		@Override
		public void run() {
			super.run();
			AppApplication.getInstance().getXmppManager().login();
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login);
		// init must run before setOnClik and autoLogin, because both use the view fields it
		// assigns.
		init();
		checkVersion();
		setOnClik();
		autoLogin();
	}
	
	private void init(){
		mEditNum = (EditText) findViewById(R.id.et_account);
		mEditPwd = (EditText) findViewById(R.id.et_password);
		loginBtn = (Button) findViewById(R.id.btn_login);
		regBtn = (Button) findViewById(R.id.btn_register);
	}
	
	private void checkVersion(){
		HashMap<String,String> data = new HashMap<String,String>();
		data.put(DEVICE, "0");
		data.put(TYPE, "1");
		data.put(VERSION, Tool.getVersionName());
		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(TAG_VERSION_UPDATE);
		nbRequest.sendRequest(m_handler, "version/update", data, "GET", "JSON");
	}
	
	/**
	 * Only pre-fills the account field, and only when both a stored account and a stored password
	 * hash are non-empty; no request is sent.
	 */
	private void autoLogin(){
		String user = getUserName();
		String password = SharedPreferencesHelper.getString("password", "");
		String userAccount = SharedPreferencesHelper.getString("userAccount", "");
		if (userAccount.length() > 0 && password.length() > 0) {
			mEditNum.setText(user);
		}
	}
	
	/**
	 * Fallback order is mobile, then userAccount, then userid. For example, an empty or blank
	 * "mobile" with "userAccount" set to "abc" returns "abc".
	 */
	private String getUserName() {
    	String userName = SharedPreferencesHelper.getString("mobile", "");
    	if(userName == null || userName.trim().length() <= 0) {
    		userName = SharedPreferencesHelper.getString("userAccount", "");
    		if(userName == null || userName.trim().length() <= 0) {
    			userName = SharedPreferencesHelper.getString("userid", "");
    		}
    	}
    	return userName;
    }
	
	/**
	 * Reads the userid and password fields set by the login button listener, so it must run after
	 * they are filled in; the password is sent only as its MD5 hash.
	 */
	private void loginRequest(){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userid);
		data.put("password", MD5Util.md5(password));
		data.put("appID", "0");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "user/login", data, "POST", "JSON");
	}
	
	/**
	 * Called only after a successful login; its reply increments cacheReplies.
	 */
	private void citysRequest(){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("key", "YOUR_JUHE_API_KEY");
		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(TAG_REQUEST_CITYS);
		nbRequest.sendRequest(m_handler, "https://v.juhe.cn/wz/citys", data, "GET", "JSON",false);
	}
	
	/**
	 * Companion to citysRequest; the two replies are counted together in parseResponse.
	 */
	private void carTypeRequest(){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("key", "YOUR_JUHE_API_KEY");
		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(TAG_REQUEST_CARTYPE);
		nbRequest.sendRequest(m_handler, "https://v.juhe.cn/wz/hpzl", data, "GET", "JSON",false);
	}
	
	@Override
	public void parseResponse(NBRequest request) {
		int tag = request.getRequestTag();
		switch (tag) {
		case TAG_VERSION_UPDATE:
			if("0".equals(request.getCode())){
				JSONObject jsonObject = request.getBodyJSONObject();
				// For example, flag 1 ends here silently, while flag 2 shows the dialog with the
				// returned url.
				int flag = jsonObject.optInt(FLAG);
				String verString = jsonObject.optString(VER);
				final String url = jsonObject.optString(URL);
				if(NO_UPDATE != flag){
					alertUpdateDialog(url);
				}
			}
			break;
			
		case TAG_REQUEST_CITYS:
			JSONObject json = request.getJSONObject();
			ProvinceList list = null;
			// The list is cached only when resultcode is "200" and it parses to a non-null list;
			// in every other case the reply still counts toward cacheReplies.
			if(json!=null&&"200".equals(json.optString("resultcode"))){
				list = Provinces.parseToList(json.optJSONObject("result"));
				if(list!=null){
					AppCache.getInstance().saveCityList(list);
				}
				AppCache.getInstance().getCityList();
			}
			// The activity finishes only when the second of the two list replies arrives, in
			// either order; the first reply only moves the count to 1.
			if(cacheReplies.addAndGet(1) == 2){
				actFinish();
			}
			break;
			
		case TAG_REQUEST_CARTYPE:
			
			JSONObject carTObj = request.getJSONObject();
			if(carTObj !=null){
				String resultCode = carTObj.optString("resultcode") == null?"":carTObj.optString("resultcode");
				if("200".equals(resultCode)){
					CarTypeList carTypelist = CarType.parse(carTObj.optJSONArray("result"));
					if(carTypelist!=null){
						AppCache.getInstance().saveCarTypeList(carTypelist);
					}
					AppCache.getInstance().getCarTypeList();
				} 
			}else{
				// A null body returns before the counter is incremented and before
				// super.parseResponse runs.
				return;
			}
			if(cacheReplies.addAndGet(1) == 2){
				actFinish();
			}
			break;

		default:
			// Login succeeded: the list requests, XMPP start and MainActivity launch all follow
			// parseSaveJson, because they rely on the values it stored.
			if(parseSaveJson(request)){
				citysRequest();
				carTypeRequest();
				AppApplication.getInstance().startXmppManager();
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				actFinish();
			}else{
				// The server message is shown when it is present; otherwise a generic try-again
				// text is shown.
				if(request.getMessage()!=null && request.getMessage().length()>0){
					alertDialog(request.getMessage());
				}else {
					alertDialog(R.string.tryagain);
				}
			}
			break;
		}
		super.parseResponse(request);
	}
	
	/**
	 * Not cancelable, so the user must choose a button; the positive button opens url only when an
	 * activity can handle the view intent.
	 */
	private void alertUpdateDialog(final String url){
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.versionupdate)).setMessage(R.string.update_has_new_message).setPositiveButton(R.string.update_replace, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				if(Tool.isIntentAvailable(getApplicationContext(), intent)){
					startActivity(intent);
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Shared by the two list-reply branches in parseResponse; it is never reset, so this activity
	 * reaches the count of 2 only once.
	 */
	private AtomicInteger cacheReplies = new AtomicInteger(0);
	/**
	 * Returns true only for code "0". In that case it fills the shared PersonalInformation and
	 * Consultant objects, persists the profile and XMPP settings, sets the SysConstants XMPP
	 * fields and starts the XMPP login thread.
	 */
	private boolean parseSaveJson(NBRequest request) {
		boolean success;
		if ("0".equals(request.getCode())) {
			final JSONObject jobj = request.getBodyJSONObject();
			PersonalInformation information = AppApplication.getIformation();
			information.setName(jobj.optString("name"));
			information.setUserId(jobj.optString("userid"));
			information.setBrand(jobj.optString("brand"));
			information.setCardpwd(jobj.optString("cardpwd"));
			information.setCarnumber(jobj.optString("carnumber"));
			information.setEnginenum(jobj.optString("enginenum"));
			information.setMaintendate(jobj.optString("maintendate"));
			information.setMobile(jobj.optString("mobile"));
			information.setMaintenkm(jobj.optString("maintenkm"));
			information.setModel(jobj.optString("model"));
			information.setPaytime(jobj.optString("paytime"));
			information.setSex(jobj.optString("sex"));
			// 处理维保顾问
			JSONObject conObject = jobj.optJSONObject("consultant");
			// A missing consultant block becomes an empty object, so every consultant field below
			// is read as an empty string.
			if (conObject == null) {
				conObject = new JSONObject();
			}
			Consultant consultant = AppApplication.getConsultant();
			consultant.setConsultantid(conObject.optString("consultantid"));
			consultant.setConsultantname(conObject.optString("consultantname"));
			consultant.setConsultantphone(conObject
					.optString("consultantphone"));
			consultant.setConsultantsex(conObject.optString("consultantsex"));
			consultant.setShopname(conObject.optString("shopname"));
			consultant.setXmppUserid(conObject.optString("consultantxmppuser"));
			SysConstants.XMPP_DISTANT_NAME = consultant.getXmppUserid();
			// "vip" equal to "1" stores true; any other value, or a missing field, stores false.
			String userActived = jobj.optString("vip");
			SharedPreferencesHelper.putString(
					"user_actived",
					Boolean.valueOf(userActived.equals("1")));
			JSONObject jsonObject = jobj.optJSONObject("xmpp");
			String xHost = jsonObject.optString("xmpp_server_host");
			String xPort = jsonObject.optString("xmpp_c2s_port");
			String xDomain = jsonObject.optString("xmpp_domain");
			String xUserId = jsonObject.optString("xmpp_userid");
			String xPassword = jsonObject.optString("xmpp_password");
				
			String userID = jobj.optString("userid");
			String userAccount = jobj.optString("userAccount");
			String mobile = jobj.optString("mobile");
			SharedPreferencesHelper.putString("mobile",
					mobile);
			SharedPreferencesHelper.putString("userid",
					userID);
			SharedPreferencesHelper.putString("consultantid",
					consultant.getConsultantid());
			SharedPreferencesHelper.putString("userAccount",
					userAccount);
			// The stored value is the MD5 hash, not the typed text; LoginUpdateConfimActivity
			// checks the old password against this hash.
			SharedPreferencesHelper.putString("password",
					MD5Util.md5(password));
			SharedPreferencesHelper.putString(
					"xmpp_server_host", xHost);
			SharedPreferencesHelper.putString(
					"xmpp_c2s_port", xPort);
			SharedPreferencesHelper.putString(
					"xmpp_domain", xDomain);
			SharedPreferencesHelper.putString(
					"xmpp_userid", xUserId);
			SharedPreferencesHelper.putString(
					"xmpp_password", xPassword);
			SharedPreferencesHelper.putString("shop", conObject.optString("shopname"));
			SharedPreferencesHelper.putString("name", conObject.optString("consultantname"));
			SharedPreferencesHelper.putString("phone", conObject.optString("consultantphone"));
			SharedPreferencesHelper.putString("sex",conObject.optString("consultantsex"));
			SharedPreferencesHelper.putString("shop_phone", conObject.optString("stationphone"));
			SysConstants.XMPP_USER_NAME = xUserId;
			// A port that is not numeric, including an empty one, makes Integer.parseInt throw
			// here, before the XMPP thread starts.
			SysConstants.XMPP_PORT = Integer.parseInt(xPort);
			SysConstants.XMPP_HOST = xHost;
			SysConstants.DOMAIN = xDomain;
			SysConstants.XMPP_USER_PASSWORD = xPassword;
			// The SysConstants values above must be set before this thread starts, since the XMPP
			// login runs right after.
			Thread threadLogin = new Thread(XMPP_login);
			threadLogin.start();
			success = true;
		} else {
			Log.i("LoginActivity", "LoginActivity failError Code =" + request.getCode() 
					+ "Message = " + request.getMessage());
			success = false;
		}
		return success;
	}
	
	/**
	 * The login listener copies the trimmed fields into userid and password before it validates
	 * them, so loginRequest sends exactly what was checked.
	 */
	private void setOnClik(){
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userid = mEditNum.getText().toString().trim();
				password = mEditPwd.getText().toString().trim();
				//统计
				MobclickAgentTool.setonEvent(LoginActivity.this, MobclickAgentTool.LOGIN_LOGIN);
				switch (v.getId()) {
				case R.id.btn_login: // 点击登录按钮
					// Because the input is trimmed, a value made only of spaces counts as empty.
					if (userid == null || "".equals(userid)) {
						alertDialog(R.string.unameNull);
					} else if (password == null || "".equals(password)) {
						alertDialog(R.string.upwdNull);
					} else {
						// Nothing is sent when checkInternet returns false.
						if (checkInternet()) {
							showSyncNetLoading();
							loginRequest();
							AppApplication.getInstance().startXmppManager();
						}

					}
					break;

				default:
					break;
				}

			}
		});
		regBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//统计
				MobclickAgentTool.setonEvent(LoginActivity.this, MobclickAgentTool.LOGIN_REGISTER);
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFlag = false;
		// Only the first back press event opens the exit dialog; repeats of a held key and all
		// other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			dialog_Exit();
		} else {
			isFlag = super.onKeyDown(keyCode, event);
		}
		return isFlag;
	}
	
	/**
	 * Confirm logs out, closes bluetooth and finishes the activity; the negative button only
	 * closes the dialog.
	 */
	private void dialog_Exit(){
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.ok_exit)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppApplication.getInstance().logoutApp();
				AppApplication.getInstance().close_bluetooth();
				actFinish();
			}
		}).setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		dialog.show();
	}
	
}
