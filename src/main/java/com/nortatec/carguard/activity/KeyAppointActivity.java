/*
 * Offers three one-key booking actions: call the advisor, call the 4S shop, or ask to be called
 * back. Each button logs an event, stores "1", "2" or "3" in type, and sends a GET book/onekeybook
 * request with userid and type. parseResponse then reads the shared type field. On result code
 * "0", types 1 and 2 open the dialer with the stored "phone" or "shop_phone" number, and type 3
 * shows a confirmation. Any other code shows the server message when it has text.
 */
package com.nortatec.carguard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class KeyAppointActivity extends HWActivity implements View.OnClickListener{
	private TextView mTextView;
	private Button mIgBack;
	private LinearLayout mAdLinearLayout;//顾问
	private LinearLayout mCallLinearLayout;//他的电话回拨
	private LinearLayout mShopLinearLayout;//4S店专柜
	private Intent intent;
	/**
	 * Written by onClick before each request, then read by parseResponse and callHandle, so it
	 * always holds the last button tapped.
	 */
	private String type;
	private String userid;
	private static int TYPE=1;
	private AlertDialog m_alertdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_layout_ui);
		init();
		setOnCilk();
		// The default is an empty string, so with nothing stored the request still goes out,
		// carrying an empty userid.
		userid = SharedPreferencesHelper.getSharedPreferences().getString("userid", "");
	}

	private void requestData(String type){
		// parseResponse calls dismissNetLoading() first, so the progress dialog is closed on
		// success and on failure alike.
		showProgressDialog(R.string.netLoading);
		HashMap<String, String> hashMap = new HashMap<String,String>();
		hashMap.put("userid", userid);
		hashMap.put("type", type);
		NBRequest request = new NBRequest();
		request.sendRequest(m_handler, "book/onekeybook", hashMap, "GET", "JSON");
	}
	
	
	@Override
	public void parseResponse(NBRequest nbRequest) {
		dismissNetLoading();
		super.parseResponse(nbRequest);
		// Only code "0" counts as success; any other code, including null, takes the else branch.
		if ("0".equals(nbRequest.getCode())) {// 服务器执行是否成功
			if(type=="1"){
				CallSerAdvisor(type);
			}else if(type=="2"){
				CallShop(type);
			}else if (type=="3") {
				// A non-empty server message takes priority over the fixed appoint text.
				if (nbRequest.getMessage()!=null&&nbRequest.getMessage().length()>0) {
					alertDialog(nbRequest.getMessage());
				}else {
					alertDialog(R.string.appoint);
				}
				
			}
		}else {
			String msg = nbRequest.getMessage();
			DebugLog.logi("LoginActivity", "LoginActivity failError Code ="+ nbRequest.getCode() + "Message = " + nbRequest.getMessage());
			// A null, empty or whitespace-only message shows no dialog, so that failure is only
			// logged.
			if (msg!=null&&msg.trim().length()>0) {
				alertDialog(msg);
			}
		}
	}
	
	
	private void init(){
		mTextView=(TextView) findViewById(R.id.tv_center);
		mTextView.setText(getResources().getString(R.string.ser_key_reser));
		mIgBack=(Button) findViewById(R.id.universal_btn_back);
		mAdLinearLayout=(LinearLayout) findViewById(R.id.adviso_ll);
		mShopLinearLayout=(LinearLayout) findViewById(R.id.shop_ll);
		mCallLinearLayout=(LinearLayout) findViewById(R.id.call_ll);
		
	}
	
	private void setOnCilk(){
		mIgBack.setOnClickListener(this);
		mAdLinearLayout.setOnClickListener(this);
		mShopLinearLayout.setOnClickListener(this);
		mCallLinearLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.universal_btn_back:
			intent = new Intent();	
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			actFinish();
			break;
			//顾问
		case R.id.adviso_ll:
			MobclickAgentTool.setonEvent(this,"0601_callCounselor");
			type="1";
			requestData(type);
			break;
			//4s
		case R.id.shop_ll:
			MobclickAgentTool.setonEvent(this,"0602_call4s");
			type="2";
			requestData(type);
			break;
			//他的电话回拨
		case R.id.call_ll:
			MobclickAgentTool.setonEvent(this,"0603_calledbyCounselor");
			type="3";
			requestData(type);
			break;
		}
	}
	

	private void CallSerAdvisor(String type){
		String number = SharedPreferencesHelper.getString("phone", "");
		startCallPhone(number);
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in but leaves placing the call to the
	 * user.
	 */
	private void startCallPhone(String mobile) {// 拨打电话
		String passMobile = "tel:" + mobile;
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse(passMobile));
		startActivity(intent);
	}
	
	
	private void CallShop(String type){
		String ShopPhoneNumber = SharedPreferencesHelper.getString("shop_phone", "");
		startCallPhone(ShopPhoneNumber);
	}



	public void alertDialog(String msgStr) {
		alertDialog(msgStr, getString(R.string.ok));
	}
	/**
	 * alert dialog
	 * 
	 * @param msgStr
	 *            the content need to alert
	 * @param positiveButtonStr
	 *            the postive words on the button
	 */
	public void alertDialog(String msgStr, String positiveButtonStr) {
		// A new dialog is built only when none is showing, so a second message that arrives while
		// one is open is dropped. Nothing is shown once the activity is finishing.
		if (null == m_alertdialog || !m_alertdialog.isShowing()) {
			m_alertdialog = new AlertDialog.Builder(this).setMessage(msgStr)
					.setPositiveButton(positiveButtonStr,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// After the dialog closes, callHandle() dials again for types
									// "1" and "2" and does nothing for type "3".
									callHandle();
								}

							}).create();
			if (!isFinishing()) {
				m_alertdialog.show();
			}
		}
	}
	
	public void callHandle(){
		if(type=="1"){
			CallSerAdvisor(type);
		}else if(type=="2"){
			CallShop(type);
		}
	}
}
