/*
 * Shows rescue and help contact lists built from four string-array resources and offers one-tap
 * actions. The advisor and shop buttons set TYPE and send a GET book/onekeybook request. On result
 * code "0", parseResponse places a call straight away to the stored "phone" or "shop_phone"
 * number. The inform button opens PrivMsgDetailActivity, and the edit button closes this screen
 * and opens SetCompanyActivity. A saved contact in mEditName and mEditPhone replaces the phone and
 * name columns in onResume. onCreate clears that contact when the stored updateid differs from the
 * current userid.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.DebugLog;
import com.nortatec.carguard.tool.MobclickAgentTool;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.HashMap;

public class KeyRescueActivity extends HWActivity implements View.OnClickListener {
	private Button madvisor, mshop, minform;
	private Button igBack, igEdit;
	private TextView mView;
	private LinearLayout mLayout;
	private Intent intent;
	private String userid;
	private String[] mRescuePhone;
	private String[] mRescueName;
	private String[] mHelpPhone;
	private String[] mHelpName;
	/**
	 * Static, so every instance of this activity shares one value. onClick sets it before sending,
	 * and parseResponse reads it to choose which number to call.
	 */
	private static int TYPE = 1;
	/**
	 * The four str_ fields start empty and are only appended to in init(), once per onCreate.
	 */
	private String str_phone = "";
	private String str_num = "";
	private String str_address = "";
	private String str_name = "";
	private TextView pTextView, nTextView, mTextView, reTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rescue_layout_ui);
		Resources res = getResources();
		mRescuePhone = res.getStringArray(R.array.rescue_phone_array);
		mRescueName = res.getStringArray(R.array.rescue_name_array);
		mHelpPhone = res.getStringArray(R.array.help_phone_array);
		mHelpName = res.getStringArray(R.array.help_num_array);
		userid = SharedPreferencesHelper.getSharedPreferences().getString(
				"userid", "");
		String updateId = SharedPreferencesHelper.getString("updateid", "");
		// The saved contact is kept only for the user whose id equals updateid. For any other
		// userid the name and phone are blanked, so onResume() falls back to the resource lists.
		if (!userid.equals(updateId)) {
			SharedPreferencesHelper.putString("mEditName", "");
			SharedPreferencesHelper.putString("mEditPhone", "");
		}
		init();
		setOnCilk();
	}

	private void init() {
		mView = (TextView) findViewById(R.id.tv_center);
		mView.setText(getResources().getString(R.string.ser_key_help));
		madvisor = (Button) findViewById(R.id.call_advisor);
		mshop = (Button) findViewById(R.id.call_shop);
		minform = (Button) findViewById(R.id.call_infrom);
		igBack = (Button) findViewById(R.id.universal_btn_back);
		igEdit = (Button) findViewById(R.id.rescue_img_right);
		pTextView = (TextView) findViewById(R.id.notity_phone_left);
		nTextView = (TextView) findViewById(R.id.notity_name_left);
		mTextView = (TextView) findViewById(R.id.notity_num_left);
		reTextView = (TextView) findViewById(R.id.notity_address_left);

		mLayout = (LinearLayout) findViewById(R.id.notity_ll);
		// Each entry ends in "\n", giving one line per element plus a trailing newline. str_phone
		// and str_name are kept as fields so onResume() can restore them.
		for (int i = 0; i < mRescuePhone.length; i++) {
			str_phone += mRescuePhone[i] + "\n";
			pTextView.setText(str_phone);

		}
		for (int i = 0; i < mRescueName.length; i++) {
			str_name += mRescueName[i] + "\n";
			nTextView.setText(str_name);

		}
		// The help number and help name columns come only from resources and are never replaced by
		// the saved contact.
		for (int i = 0; i < mHelpPhone.length; i++) {
			str_num += mHelpPhone[i] + "\n";
			mTextView.setText(str_num);
		}
		for (int i = 0; i < mHelpName.length; i++) {
			str_address += mHelpName[i] + "\n";
			reTextView.setText(str_address);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String name = SharedPreferencesHelper.getString("mEditName", "");
		String phone = SharedPreferencesHelper.getString("mEditPhone", "");
		// The saved contact wins if either value is non-empty. For example, a name with an empty
		// phone still replaces both columns, which leaves the phone column blank.
		if (phone.equals("") && name.equals("")) {
			pTextView.setText(str_phone);
			nTextView.setText(str_name);
		} else {
			pTextView.setText(phone);
			nTextView.setText(name);
		}
	}

	private void setOnCilk() {
		igBack.setOnClickListener(this);
		igEdit.setOnClickListener(this);
		madvisor.setOnClickListener(this);
		mshop.setOnClickListener(this);
		minform.setOnClickListener(this);
		mLayout.setOnClickListener(this);
	}

	private void requestCall() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("userid", userid);
		// requestCall and requestShop differ only in this type value, "1" or "2", which matches
		// the TYPE that onClick sets.
		hashMap.put("type", "1");
		NBRequest request = new NBRequest();
		request.sendRequest(m_handler, "book/onekeybook", hashMap, "GET", "JSON");
	}

	private void requestShop() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("userid", userid);
		hashMap.put("type", "2");
		NBRequest request = new NBRequest();
		request.sendRequest(m_handler, "book/onekeybook", hashMap, "GET", "JSON");
	}

	@Override
	public void parseResponse(NBRequest nbRequest) {
		// No progress dialog is used here, and a non-"0" code is only logged, with nothing shown
		// on screen.
		super.parseResponse(nbRequest);
		if ("0".equals(nbRequest.getCode())) {// 服务器执行是否成功
			if (TYPE == 1) {
				CallSerAdvisor();
			} else if (TYPE == 2) {
				CallShop();
			}
		} else {
			DebugLog.logi("LoginActivity", "LoginActivity failError Code ="
					+ nbRequest.getCode() + "Message = "
					+ nbRequest.getMessage());
		}
	}

	private void CallSerAdvisor() {
		String number = SharedPreferencesHelper.getString("phone", "");
		// ACTION_CALL places the call at once instead of opening the dialer with the number filled
		// in.
		intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ number));
		startActivity(intent);
	}

	private void CallShop() {
		String shop = SharedPreferencesHelper.getString("shop_phone", "");
		intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ shop));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.universal_btn_back:
			actFinish();
			break;
		case R.id.call_advisor:
			MobclickAgentTool.setonEvent(this,"0501_callCounselor");
			TYPE = 1;
			requestCall();
			break;
		case R.id.call_shop:
			MobclickAgentTool.setonEvent(this,"0502_call4s");
			TYPE = 2;
			requestShop();
			break;
		case R.id.call_infrom:
			MobclickAgentTool.setonEvent(this,"0503_sendLocation");
			intent = new Intent();
			intent.setClass(getApplicationContext(), PrivMsgDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.rescue_img_right:
			MobclickAgentTool.setonEvent(this,"0504_editRescue");
			intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, SetCompanyActivity.class);
			// actFinish() runs before startActivity(), so this screen closes as SetCompanyActivity
			// opens in its place.
			actFinish();
			startActivity(intent);
			break;
		case R.id.notity_ll:
			// Without a saved contact the column lists the rescue numbers, one a line: the first is
			// called.
			String setNum = pTextView.getText().toString().split("\n")[0];
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ setNum));
			startActivity(intent);
			break;
		}
	}
}
