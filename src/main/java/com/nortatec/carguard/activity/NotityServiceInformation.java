/*
 * Shows one service notification: the text comes from the "content" extra of the starting intent
 * and is placed under a fixed title, and the back button closes the screen.
 */
package com.nortatec.carguard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

public class NotityServiceInformation extends HWActivity implements
		View.OnClickListener {
	private Button mImageBtn;
	private TextView mTextView;
	private TextView mTv;
	private String content;
	private int position;
	private String mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_inform_layout_ui);

		// 接受传过来的参数
		Bundle bundle = getIntent().getExtras();
		// Read once in onCreate; the intent must carry extras, because getExtras is used without a
		// null check.
		content = bundle.getString("content");
		position = bundle.getInt("position");

		init();
		mUserId = SharedPreferencesHelper.getString("xmpp_userid", "");
	}

	private void init() {
		mTextView = (TextView) findViewById(R.id.tv_center);

		mTextView.setText(getResources().getString(R.string.ser_car_notify));
		mTv = (TextView) findViewById(R.id.notify_inform_tv);
		mImageBtn = (Button) findViewById(R.id.universal_btn_back);
		mImageBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The text is set on every resume, not only once in onCreate.
		setData();
	}

	private void setData() {

		// An empty string leaves the layout's own text in place.
		if (!"".equals(content)) {
			mTv.setText(content);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.universal_btn_back:
			actFinish();
			break;
		}
	}
}
