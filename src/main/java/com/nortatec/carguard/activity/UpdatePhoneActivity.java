/*
 * Changes the account mobile number after an SMS code check. "Get code" validates the number and
 * asks "user/createSmsCode" for a code, tagging that request so the shared parseResponse can tell
 * it apart from the save. A successful reply starts a 60-second countdown that keeps the button
 * unclickable and shows the seconds left. "Save" validates the number and the typed code and sends
 * both to "user/modify". On success the number is stored in shared preferences under "mobile" and
 * handed back to the caller. The phone field holds the number most recently read by either action,
 * and parseResponse stores and returns that value.
 */
package com.nortatec.carguard.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改手机号
 */
public class UpdatePhoneActivity extends HWActivity implements View.OnClickListener {
	/**
	 * Only the code request carries this tag; the save request sets none, so parseResponse sends
	 * it to the else branch.
	 */
	private final static int TAG_VERIFYCODE = 0x1c5;
	/**
	 * 返回
	 */
	private Button mBackBtn;
	private Button mSaveBtn;
	private Button mBtGetCode;
	private EditText mEtPhone;
	private EditText mEtVerifyCode;
	private String phone;
	private Intent intent = new Intent();
	private TimeCount timeCount;
	/**
	 * Holds the save parameters and is cleared on each save; requestGetCode builds its own local
	 * map instead.
	 */
	private HashMap<String, String> data = new HashMap<String, String>();
    /**
     * 单个显示时间  
     */
    public static final int SINGLE_DISPLAY_TIME = 1000;
    /**
     * 总共灰色不可点击时间60s  
     */
    public static final int GRAY_TIME = 60*1000;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_phone_layout_ui);
		init();
	}

	public void init() {
		mBackBtn = (Button) findViewById(R.id.phone_btn_back);
		mSaveBtn = (Button) findViewById(R.id.phone_save_btn);
		mEtPhone = (EditText) findViewById(R.id.phone_et);
		
		mEtVerifyCode = (EditText) findViewById(R.id.et_verify_code);
		mBtGetCode = (Button) findViewById(R.id.btn_get_code);
		mBtGetCode.setOnClickListener(this);
		
		mBackBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		setPhoneNum();

	}

	//设置手机号
	public void setPhoneNum() {
		String phoneNum = getIntent().getStringExtra("phoneNum");
		if (null != phoneNum && phoneNum.trim().length() > 0) {
			mEtPhone.setText(phoneNum);
			// 将光标移至文字末尾
			mEtPhone.setSelection(phoneNum.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_btn_back:
			setResult(Activity.RESULT_CANCELED);
			actFinish();
			break;
		case R.id.phone_save_btn:
			// Trimmed so that surrounding spaces do not fail the pattern check.
			phone = mEtPhone.getText().toString().trim();
			if(phone.isEmpty()){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_notify_input_empty), Toast.LENGTH_SHORT).show();
				return;
			}
			// 检查手机号格式
			if (!checkPhoneNum(phone)) {
				Toast.makeText(this, R.string.reg_phonenum_error,	Toast.LENGTH_SHORT).show();
				return;
			}
			savePhone(phone);
			break;
		case R.id.btn_get_code:
			requestGetCode();
			break;
		}
	}
	
	public void requestGetCode() throws Resources.NotFoundException {

		 // Overwrites the shared phone field, and a later save reads the input again, so the saved
		 // number is whatever the field holds at save time.
		 phone = mEtPhone.getText().toString().trim();
		if(phone.isEmpty()){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_notify_input_empty), Toast.LENGTH_SHORT).show();
			return;
		}

		// 检查手机号格式
		if (!checkPhoneNum(phone)) {
			Toast.makeText(this, R.string.reg_phonenum_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		showProgressDialog(R.string.toast_personalset_notify_push,true);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("phoneNumber", phone);
		data.put("appID", "0");
		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(TAG_VERIFYCODE);
		nbRequest.sendRequest(m_handler, "user/createSmsCode", data, "GET", "JSON");		
	}

	private void savePhone(String phone) {
		String verCode = mEtVerifyCode.getText().toString().trim();
		// The code only has to be non-blank after trimming; its format is not checked here.
		if(verCode.equals("")){
			Toast.makeText(this, R.string.reg_vercode_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		
		showProgressDialog(R.string.toast_personalset_notify_push,true);
		data.clear();
		data.put("userid", SharedPreferencesHelper.getString("userid", ""));
		data.put("consultantid", SharedPreferencesHelper.getString("consultantid", ""));
		data.put("smsCode", verCode);
		data.put("mobile", phone);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "user/modify", data, "GET", null);
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		dismissProgressDialog();
		String code = request.getCode();
		
		// The two requests are told apart only by the tag, because both replies arrive in this one
		// method.
		if(request.getRequestTag() == TAG_VERIFYCODE)
		{
			if ("0".equals(code)) {
				// Total of 60000 ms with 1000 ms ticks, so the label steps down one second at a
				// time until onFinish.
				timeCount = new TimeCount(GRAY_TIME,SINGLE_DISPLAY_TIME);  
				timeCount.start();
			} else {
				String msg = request.getMessage();
				// A failed code request with an empty message shows nothing, whereas the save path
				// below shows a generic notice.
				if (msg.equals("")) {
					return;
				}
				alertDialog(msg);
			}
		}
		else{
			if ("0".equals(code)) {
				intent.putExtra("mobile", phone);
				SharedPreferencesHelper.putString("mobile", phone);
				// Success returns RESULT_OK with the number under "mobile"; the back button
				// returns RESULT_CANCELED.
				setResult(Activity.RESULT_OK, intent);
				actFinish();
			} else {
				String msg = request.getMessage();
				if (msg.equals("")) {
					alertDialog(R.string.service_bustle);
					return;
				}
				alertDialog(msg);
			}
		}
	}

	
	@Override
	protected void onDestroy() {
		// A running countdown would keep this finished screen alive and update its views.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	public boolean checkPhoneNum(String phoneNum) {
		// matches() must cover the whole string: exactly 11 digits starting with 1, so
		// "13812345678" passes and "+8613812345678" or a 10-digit value fails.
		Pattern p = Pattern.compile("1\\d{10}");
		Matcher m = p.matcher(phoneNum);
		return m.matches();
	}
	
	/**
	 * Non-static inner class, so it can update mBtGetCode, and it holds a reference to the
	 * activity while it runs.
	 */
	class TimeCount extends CountDownTimer{  
	  public TimeCount(long millisInFuture, long countDownInterval) {  
	    super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
	  }  

	  @Override  
	  public void onFinish() {//计时完毕时触发  
		  // Restores the original label and makes the button clickable again once the countdown
		  // ends.
		  mBtGetCode.setText(getString(R.string.reg_verify_code));  
		  mBtGetCode.setClickable(true); 
	  }
	  
	  @Override  
	  public void onTick(long millisUntilFinished){//计时过程显示  
		  // Clickability is set on every tick, so the button stays disabled for the whole
		  // countdown.
		  mBtGetCode.setClickable(false); 
		  // Integer division floors the remaining time: 42500 ms shows 42, followed by the resend
		  // text.
		  mBtGetCode.setText((millisUntilFinished / SINGLE_DISPLAY_TIME) +getString(R.string.interval_resend));  
	  }
	} 

}
