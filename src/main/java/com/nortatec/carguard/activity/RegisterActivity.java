/*
 * Collects a phone number, an SMS code and a password typed twice, asks the server to send a code,
 * and opens RegisterActivity2 with the number and password once the server accepts the code.
 * Requesting a code starts a one-second TimerTask on the shared timer, and each tick goes through
 * mHandler, which shows the seconds left on getCodeBtn and re-enables it when count runs out.
 * Setting count to -1 and then sending message 0 is the reset path, used on next step and on a
 * "-1" reply. The two requests carry the tags CODE_GET_CODE and CODE_VERIFY so that parseResponse
 * can tell their replies apart.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.MobclickAgentTool;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends HWActivity implements View.OnClickListener{
	private EditText	etPhoneNum;
	private EditText	etVerCode;
	private EditText	etPwd;
	private EditText	etConfirmPwd;
	private Button 		backBtn;					// 返回按钮
	private Button 		nextStepBtn;				// 下一步按钮
	private Button 		getCodeBtn;					// 获取验证码
	
	/**
	 * Created once in onCreate and shared by every countdown task; it is cancelled on reg_back and
	 * in onDestroy.
	 */
	private Timer 		timer;
	private TimerTask 	task;
	
	private Handler		mHandler;					// 更新倒计时按钮
	private final int 	CODE_GET_CODE = 4;			// 获取验证码
	private final int 	CODE_VERIFY = 5;			// 校验验证码
	
	private String	phoneNum;
	private String 	pwd;
	
	/**
	 * Any value below 1 makes the next message 0 restore the button and set this back to 60.
	 */
	private int 		count = 60;					// 60秒后重新发送验证码
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		timer = new Timer();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// A tick of a countdown already cancelled is dropped.
					if (msg.obj != null && msg.obj != task) {
						break;
					}
					// Messages sent by sendEmptyMessage have a null obj, so reset requests always
					// pass the check above.
					if (count > 0) {
						getCodeBtn.setEnabled(false);
						getCodeBtn.setText(count+"秒后重新发送");
						count--;
					} else {
						// task is null until a code has been requested and after a reset; the
						// reset also drops the refreshes still queued.
						if (task != null) {
							task.cancel();
							task = null;
						}
						removeMessages(0);
						count = 60;
						getCodeBtn.setEnabled(true);
						getCodeBtn.setText(getString(R.string.reg_verify_code));
					}
					break;
				}
			}
		};
		
		initView();
	}
	
	public void initView() {
		etPhoneNum = (EditText) findViewById(R.id.reg_phone_num);
		etVerCode = (EditText) findViewById(R.id.reg_verify_code);
		etPwd = (EditText) findViewById(R.id.reg_pwd);
		etConfirmPwd = (EditText) findViewById(R.id.reg_confirm_pwd);
		backBtn = (Button) findViewById(R.id.reg_back);
		nextStepBtn = (Button) findViewById(R.id.reg_next_step);
		getCodeBtn = (Button) findViewById(R.id.reg_btn_get_code);
		backBtn.setOnClickListener(this);
		nextStepBtn.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back:			// 返回按钮
			timer.cancel();
			this.finish();
			break;
		case R.id.reg_btn_get_code:	// 获取验证码
			MobclickAgentTool.setonEvent(this,MobclickAgentTool.REGISTER_VERCODE);
			requestVerCode();
			break;	
		case R.id.reg_next_step:	// 下一步按钮
			MobclickAgentTool.setonEvent(this,MobclickAgentTool.REGISTER_NEXT);
			// The countdown is reset before the checks, so the code button is usable again even
			// when a check below fails.
			count = -1;
			mHandler.sendEmptyMessage(0);
			nextStep();
			break;
		}
	}
	

	// 下一步按钮对应的事件处理方法
	public void nextStep() {
		// phoneNum and pwd are kept in fields because parseResponse reads them when the verify
		// reply arrives.
		phoneNum = etPhoneNum.getText().toString().trim();
		String verCode = etVerCode.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		String confirmPwd = etConfirmPwd.getText().toString().trim();
		// The checks run in this order and stop at the first failure: phone format, empty
		// password, password shorter than 6 characters ("12345" fails), a password that differs
		// from the confirmation, and an empty code.
		if (!checkPhoneNum(phoneNum)){
			Toast.makeText(this, R.string.reg_phonenum_error, Toast.LENGTH_SHORT).show();
		}else if (pwd.equals("")) {
			Toast.makeText(this, R.string.reg_pwd_empty, Toast.LENGTH_SHORT).show();
		}else if (pwd.length() < 6){
			Toast.makeText(this, R.string.reg_pwd_length, Toast.LENGTH_SHORT).show();
		}else if (!pwd.equals(confirmPwd)){
			Toast.makeText(this, R.string.reg_pwd_disaccord, Toast.LENGTH_SHORT).show();
		}else if (verCode.equals("")){
			Toast.makeText(this, R.string.reg_vercode_empty, Toast.LENGTH_SHORT).show();
		}else{
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("phoneNum", phoneNum);
			data.put("smsCode", verCode);
			data.put("appID", "0");// 默认为0
			NBRequest nbRequest = new NBRequest();
			nbRequest.setRequestTag(CODE_VERIFY);
			nbRequest.sendRequest(m_handler, "user/validaPhoneInfo", data, "GET", "JSON");
		}
	}
	
	// 获取验证码按钮对应的事件处理方法
	public void requestVerCode() {
		HashMap<String, String> data = new HashMap<String, String>();
		String phoneNum = etPhoneNum.getText().toString().trim();
		if (!checkPhoneNum(phoneNum)) {
			Toast.makeText(this, R.string.reg_phonenum_error, Toast.LENGTH_SHORT).show();
		}else {
			//启动定时器，每秒刷新一次重新发送的倒计时
			task = new TimerTask() {
			// Runs on the timer thread. Each second it posts a refresh to mHandler, which updates
			// the button and lowers count on the main thread. After 60 ticks count reaches 0 and
			// the next tick restores the button.
			@Override
				public void run() {
						mHandler.obtainMessage(0, this).sendToTarget();
					}
				};
			// The first run has no delay, so the button is disabled and shows 60 at once, before
			// the request below is sent.
			timer.schedule(task, 0, 1000);				
			data.put("phoneNumber", phoneNum);
			data.put("appID", "0"); // 默认为0
			NBRequest nbRequest = new NBRequest();
			nbRequest.setRequestTag(CODE_GET_CODE);
			nbRequest.sendRequest(m_handler, "user/createSmsCode", data, "GET",
					"JSON");
		}
	}
	
	// 处理获取验证码和校验验证码的请求结果
	@Override
	public void parseResponse(NBRequest request) {
		// Replies with a code other than "0" or "-1" reach only the base class call at the end.
		if ("0".equals(request.getCode())) {
			JSONObject jsonObject = request.getBodyJSONObject();
			switch (request.getRequestTag()) {
			case CODE_GET_CODE:
				jsonObject.optString("smsCode");
				break;
			case CODE_VERIFY:		// 校验验证码
				// Uses the phoneNum and pwd saved by the most recent nextStep call.
				Intent intent = new Intent(this, RegisterActivity2.class);
				intent.putExtra("phoneNum", phoneNum);
				intent.putExtra("pwd", pwd);
				startActivity(intent);
				break;
			}
		}else if(request.getCode().equals("-1")){	// 错误
			String errorInfo = request.getMessage();
			Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
			// After a failed reply the countdown is reset, so the user can ask for a new code at
			// once.
			count = -1;
			mHandler.sendEmptyMessage(0);
		}
		super.parseResponse(request);
	}

	@Override
	protected void onDestroy() {
		// Leaving by the system back key skips reg_back, so the timer thread is released here.
		timer.cancel();
		super.onDestroy();
	}

	// 检查手机号码是否正确
	public boolean checkPhoneNum(String phoneNum) {
		// The whole input must be a 1 followed by exactly 10 digits, 11 characters in all:
		// "12345678901" matches, while "1234567890" (10 characters) and "2345678901x" do not.
		Pattern p = Pattern.compile("1\\d{10}");
		Matcher m = p.matcher(phoneNum);
		return m.matches();
	}
}
