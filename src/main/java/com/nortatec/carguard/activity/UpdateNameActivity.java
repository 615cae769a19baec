/*
 * Lets the user edit a nickname: the field is prefilled from the "name" extra, and the typed text
 * goes to "user/modify" with the user and consultant ids kept in shared preferences. parseResponse
 * handles the server reply. The name field carries the submitted text from onClick to
 * parseResponse, so the extra returned on success is exactly the text that was sent.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.HashMap;

/**
 * 修改昵称
 */
public class UpdateNameActivity extends HWActivity implements View.OnClickListener {
	/**
	 * 返回
	 */

	private Button mBackBtn;
	private Button mSaveBtn;
	private EditText mEditText;
	private String name;
	private Intent intent = new Intent();
	NBRequest m_request=new NBRequest();
	/**
	 * Reused for every save and cleared before each fill, so no key from an earlier attempt stays
	 * behind.
	 */
	private HashMap<String,String> data = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_name_layout_ui);
		init();
		setOnClick();
	}

	private void init() {
		mBackBtn = (Button) findViewById(R.id.updatename_btn_back);
		mSaveBtn = (Button) findViewById(R.id.updatename_save_btn);
		mEditText = (EditText) findViewById(R.id.please_et);
		setUserName();
	}
	//设置昵称
	public void setUserName(){
		String userName = getIntent().getStringExtra("name");
		// A null or whitespace-only extra leaves the field empty; a non-blank value is shown
		// untrimmed.
		if (null != userName && userName.trim().length() > 0) {
			mEditText.setText(userName);
			// 将光标移至文字末尾
			mEditText.setSelection(userName.length());
		}
	}
	private void setOnClick(){
		mBackBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updatename_btn_back:
			setResult(RESULT_CANCELED);
			actFinish();
			break;
		case R.id.updatename_save_btn:
			name = mEditText.getText().toString();
			// Only an exactly empty string is rejected; whitespace-only text such as "  " passes
			// and is sent untrimmed.
			if(name.isEmpty()){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_notify_input_empty), Toast.LENGTH_SHORT).show();
				return;
			}
			saveName(name);
			break;
		}

	}
	private void saveName(String name) {
		showProgressDialog(R.string.toast_personalset_notify_push,true);
		data.clear();
		data.put("userid", SharedPreferencesHelper.getString("userid", ""));
		data.put("consultantid", SharedPreferencesHelper.getString("consultantid", ""));
		data.put("name", name);
		m_request.sendRequest(m_handler, "user/modify", data, "GET", null);
	}
	private void savaData(){
	}
	
	@Override
	public void parseResponse(NBRequest  request) {
		super.parseResponse(request);
		dismissProgressDialog();
		String code = request.getCode();
		// Success is code "0" and returns RESULT_FIRST_USER, not RESULT_OK, with the name extra,
		// so callers must test for that code; the back button returns RESULT_CANCELED.
		if ("0".equals(code)) {
			intent.putExtra("name", name);
			setResult(RESULT_FIRST_USER,intent);
			actFinish();
		}else{
			String msg=request.getMessage();
			// An empty server message is replaced by a generic notice from resources.
			if (msg.equals("")){
				alertDialog(R.string.service_bustle);
				return;
			}
				alertDialog(msg);	
		}
	}
}
