/*
 * Shows a compact profile screen with the account, phone number and car brand, and opens the phone
 * editing screen when the phone row is tapped. onCreate sends the profile request and then looks
 * up the views. parseResponse fills the ten-slot content array from the reply and pushes three of
 * its slots into the views through setViewData. A single NBRequest is reused for every call, with
 * its tag switched before each send so parseResponse can branch on it. changeUserInfo posts the
 * whole profile back using the same slot layout as the fetch.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalSetActivity2 extends HWActivity implements View.OnClickListener {
	private static final int GET_USER_INFO = 1; // 获取个人信息
	private static final int CHANGE_USER_INFO = 2; // 修改个人信息

	/**
	 * Same slot layout as the profile reply: 0 account, 1 name, 2 sex label, 3 mobile, 4 city, 5
	 * to 9 car details, ending with brand in slot 9.
	 */
	private String[] content = new String[10];
	private String sex = "";
	private String male;
	private String female;
	/**
	 * Server sex code for female; any other code is shown as male.
	 */
	private String femaleCode = "1";

	private HashMap<String, String> data = new HashMap<String, String>();
	/**
	 * Shared by both requests; the tag set just before sending decides how the reply is parsed.
	 */
	NBRequest m_request = new NBRequest();

	private Button mBtBack;// 返回按钮
	private RelativeLayout mRlPhoneInfo;// 电话
	private TextView mTvCarModels;// 车型
	private TextView mTvUserid;// 用户id
	private TextView mTvPhone;// 电话号码

	private String userid;
	private String userAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_set_layout_ui2);
		// The request goes out before the views and the male and female labels are set.
		// parseResponse uses all of them, so initView must be done before the reply is handled.
		requestUserInfo(); // 获取数据
		initView(); // 初始化

	}

	public void initView() {
		Resources resources = getResources();
		male = resources.getString(R.string.man);
		female = resources.getString(R.string.woman);
		mBtBack = (Button) findViewById(R.id.set_btn_back);
		mTvUserid = (TextView) findViewById(R.id.Tv_userid);// 用户账号
		mTvPhone = (TextView) findViewById(R.id.Tv_phone);// 电话号码
		mTvCarModels = (TextView) findViewById(R.id.Tv_car_models);// 车型
		mRlPhoneInfo = (RelativeLayout) findViewById(R.id.Rl_phone_info);

		mRlPhoneInfo.setOnClickListener(this);
		mBtBack.setOnClickListener(this);
	}

	public void requestUserInfo() {
		showProgressDialog(R.string.toast_personalset_notify_fetch, true);
		// The user id read here is also the one changeUserInfo sends later.
		userid = SharedPreferencesHelper.getSharedPreferences().getString(
				"userid", "");
		userAccount = SharedPreferencesHelper.getSharedPreferences().getString("userAccount", "");
		data.put("userid", userid);
		m_request.setRequestTag(GET_USER_INFO);
		m_request.sendRequest(m_handler, "user/profile", data, "GET",
				null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showClickMessage(String message) {
		String str_prefix = this.getResources().getString(
				R.string.toast_personalset_notify_sex);
		Toast.makeText(this, str_prefix + message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		Intent intent = new Intent();
		switch (vid) {
		case R.id.set_btn_back:
			actFinish();
			break;
		case R.id.Rl_phone_info:
			intent.setClass(getApplicationContext(),
					UpdatePhoneActivity.class);
			// The current number is passed only when it is not blank. Request code 3 is matched in
			// onActivityResult.
			if (content[3] != null && content[3].trim().length() > 0) {
				intent.putExtra("phoneNum", content[3]);
			}
			startActivityForResult(intent, 3);
			break;

		default:
			break;
		}
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		dismissProgressDialog();
		switch (request.getRequestTag()) {
		case GET_USER_INFO:
			// A failed fetch leaves the views empty and shows no message.
			if ("0".equals(request.getCode())) {
				JSONObject body = request.getBodyJSONObject();
				content[0] = userAccount;
				content[1] = body.optString("name");
				sex = body.optString("sex");
				content[2] = sex.equals(femaleCode) ? female : male;
				content[3] = body.optString("mobile");
				content[4] = body.optString("city");
				content[5] = body.optString("carnumber");
				content[6] = body.optString("carframe");
				content[7] = body.optString("enginenum");
				content[8] = body.optString("model");
				content[9] = body.optString("brand");
				setViewData(content);
			}
			break;
		case CHANGE_USER_INFO:
			// Unlike the fetch, an update shows a toast on both success and failure.
			if ("0".equals(request.getCode())) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.toast_personalset_change_succed),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.toast_personalset_change_fail),
						Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

	/**
	 * Shows the account from slot 0 and the mobile from slot 3, and puts slot 9, the brand, in the
	 * car model field.
	 */
	private void setViewData(String[] data) {
		if (data != null) {
			mTvUserid.setText(data[0]);
			mTvPhone.setText(data[3]);
			mTvCarModels.setText(data[9]);
		}
	}

	private void changeUserInfo() {
		showProgressDialog(R.string.toast_personalset_notify_push, true);
		// The map is cleared and rebuilt, so every field is sent, unchanged ones included, with
		// mileage always empty.
		data.clear();
		data.put("userid", userid);
		data.put("name", content[1]);
		data.put("sex", sex);
		data.put("mobile", content[3]);
		data.put("city", content[4]);
		data.put("mileage", "");
		data.put("consultantid", SharedPreferencesHelper.getString("consultantid", ""));
		String password = SharedPreferencesHelper.getSharedPreferences()
				.getString("password", "");
		data.put("password", password);

		m_request.setRequestTag(CHANGE_USER_INFO);
		m_request.sendRequest(m_handler, "user/modify", data,
				"POST", null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 3 is handled: the returned number replaces slot 3 and is shown
		// straight away.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 3: // 手机号码
				content[3] = data.getStringExtra("mobile");
				mTvPhone.setText(content[3]);
				break;
			}
		}
	}
}
