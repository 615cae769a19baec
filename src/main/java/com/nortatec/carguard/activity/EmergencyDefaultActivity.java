/*
 * Shows one emergency-avoidance guide page: the "position" extra picks a bundled asset HTML page
 * from name, the title is a fixed string resource, and the back button closes the screen through
 * actFinish.
 */
package com.nortatec.carguard.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.nortatec.cargard.R;

/*
 * 应急避险
 */
@SuppressLint("JavascriptInterface")
public class EmergencyDefaultActivity extends HWActivity {

	private TextView mTextView; // 标题

	private Button backButton; // 返回按钮

	private WebView webView; // 应急避险说明页面

	private int position = 0; // 所在哪个页面

	private Handler mhandler = new Handler();
	private static final String[] name = { "aboutrear", "brakefailure",
			"puncture", "facespeed", "morass", "emergency", "autoignition",
			"aboutrollovers" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.default_layout_ui);

		Bundle bundle = getIntent().getExtras();
		// Only "position" is read, and getInt gives 0 when it is missing; getExtras itself is null
		// if the activity is started without extras.
		position = bundle.getInt("position");

		init();
		setOnCilk();
	}

	/**
	 * 初始化页面组件
	 */
	private void init() {
		mTextView = (TextView) findViewById(R.id.tv_center);

		mTextView
				.setText(getResources().getString(R.string.traffic_hedging));

		backButton = (Button) super.findViewById(R.id.universal_btn_back);
		webView = (WebView) findViewById(R.id.con_wb);
		// The colour is cleared to transparent first, then a drawable resource is set behind the
		// page.
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		webView.setBackgroundResource(R.drawable.pic_wrong_tables);
		// 设置适应屏幕
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl("file:///android_asset/" + name[position] + ".html");
	}

	/**
	 * 设置监听事件
	 */
	private void setOnCilk() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actFinish();
			}
		});

	}

}
