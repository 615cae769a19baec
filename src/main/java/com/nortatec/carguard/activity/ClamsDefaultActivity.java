/*
 * Shows one claims help page: the "str" and "position" extras come from the launching intent, the
 * title is a fixed string resource, and position picks which bundled asset HTML page the WebView
 * loads; the back button closes the screen through actFinish.
 */
package com.nortatec.carguard.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.tool.DebugLog;

/*
 * 理赔方案
 */

public class ClamsDefaultActivity extends HWActivity {

	/**
	 * Asset page names indexed by the "position" extra, so position must be 0 to 3; CommonActivity
	 * passes the row index of claims_array here.
	 */
	private static final String[] name = { "claimdoc", "claimssurvey",
			"claimprice", "claimsreport" };
	private Button backButton; // 返回按钮

	private WebView webView; // 理赔说明页面
	private TextView mTextView;
	/**
	 * Filled from the "str" extra; in this class it only goes to the debug log, while the title
	 * uses traffic_clam.
	 */
	private String value = ""; // 返回字符串
	private int position = 0; // 所在哪个页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.default_layout_ui);

		// getExtras returns null for an intent without extras, so this screen must be started with
		// them; a missing "position" reads as 0.
		Bundle bundle = getIntent().getExtras();
		value = bundle.getString("str");
		position = bundle.getInt("position");
		DebugLog.logd("position" + position);
		DebugLog.logd("title" + value);

		init();
		setOnCilk();
	}

	/**
	 * 初始化页面组件
	 */
	@SuppressLint("JavascriptInterface")
	private void init() {
		mTextView = (TextView) findViewById(R.id.tv_center);
		mTextView.setText(getResources().getString(R.string.traffic_clam));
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
